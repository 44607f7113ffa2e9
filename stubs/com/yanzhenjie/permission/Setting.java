// Stand-in for the AndPermission library (com.yanzhenjie.permission, 2.0.x API as the app calls it),
// not the real library: a small working replacement that asks the platform for the permissions.
package com.yanzhenjie.permission;

import android.app.Activity;

/**
 * Opens the app's page in the system settings; onComeback is called when the user returns.
 */
public class Setting {
    private Activity activity;
    private Setting.Action comeback;

    public interface Action {
        void onAction();
    }

    Setting(Activity activity) {
        this.activity = activity;
    }

    public Setting onComeback(Setting.Action comeback) {
        this.comeback = comeback;
        return this;
    }

    public void start() {
        RequestFragment.request(activity, null, new Runnable() {
            @Override
            public void run() {
                if (comeback != null) {
                    comeback.onAction();
                }
            }
        });
    }
}
