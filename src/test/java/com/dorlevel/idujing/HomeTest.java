package com.dorlevel.idujing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dorlevel.idujing.cloud.CloudFragment;
import com.dorlevel.idujing.control.ControlFragment;
import com.dorlevel.idujing.ilisten.IlistenFragment;
import com.dorlevel.idujing.mine.MineFragment;
import com.dorlevel.idujing.mine.MineRun;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
        AppRun.host();
    }

    @Test
    public void theFourTabsSwitchAndTheAmplifierAsksForALoginFirst() {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        assertTrue(shown(main) instanceof CloudFragment);

        // Logged out, the amplifier tab only opens LoginActivity for a result, and the visible
        // fragment stays the cloud tab.
        tab(main, R.id.control_btn);
        IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertTrue(shown(main) instanceof CloudFragment);

        // With a login in place the same tab now switches, so each tab is reached in turn and the
        // cloud tab closes the round.
        MineRun.login("13800000001", "123456");
        tab(main, R.id.ilisten_btn);
        assertTrue(shown(main) instanceof IlistenFragment);
        tab(main, R.id.control_btn);
        assertTrue(shown(main) instanceof ControlFragment);
        tab(main, R.id.mine_btn);
        assertTrue(shown(main) instanceof MineFragment);
        // The mine tab's name must equal the nickname LocalData holds after the login above.
        assertEquals(LocalData.getUserNickName(), ((TextView) shown(main).getView().findViewById(R.id.name)).getText().toString());
        tab(main, R.id.cloud_btn);
        assertTrue(shown(main) instanceof CloudFragment);
    }

    @Test
    public void aPushFromAnotherPhoneLogsOutAndLeadsToTheLogin() {
        MineRun.login("13800000001", "123456");
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        tab(main, R.id.mine_btn);

        // A push carrying the id CommonTools.getDeviceMac gives for this device changes nothing
        // and shows no dialog.
        push("{\"phone_id\":\"" + CommonTools.getDeviceMac(AppRun.app()) + "\"}");
        assertTrue(LocalData.isLogin());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Any other phone_id logs out, brings back the cloud tab and shows an alert whose message
        // is checked word for word.
        push("{\"phone_id\":\"another phone\"}");
        assertFalse(LocalData.isLogin());
        assertTrue(shown(main) instanceof CloudFragment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的账号在其他手机登录", shadowOf(dialog).getMessage().toString());

        // Cleared so the intent next() pops below can only come from the dialog's button.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertTrue(main.isFinishing());
        assertTrue(AppRun.next() instanceof LoginActivity);
    }

    /** A custom message as the push service hands it to the app. */
    private static void push(String extra) {
        // Addressed to the app's own package with the message-received action and the message
        // under the EXTRA key. The 100 ms idle runs the receiver's main-looper work before the
        // caller checks.
        AppRun.app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .addCategory(AppRun.app().getPackageName()).setPackage(AppRun.app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extra));
        AppRun.idle(100);
    }

    private static void tab(MainActivity main, int button) {
        main.findViewById(button).performClick();
        AppRun.idle(100);
    }

    /**
     * Walks every fragment the manager holds; the assertNull fails the test as soon as a second
     * visible one turns up, and null comes back when none is visible.
     */
    private static Fragment shown(MainActivity main) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                assertNull(shown);
                shown = fragment;
            }
        }
        return shown;
    }
}
