/*
 * Runs the "mine" screens under Robolectric against the local server from AppRun.server(), with
 * user 1 logged in through MineRun before each test. setUp also reads the server's private store
 * by reflection to get the list of feedback it recorded, so a test can check what a submitted form
 * really sent. The tests tap views and fill EditTexts, wait on toasts or on the screen finishing
 * with AppRun.waitFor, then check LocalData, the activity result or that list. tearDown posts the
 * stored nickname back after every test.
 */
package com.dorlevel.idujing.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.MainActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.mine.personnal.ClipImageActivity;
import com.dorlevel.idujing.mine.personnal.PersonnalActivity;
import com.dorlevel.idujing.mine.personnal.PersonnalNewActivity;
import com.dorlevel.idujing.newview.BianJiZhuanJiActivity;
import com.dorlevel.idujing.util.LocalData;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Reassigned in every setUp from the server AppRun.server() returns, so each test reads the
     * list of its own server; the newest submission is the last entry.
     */
    private static List<Map<String, String>> feedback;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        // The reset comes first so the server start and the login act on cleared app state, and
        // the login needs the server up, so these three calls keep this order.
        AppRun.reset();
        AppRun.server();
        MineRun.login("13800000001", "123456");
        try {   // what the stand-in server kept of the feedback sent to it
            // Two lookups: "store" on ContentServer, then "feedback" on the stored object's own
            // class, taken with getClass() because that type is not named here; if either field is
            // missing, the AssertionError fails setUp and so every test in the class.
            Field store = ContentServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Object kept = store.get(AppRun.server());
            Field list = kept.getClass().getDeclaredField("feedback");
            list.setAccessible(true);
            feedback = (List<Map<String, String>>) list.get(kept);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        MineRun.post("Api/User/update", "uid=1&name=小明妈妈");   // other tests see the user as the data has it
    }

    @Test
    public void theProfileLoadsAndIsSavedOnceAHeadIsUploaded() {
        PersonnalNewActivity profile = AppRun.start(PersonnalNewActivity.class, new Intent());
        // The profile arrives from the server after the screen starts, so the nickname is polled
        // for up to 5000 ms before the other fields are checked.
        assertTrue(AppRun.waitFor(() -> AppRun.find(profile, "小明妈妈") != null, 5000));
        assertNotNull(AppRun.find(profile, "女"));
        assertNotNull(AppRun.find(profile, "1990-05-01"));
        ((RecyclerView) profile.findViewById(R.id.recycler_view)).scrollToPosition(1);   // the first baby
        // Gives the RecyclerView time to lay out the scrolled-to row, so that the text search can
        // find its views.
        AppRun.idle(100);
        assertNotNull(AppRun.find(profile, "小明"));

        // Saving before any head is uploaded is refused with a toast, and the screen stays open.
        MineRun.tap(profile.findViewById(R.id.tvTitle_right));
        assertEquals("请上传您的头像", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());

        // a head from the gallery, cut to a circle, uploaded
        MineRun.tap(profile.findViewById(R.id.photo_ll));
        MineRun.pictureFromGallery(profile);
        // The upload goes to the server, so its confirmation toast is awaited rather than read at
        // once.
        assertTrue(AppRun.waitFor(() -> "头像已更新,请保存".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ((EditText) profile.findViewById(R.id.name)).setText("小明的妈妈");
        MineRun.tap(profile.findViewById(R.id.tvTitle_right));
        // With a head uploaded the save goes through: the screen finishes with RESULT_OK, and
        // LocalData holds the new name and a head path under media/upload/.
        assertTrue(AppRun.waitFor(profile::isFinishing, 5000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("小明的妈妈", LocalData.getUserNickName());
        assertTrue(LocalData.getUserHead().contains("media/upload/"));

        // the server kept both: the name comes back and the head need not be uploaded again
        PersonnalNewActivity again = AppRun.start(PersonnalNewActivity.class, new Intent());
        // A fresh screen loads the saved name from the server, and a save with no new picture now
        // finishes instead of showing the refusal toast from the first save.
        assertTrue(AppRun.waitFor(() -> AppRun.find(again, "小明的妈妈") != null, 5000));
        MineRun.tap(again.findViewById(R.id.tvTitle_right));
        assertTrue(AppRun.waitFor(again::isFinishing, 5000));
    }

    @Test
    public void feedbackWithAnEmptyFieldIsRefusedAndAFullOneIsSent() {
        SuggestActivity suggest = AppRun.start(SuggestActivity.class, new Intent());
        // The empty form shows the first refusal; the checks come in order: content, then whether
        // a contact is given, then its format.
        MineRun.tap(suggest.findViewById(R.id.submit));
        assertEquals("请填写反馈信息", ShadowToast.getTextOfLatestToast());

        // The text holds '&' and '=', which would split a form-encoded body if they were sent
        // unescaped; the check on the server's record further down proves it arrived as one value.
        String text = "希望多一些儿歌&故事，音量=大一点";
        ((EditText) suggest.findViewById(R.id.suggest)).setText(text);
        MineRun.tap(suggest.findViewById(R.id.submit));
        assertEquals("请填写您的联系方式", ShadowToast.getTextOfLatestToast());

        ((EditText) suggest.findViewById(R.id.contact)).setText("no contact");
        MineRun.tap(suggest.findViewById(R.id.submit));
        // "no contact" is neither a phone number nor an e-mail address, so the form is refused and
        // the screen stays open.
        assertEquals("请输入正规的手机号/邮箱", ShadowToast.getTextOfLatestToast());
        assertFalse(suggest.isFinishing());

        ((EditText) suggest.findViewById(R.id.contact)).setText("user1@example.com");
        MineRun.tap(suggest.findViewById(R.id.submit));
        assertTrue(AppRun.waitFor(suggest::isFinishing, 5000));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = feedback.get(feedback.size() - 1);   // the server got the text whole
        assertEquals(text, sent.get("content"));
        assertEquals("user1@example.com", sent.get("contact"));
    }

    @Test
    public void aCameraPictureIsCutAfterTheProfileWasRecreatedMeanwhile() {
        // The two profile screens keep the file themselves, the album screen through SelectPhotoUtil.
        for (Class<? extends Activity> cls : Arrays.asList(PersonnalActivity.class, PersonnalNewActivity.class,
                BianJiZhuanJiActivity.class)) {
            // setup() takes each screen through create, start and resume; the album edit screen is
            // tapped on R.id.image, the two profile screens on R.id.photo_ll.
            ActivityController<? extends Activity> profile = Robolectric.buildActivity(cls, new Intent()).setup();
            MineRun.tap(profile.get().findViewById(cls == BianJiZhuanJiActivity.class ? R.id.image : R.id.photo_ll));
            // Picks the camera entry of the chooser dialog; the intent started for a result
            // carries in EXTRA_OUTPUT the file the camera writes to.
            MineRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
            IntentForResult camera = shadowOf(profile.get()).getNextStartedActivityForResult();
            Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

            profile.recreate();   // the system dropped the screen while the camera was open
            // The result reaches the recreated instance, which must still know the file: the clip
            // intent's data has to end in the same last path segment as the camera's output.
            shadowOf(profile.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
            Intent clip = shadowOf(profile.get()).getNextStartedActivityForResult().intent;
            assertEquals(ClipImageActivity.class.getName(), clip.getComponent().getClassName());
            assertEquals(photo.getLastPathSegment(), clip.getData().getLastPathSegment());
            // Ends each controller's lifecycle so that the next screen class in the loop starts
            // without it.
            profile.pause().stop().destroy();
        }
    }

    @Test
    public void logoutFromTheSettingsClearsTheLogin() {
        AppRun.host();
        // The home screen is opened on its mine tab, and the idle lets the tab render the stored
        // nickname before it is looked for.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.mine_btn).performClick();
        AppRun.idle(100);
        assertNotNull(AppRun.find(home.get(), LocalData.getUserNickName()));
        // Clears earlier starts, so that the next started activity read below is the settings
        // screen opened by the tap.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        MineRun.tap(home.get().findViewById(R.id.set_ll));
        Intent settings = shadowOf(AppRun.app()).getNextStartedActivity();
        // Home is paused while settings is in front, so that resuming it afterwards runs its
        // resume path with the user already logged out.
        home.pause();
        SetActivity set = AppRun.start(SetActivity.class, settings);
        MineRun.tap(set.findViewById(R.id.login_out));
        // Confirms the logout dialog through its positive button; the settings screen then
        // finishes and LocalData reports no login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertTrue(set.isFinishing());
        assertFalse(LocalData.isLogin());

        home.resume();
        AppRun.idle(100);
        assertNotNull(AppRun.find(home.get(), "点击登录"));
    }
}
