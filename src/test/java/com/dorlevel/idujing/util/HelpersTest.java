/*
 * Exercises the shared helpers under Robolectric. It covers listening time and player settings
 * kept in the SpUtils preference file, MD5 hex digests, play-time parsing and mm:ss display,
 * Chinese number reading, and SelectPhotoUtil's upload against AppRun's local server. setUp resets
 * AppRun before every test, and only the upload test starts the server. The upload's answer
 * arrives later as a Message on a main-looper Handler. The test captures it in a one-slot array
 * and then decodes it as a screen would.
 */
package com.dorlevel.idujing.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.control.base.Utils;
import com.dorlevel.idujing.mine.personnal.pojo.Photo;
import com.dorlevel.idujing.net.Base;
import com.dorlevel.idujing.playutil.utils.Constants;
import com.dorlevel.idujing.playutil.utils.SpUtils;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the shared helpers carry for the screens. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Before
    public void setUp() {
        AppRun.reset();
    }

    @Test
    public void playerSettingsKeepTheirTypesInThePlayersOwnFile() {
        Context app = AppRun.app();
        // LocalData counts the day's listening time through SpUtils as a long.
        LocalData.clearTime(app);
        LocalData.addTime(app, 20 * 60000L);
        LocalData.addTime(app, 50 * 60000L);
        // 20 plus 50 minutes gives 70 minutes, shown as one hour and ten minutes. clearTime runs
        // first so that no earlier total is added in.
        assertEquals("1小时零10分", LocalData.getTime(app));
        // The raw entry must be a boxed Long of 4200000 ms. A stored Integer with the same number
        // would fail, because Long.equals rejects other types.
        assertEquals(70 * 60000L, app.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE)
                .getAll().get("date_time"));

        // PlayActivity's play mode (int) and SetActivity's flow switch (boolean): default, then stored.
        assertEquals(0, (int) SpUtils.get(app, Constants.PLAY_TYPE, 0));
        assertEquals(false, SpUtils.get(app, Constants.FLOW_SET, false));
        // The puts come after both default reads, so the defaults are seen on an empty file first.
        SpUtils.put(app, Constants.PLAY_TYPE, 1);
        SpUtils.put(app, Constants.FLOW_SET, true);
        // The int cast works only if the value comes back as the stored Integer.
        assertEquals(1, (int) SpUtils.get(app, Constants.PLAY_TYPE, 0));
        assertEquals(true, SpUtils.get(app, Constants.FLOW_SET, false));
    }

    @Test
    public void md5IsThirtyTwoLowerCaseHexDigitsOfTheUtf8Bytes() {
        // Fixed digests for ASCII input and for multi-byte Chinese input. Both must be 32
        // lower-case hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StrMd5.MD5("abc"));
        assertEquals("db18380aeab58fa25a88a7e872d1f69c", StrMd5.MD5("三字经"));
    }

    @Test
    public void playTimesParseAndShow() {
        // GuoXueMainPresenter turns AbstractCountTime's "m:ss" / "h:mm:ss" texts into a percentage.
        assertEquals(65, Utils.getTime("1:05"));
        // Leading zeros are accepted: 4 minutes 31 seconds gives 4*60+31 = 271.
        assertEquals(271, Utils.getTime("04:31"));
        // Three fields read as hours: 3600+2*60+5 = 3725.
        assertEquals(3725, Utils.getTime("1:02:05"));
        // Integer division gives the percentage: 3725*100/7450 = 50, since 2:04:10 is 7450
        // seconds.
        assertEquals(50, Utils.getTime("1:02:05") * 100 / Utils.getTime("2:04:10"));
        // ControlPlayActivity and HuaceActivity show milliseconds as mm:ss.
        assertEquals("00:00", Utils.showTime(0));
        // 65999 ms is cut to 65 whole seconds, not rounded up to 66, giving 01:05.
        assertEquals("01:05", Utils.showTime(65999));
    }

    @Test
    public void roundNumbersReadWithoutATrailingZero() {
        // Round values drop their trailing zero digits, while 1005 keeps one 零 for the inner gap.
        assertEquals("一百", NumToChinese.toCH(100));
        assertEquals("一千五百", NumToChinese.toCH(1500));
        assertEquals("一萬", NumToChinese.toCH(10000));
        assertEquals("一千零五", NumToChinese.toCH(1005));
    }

    @Test
    public void aClippedPictureIsUploadedAsMultipartAndServedBack() throws Exception {
        AppRun.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file is filled with a fixed byte pattern, so the copy the server returns can be
        // compared byte for byte.
        File picture = new File(activity.getCacheDir(), "clip.png");
        byte[] bytes = new byte[600];
        for (int i = 0; i < bytes.length; i++) {
            // The (byte) cast wraps above 127. Because 7 and 256 share no factor, the first 256
            // entries take every byte value once.
            bytes[i] = (byte) (i * 7);
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        // A one-element array gives the anonymous Handler a slot it can write, even though the
        // local itself is effectively final.
        final Object[] got = new Object[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = msg.obj;
            }
        };

        // clipResult returns the local path at once. It sends the server's answer later in a
        // message with what set to 2.
        String path = new SelectPhotoUtil(activity).clipResult(Uri.fromFile(picture), new ImageView(activity),
                handler.obtainMessage(2));
        assertEquals(picture.getPath(), path);
        // The upload is asynchronous, so the test polls up to 20 s for handleMessage to fill the
        // slot.
        assertTrue(AppRun.waitFor(() -> got[0] != null, 20000));

        // BianJiZhuanJiActivity reads the answer this way.
        Base base = (Base) got[0];
        assertEquals("200", base.code);
        // info is itself JSON text for a list of Photo. A TypeToken is needed because List<Photo>
        // loses its element type at runtime.
        List<Photo> photos = CommonTools.gson.fromJson(base.info, new TypeToken<List<Photo>>() {
        }.getType());
        assertEquals(1, photos.size());
        assertTrue(photos.get(0).path.endsWith(".png"));
        // The served path must return exactly the 600 bytes that were written.
        assertArrayEquals(bytes, read(photos.get(0).path));
    }

    /**
     * Reads a URL's whole body into memory in 4096-byte chunks. The loop ends when read returns -1
     * at the end of the stream.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
