// Stand-in for the AndPermission library (com.yanzhenjie.permission, 2.0.x API as the app calls it),
// not the real library: a small working replacement that asks the platform for the permissions.
package com.yanzhenjie.permission;

/**
 * Called with the result of a request, e.g. the granted or the denied permissions.
 */
public interface Action<T> {
    void onAction(T data);
}
