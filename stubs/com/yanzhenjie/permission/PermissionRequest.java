// Stand-in for the AndPermission library (com.yanzhenjie.permission, 2.0.x API as the app calls it),
// not the real library: a small working replacement that asks the platform for the permissions.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for the permissions not yet granted; then calls onGranted with all of them, or onDenied
 * with those still denied.
 */
public class PermissionRequest {
    private Activity activity;
    private String[] permissions;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    PermissionRequest(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> missing = getDenied();
        if (missing.isEmpty()) {
            deliver();
        } else {
            RequestFragment.request(activity, missing.toArray(new String[0]), new Runnable() {
                @Override
                public void run() {
                    deliver();
                }
            });
        }
    }

    private List<String> getDenied() {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    private void deliver() {
        List<String> missing = getDenied();
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }
}
