// Stand-in for the AndPermission library (com.yanzhenjie.permission, 2.0.x API as the app calls it),
// not the real library: a small working replacement that asks the platform for the permissions.
package com.yanzhenjie.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    /**
     * Names of the permissions to show the user, each name once.
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String permission : permissions) {
            String name;
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                name = "存储空间";
            } else {
                try {
                    name = pm.getPermissionInfo(permission, 0).loadLabel(pm).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    name = permission;
                }
            }
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
