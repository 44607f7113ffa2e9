// Stand-in for the AndPermission library (com.yanzhenjie.permission, 2.0.x API as the app calls it),
// not the real library: a small working replacement that asks the platform for the permissions.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Invisible fragment added to the activity for one request: it asks the platform for the
 * permissions (or, with none given, opens the app's settings page) and runs onResult when the
 * answer comes, then removes itself.
 */
public class RequestFragment extends Fragment {
    private static final int REQUEST_CODE = 0x5A;
    private String[] permissions;
    private Runnable onResult;

    static void request(Activity activity, String[] permissions, Runnable onResult) {
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.onResult = onResult;
        activity.getFragmentManager().beginTransaction().add(fragment, "AndPermissionRequest")
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept over a configuration change, so the answer still finds onResult.
        setRetainInstance(true);
        if (permissions != null) {
            requestPermissions(permissions, REQUEST_CODE);
        } else {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getActivity().getPackageName(), null)), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        done();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        done();
    }

    private void done() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        onResult.run();
    }
}
