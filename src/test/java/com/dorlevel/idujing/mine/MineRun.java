package com.dorlevel.idujing.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.UserInfo;
import com.dorlevel.idujing.mine.personnal.ClipImageActivity;
import com.dorlevel.idujing.util.ControlShareData;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ShareData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the sign-in, mine and ilisten screens share: the server, a logged-in user, a picture. */
public final class MineRun {
    private MineRun() {
    }

    /** A click through the app's click throttle (AbstractNoFastClickListener lets one through each 500 ms). */
    public static void tap(View view) {
        // Waiting 600 ms, past the 500 ms throttle, keeps this click from being dropped as a quick
        // repeat of the one before.
        AppRun.idle(600);
        view.performClick();
    }

    /** Posts k=v&k=v to the stand-in server's path and returns the answer. */
    public static JsonObject post(String path, String body) {
        try {
            // The path is appended as given, so callers pass it without a leading slash.
            HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().baseUrl() + path).openConnection();
            // Asking for output turns the connection into a POST. The body is written unencoded,
            // so no value in it may hold & or =.
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                // Any failure ends the test as an AssertionError: an error status, which makes
                // getInputStream throw, or an answer that is not a JSON object.
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the stand-in server answers to a GET of path; null when it has no such thing. */
    public static JsonObject get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().baseUrl() + path).openConnection();
            // Only an error status gives null. Connection or parse failures still throw.
            if (c.getResponseCode() >= 400) {
                return null;
            }
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Setup: the user logged in as the login screens leave it (SignInTest goes through those screens). */
    public static void login(String phone, String password) {
        JsonObject answer = post("Api/Public/loginByPwd", "phone=" + phone + "&password=" + password);
        // The "info" member is the user. It is stored both as the saved user and as the separate
        // "token" entry, so requests made later carry this login.
        UserInfo user = new Gson().fromJson(answer.get("info"), UserInfo.class);
        LocalData.saveUserInfo(AppRun.app(), user);
        ShareData.setShareStringData("token", user.token);
    }

    /**
     * With the picture menu the activity shows: chooses the gallery, answers it with a new picture, cuts that in
     * the crop screen it opens and hands the cut back.
     */
    public static void pictureFromGallery(Activity activity) {
        // The activity's picture menu must be the latest dialog, or find returns null and this
        // throws.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        // The started intent is kept because receiveResult needs it to answer the gallery request.
        IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        File picture = new File(AppRun.app().getCacheDir(), "gallery.png");
        try {
            // Any decodable image will do. Its content is never checked.
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The activity answers the gallery by asking for the crop screen. Nothing launches that
        // screen by itself, so it is started here with that intent.
        IntentForResult clip = shadowOf(activity).getNextStartedActivityForResult();
        ClipImageActivity cut = AppRun.start(ClipImageActivity.class, clip.intent);
        tap(cut.findViewById(R.id.bt_ok));
        // The crop screen only finishes once the cut is done, so its result is complete when
        // handed on.
        assertTrue(cut.isFinishing());
        // The activity gets exactly the code and intent that ClipImageActivity set.
        shadowOf(activity).receiveResult(clip.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text. A text that merely
     * contains it does not match. Returns null when none matches.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
