package com.dorlevel.idujing;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlevel.idujing.mine.MineRun;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ShareData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsInAndReturns() {
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
        // As it is not the task root, LoginActivity is expected to finish with a result and start
        // nothing, as checked at the end.
        shadowOf(login).setIsTaskRoot(false);   // opened for a result by a screen below it
        MineRun.tap(login.findViewById(R.id.psw_login));
        IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
        PswLoginActivity psw = AppRun.start(PswLoginActivity.class, opened.intent);

        type(psw, R.id.phone, "13800000001");
        type(psw, R.id.psw, "654321");
        MineRun.tap(psw.findViewById(R.id.login));
        // The wrong password shows only as the toast; psw stays open and nothing is stored.
        assertTrue(AppRun.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(psw.isFinishing());
        assertFalse(LocalData.isLogin());
        type(psw, R.id.psw, "123456");
        MineRun.tap(psw.findViewById(R.id.login));
        // The right password finishes psw with RESULT_OK and stores user id 1 for this phone.
        assertTrue(AppRun.waitFor(psw::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(psw).getResultCode());
        assertEquals("1", LocalData.getUserId());

        shadowOf(AppRun.app()).clearNextStartedActivities();
        // Passes psw's result back the way the framework would. LoginActivity then finishes with
        // RESULT_OK, keeps a token and broadcasts the login action.
        shadowOf(login).receiveResult(opened.intent, shadowOf(psw).getResultCode(), shadowOf(psw).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(LocalData.getToken().isEmpty());
        assertTrue(sent("com.dorlevel.idujing.login"));
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());   // the screen below goes on
    }

    @Test
    public void registeringByCodeLogsInAndALaterRunOpensTheHomeScreen() {
        AppRun.host();
        // FIRST is set so the launch at the end does not stop at the guide.
        ShareData.setShareBooleanData(ShareData.FIRST, true);   // the guide was seen on the first run
        // A fresh eleven-digit number each run: nextInt gives 0 to 89999998, so the number runs
        // from 13910000000 to 13999999998.
        String phone = "139" + (10000000 + new java.util.Random().nextInt(89999999));
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent());   // the task's root
        MineRun.tap(login.findViewById(R.id.psw_login));
        IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
        // Kept as a controller so psw can be paused while the code screen covers it and resumed
        // afterwards.
        ActivityController<PswLoginActivity> pswRun = Robolectric.buildActivity(PswLoginActivity.class, opened.intent).setup();
        MineRun.tap(pswRun.get().findViewById(R.id.regist));
        Intent regist = shadowOf(pswRun.get()).getNextStartedActivity();
        // type 2 opens the code screen for registering, and its submit label is checked against
        // that.
        assertEquals(2, regist.getIntExtra("type", 0));
        pswRun.pause();
        CodeLoginActivity code = AppRun.start(CodeLoginActivity.class, regist);
        assertEquals("注册", ((TextView) code.findViewById(R.id.submit)).getText().toString());

        // A wrong picture code gets a toast and a new picture, so the key must change before the
        // new picture's code is read from the server.
        String firstKey = pictureKey(code);
        type(code, R.id.phone, phone);
        type(code, R.id.img_code, "abcd");
        MineRun.tap(code.findViewById(R.id.get_code));
        assertTrue(AppRun.waitFor(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(AppRun.waitFor(() -> !firstKey.equals(pictureKey(code)), 5000));
        type(code, R.id.img_code, readPicture(pictureKey(code)));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new TeeOutputStream(out, printed), true));
        try {
            MineRun.tap(code.findViewById(R.id.get_code));
            assertTrue(AppRun.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            System.setOut(out);
        }
        assertFalse(code.findViewById(R.id.get_code).isEnabled());
        // The code is the digits after the phone number in that printed line.
        Matcher sms = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(printed.toString());
        assertTrue(sms.find());
        type(code, R.id.code, sms.group(1));
        type(code, R.id.psw, "secret1");
        MineRun.tap(code.findViewById(R.id.submit));
        assertTrue(AppRun.waitFor(code::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        assertEquals(phone, LocalData.getUserPhone());

        // After the resume psw must be finishing, with the registration's login in place.
        pswRun.resume();
        assertTrue(pswRun.get().isFinishing());
        shadowOf(AppRun.app()).clearNextStartedActivities();
        // As the task root, LoginActivity answers the result by finishing and starting
        // MainActivity.
        shadowOf(login).receiveResult(opened.intent, shadowOf(pswRun.get()).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());

        // Logged in and with the guide seen, a later launch ends on MainActivity.
        assertTrue(AppRun.launch() instanceof MainActivity);
    }

    /** The key of the picture code the screen shows. */
    private static String pictureKey(CodeLoginActivity activity) {
        try {
            // Reads the private key field by reflection; any failure becomes an AssertionError.
            Field key = CodeLoginActivity.class.getDeclaredField("key");
            key.setAccessible(true);
            return (String) key.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What a person reads off the picture: asks the server to draw that key's picture again and takes its code. */
    private static String readPicture(String key) {
        return MineRun.post("Api/Tpcode/get_picture", "key=" + key).getAsJsonObject("info").get("code").getAsString();
    }

    /**
     * Copies each byte to both streams, a then b. Only the single-byte write is overridden, so
     * array writes from the PrintStream reach it one byte at a time through OutputStream's
     * default.
     */
    private static final class TeeOutputStream extends OutputStream {
        private final OutputStream a, b;

        TeeOutputStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int x) throws IOException {
            a.write(x);
            b.write(x);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * True when any broadcast the application has recorded so far carries the action.
     */
    private static boolean sent(String action) {
        for (Intent intent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
