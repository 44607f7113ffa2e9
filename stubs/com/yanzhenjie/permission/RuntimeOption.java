// Stand-in for the AndPermission library (com.yanzhenjie.permission, 2.0.x API as the app calls it),
// not the real library: a small working replacement that asks the platform for the permissions.
package com.yanzhenjie.permission;

import android.app.Activity;

public class RuntimeOption {
    private Activity activity;

    RuntimeOption(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(activity, permissions);
    }

    public Setting setting() {
        return new Setting(activity);
    }
}
