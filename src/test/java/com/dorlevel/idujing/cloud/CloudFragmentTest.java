/*
 * Tests reach the recommend page as the first child fragment of the fragment tagged with
 * CloudFragment's class name, and the category page as the second. Each test calls openTab first:
 * it starts MainActivity, clears the started screens and waits for the recommendations and the
 * banner dots. Later clicks are then checked against a fresh list of started intents. Tests that
 * play songs call AppRun.host and longTracks before opening the tab. scan() answers MainActivity's
 * capture request with a zxing result, and the tests then read which screen or toast follows.
 */
package com.dorlevel.idujing.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.LoginActivity;
import com.dorlevel.idujing.MainActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseWebActivity;
import com.dorlevel.idujing.book.AlbumItemActivity;
import com.dorlevel.idujing.book.CategoryActivity;
import com.dorlevel.idujing.mine.DeviceActivity;
import com.dorlevel.idujing.newview.SaoMaBookActivity;
import com.dorlevel.idujing.newview.ZhuanJiActivity;
import com.dorlevel.idujing.player.PlayActivity;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.util.ShareData;
import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 云听 tab as MainActivity hosts it: banner and sections from the stand-in server, the offline cache,
 * and what each scanned code leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {
    /**
     * Set by openTab and replaced by the offline test. Every view helper reads it, so openTab must
     * run before them.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
    }

    /** After AppRun.host(): every track lasts ten minutes, so none ends while a test looks at it. */
    public static void longTracks() {
        // The provider answers every data source with 600000 ms of duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    private void openTab() {
        main = AppRun.start(MainActivity.class, new Intent());
        shadowOf(AppRun.app()).clearNextStartedActivities();
        assertTrue("the recommendations arrive", AppRun.waitFor(() -> AppRun.find(main, "推荐单曲") != null, 10000));
        assertTrue("the banner arrives", AppRun.waitFor(() -> ovals().getChildCount() > 0, 10000));
    }

    private View recommendView() {
        // get(0) takes the first child fragment as the recommend page. It only has a view once
        // openTab's waits have passed.
        return main.getSupportFragmentManager().findFragmentByTag(CloudFragment.class.getName())
                .getChildFragmentManager().getFragments().get(0).getView();
    }

    private LinearLayout ovals() {
        return recommendView().findViewById(R.id.ovalLayout);
    }

    /** Scrolls the recommend list until text shows; the view holding it, or null. */
    private View scrollTo(String text) {
        // Scrolls one position at a time with a 30 ms idle, so each row is bound before
        // AppRun.find searches the whole screen. It gives up after the last adapter position.
        RecyclerView rv = recommendView().findViewById(R.id.recycler_view);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            AppRun.idle(30);
            View found = AppRun.find(main, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        // The 550 ms wait before the click clears the click throttle even right after another
        // click. The 50 ms after it lets the posted work run.
        AppRun.idle(550);
        view.performClick();
        AppRun.idle(50);
    }

    /** Brings banner index (0 album, 1 single, 2 link) to the front and gives its page. */
    private View bannerPage(int index) throws Exception {
        ViewPager gallery = recommendView().findViewById(R.id.adgallery);
        int current = gallery.getCurrentItem();
        // Keeps the current block of three. With current 7, 7 - 7 % 3 = 6, so index 0 goes to 6,
        // index 1 to 7 and index 2 to 8.
        int target = current - current % 3 + index;
        gallery.setCurrentItem(target, false);
        AppRun.idle(50);
        // ViewPager.LayoutParams.position is not public, so it is read by reflection to find the
        // child showing target, because child order need not follow page order.
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            if (position.getInt(gallery.getChildAt(i).getLayoutParams()) == target) {
                return gallery.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page " + target);
    }

    @Test
    public void tabShowsTheBannerAndTheRecommendationSectionsFromTheServer() {
        AppRun.host();
        longTracks();
        openTab();
        // Three banners give three dots.
        assertEquals("one dot a banner", 3, ovals().getChildCount());
        for (String song : new String[]{"小星星", "两只老虎"}) {
            assertNotNull(song, AppRun.find(main, song));
        }
        for (String section : new String[]{"最新专辑", "热门专辑", "蒙学专辑"}) {
            assertNotNull(section, scrollTo(section));
        }
        assertNotNull("an album of the 蒙学 section", scrollTo("弟子规"));
        // The category tab beside it shows the server's categories under the same banner.
        assertNotNull(AppRun.find(main, "国学经典"));
        // get(1) is the category page, whose own banner also shows 3 dots.
        LinearLayout fenLeiOvals = main.getSupportFragmentManager()
                .findFragmentByTag(CloudFragment.class.getName()).getChildFragmentManager().getFragments().get(1)
                .getView().findViewById(R.id.ovalLayout);
        assertEquals(3, fenLeiOvals.getChildCount());

        // A section's "more" opens its whole list.
        View title = scrollTo("最新专辑");
        // The section title's parent holds that section's more view.
        click(((ViewGroup) title.getParent()).findViewById(R.id.more));
        Activity list = AppRun.next();
        assertTrue(list instanceof ZhuanJiActivity);
        assertTrue("the newest albums", AppRun.waitFor(() -> AppRun.find(list, "唐诗精选") != null, 10000));

        // A recommended single plays; a category opens its albums.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        scrollTo("推荐单曲");
        // Scrolling back to 推荐单曲 brings 两只老虎 into view. Clicking its parent starts PlayActivity,
        // and the player makes 103002 current.
        click((View) AppRun.find(main, "两只老虎").getParent());
        assertEquals(PlayActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(AppRun.waitFor(() -> PlayerUtil.getCurrent() != null
                && "103002".equals(PlayerUtil.getCurrent().id), 10000));
        click((View) AppRun.find(main, "国学经典").getParent());
        Activity category = AppRun.next();
        assertTrue(category instanceof CategoryActivity);
        assertTrue(AppRun.waitFor(() -> AppRun.find(category, "弟子规") != null, 10000));
    }

    @Test
    public void bannerPagesOpenTheirAlbumSingleOrLink() throws Exception {
        AppRun.host();
        longTracks();
        openTab();
        // Banner 0 opens album 101, banner 1 starts PlayActivity and plays 103001, and banner 2
        // opens the web screen on about:blank titled 关于我们.
        click(bannerPage(0));
        Intent album = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(AlbumItemActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("101", album.getStringExtra("docu_id"));

        click(bannerPage(1));
        Intent play = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(AppRun.waitFor(() -> PlayerUtil.getCurrent() != null
                && "103001".equals(PlayerUtil.getCurrent().id), 10000));

        click(bannerPage(2));
        Intent web = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("about:blank", web.getStringExtra("link_url"));
        assertEquals("关于我们", web.getStringExtra("title"));
    }

    @Test
    public void offlineTheTabShowsWhatItLastLoaded() {
        openTab();
        // The first start loads over the network. After it finishes, a null active network makes
        // the next MainActivity start offline.
        main.finish();
        AppRun.idle(50);
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        main = AppRun.start(MainActivity.class, new Intent());
        AppRun.idle(300);
        // Offline, the tab toasts 请检查您的网络 yet still shows the section, the song, the category and
        // the 3 banner dots it loaded before.
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppRun.find(main, "推荐单曲"));
        assertNotNull(AppRun.find(main, "小星星"));
        assertNotNull(AppRun.find(main, "国学经典"));
        assertEquals(3, ovals().getChildCount());
    }

    /** Clicks 扫一扫, checks the scan screen asked for, and hands back contents as the scan screen does. */
    private void scan(String contents) {
        // Cleared before the click, so the request read next is the one saoma makes. It is cleared
        // again afterwards, so started() sees only what the result leads to.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        click(main.findViewById(R.id.saoma));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.dorlevel.idujing.ContinuousCaptureActivity", request.intent.getComponent().getClassName());
        shadowOf(AppRun.app()).clearNextStartedActivities();
        // RESULT_FORMAT is QR_CODE for contents starting with http, and EAN_13 for others such as
        // the 13-digit book code.
        Intent result = new Intent(Intents.Scan.ACTION)
                .putExtra(Intents.Scan.RESULT, contents)
                .putExtra(Intents.Scan.RESULT_FORMAT, contents.startsWith("http") ? "QR_CODE" : "EAN_13");
        // Hands the result back for MainActivity's own request. The 50 ms idle lets the resulting
        // start or toast happen.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        AppRun.idle(50);
    }

    private Intent started() {
        return shadowOf(AppRun.app()).getNextStartedActivity();
    }

    @Test
    public void eachScannedCodeOpensItsScreen() {
        openTab();
        // A 13-digit code opens SaoMaBookActivity with that code. A pic_album URL opens
        // HuaceActivity with the name before .html, here PB001.
        scan("9787000000011");
        Intent book = started();
        assertEquals(SaoMaBookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("9787000000011", book.getStringExtra("code"));

        scan("https://service.example/pic_album/PB001.html");
        Intent pictures = started();
        assertEquals(HuaceActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals("PB001", pictures.getStringExtra("str"));

        // Device codes need a login. With user 1 the bind goes to the server, so the test waits
        // for DeviceActivity to be started and then starts it to see the device listed.
        ShareData.setShareStringData("user_id", "1");
        scan("https://service.example/tax_no/DEV0001.html");
        assertTrue("bound", AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null, 10000));
        Intent device = started();
        assertEquals(DeviceActivity.class.getName(), device.getComponent().getClassName());
        Activity devices = AppRun.start(DeviceActivity.class, device);
        assertTrue("the bound device is listed",
                AppRun.waitFor(() -> AppRun.find(devices, "读经机 S2") != null, 10000));
    }

    @Test
    public void codesThatLeadNowhereSaySo() {
        openTab();
        // Logged out, a device code toasts 绑定设备需要先登录 and starts LoginActivity at once, without
        // waiting.
        scan("https://service.example/tax_no/DEV0001.html");
        assertEquals("绑定设备需要先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        ShareData.setShareStringData("user_id", "1");
        // An unknown device id is refused only after the server answers, so the toast is waited
        // for, and nothing starts.
        scan("https://service.example/tax_no/NOSUCH.html");
        assertTrue(AppRun.waitFor(() -> "无效的设备二维码".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(started());

        // A URL outside pic_album and tax_no, and a pic_album URL with no file part, both toast
        // 二维码无效. The toast is reset between them, so the second check cannot pass on the first
        // toast.
        scan("https://service.example/other/x.html");
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        scan("https://service.example/pic_album");
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // A scan left without a code opens nothing.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        click(main.findViewById(R.id.saoma));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(AppRun.app()).clearNextStartedActivities();
        // RESULT_CANCELED with an empty intent must start nothing and leave MainActivity open.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        AppRun.idle(50);
        assertNull(started());
        assertFalse(main.isFinishing());
    }
}
