/*
 * Single no-argument error callback, extended by OnEntityLoadCompleteListener.
 */
package com.dorlevel.idujing.net;

public interface OnErrorListener {
    // 当发生错误时回调的方法
    void onError();
}
