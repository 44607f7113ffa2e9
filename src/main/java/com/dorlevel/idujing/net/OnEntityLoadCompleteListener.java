/*
 * Request callbacks: a Base on success, a T on error.
 */
package com.dorlevel.idujing.net;

public interface OnEntityLoadCompleteListener<T> extends OnErrorListener {

    void onEntityLoadComplete(Base result);

    void onError(T result);
}
