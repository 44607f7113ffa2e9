package com.dorlevel.idujing;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.idujing.net.HttpUrlConnectionLoader;
import com.dorlevel.idujing.playutil.service.PlayService;
import com.dorlevel.idujing.util.ControlShareData;
import com.dorlevel.idujing.util.ShareData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host gives the app under Robolectric: the content server stand-in, media the shadow player can
 * play, the bound player service, and following the screens the app starts.
 */
public final class AppRun {
    /**
     * One server for all tests in the JVM. It is started once and never stopped.
     */
    private static ContentServer server;

    private AppRun() {
    }

    /** Drops the singletons a previous test left behind (they hold its context and closed databases). */
    public static void reset() {
        String p = "com.dorlevel.idujing.";
        // Class names are relative to p. A renamed class or field fails here as an AssertionError
        // rather than leaving stale state behind.
        String[][] statics = {{"player.provider.MusicDb", "sInstance"}, {"player.provider.SongStore", "sInstance"},
                {"player.provider.RecentStore", "sInstance"}, {"player.provider.PlaylistStore", "sInstance"},
                {"player.provider.HistoryStore", "sInstance"}, {"player.provider.DownFileStore", "sInstance"},
                {"player.provider.WifiDataStore", "sInstance"}, {"control.base.PreferencesHelper", "instance"},
                {"playutil.service.PlayerUtil", "mService"}, {"util.ShareData", "sp"},
                {"util.ControlShareData", "sp"}};
        try {
            for (String[] s : statics) {
                Field f = Class.forName(p + s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                // The fields are static, so the receiver is null.
                f.set(null, null);
            }
            Field activities = IDuJingApplication.class.getDeclaredField("activities");
            activities.setAccessible(true);
            ((List<?>) activities.get(null)).clear();
            Field lastClick = Class.forName(p + "util.AbstractNoFastClickListener").getDeclaredField("lastclicktime");
            lastClick.setAccessible(true);
            lastClick.set(null, -1000L); // a test's first click comes well after the last one
            Field bus = Class.forName("de.greenrobot.event.EventBus").getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With the default instance dropped, EventBus.getDefault() builds a fresh bus, and
            // subscribers from an earlier test's screens get nothing.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Only after the sp fields are cleared, so the preferences bind to this test's
        // application.
        ShareData.init(app());
        ControlShareData.init(app());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the content server stand-in once and points the app's requests at it. */
    public static ContentServer server() {
        if (server == null) {
            // Port 0 lets the server take any free port, and baseUrl reads it back.
            server = ContentServer.start(0);
        }
        // Set on every call, not only the first, so every test's requests go to the server.
        HttpUrlConnectionLoader.baseUrl = server.baseUrl();
        return server;
    }

    /** Every data source plays for two seconds; the player service is there for bindService. */
    public static PlayService host() {
        // Every source reports a 2000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource ds) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Created but not bound. Its binder is handed to every bindService for this component.
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), PlayService.class), service.onBind(new Intent()));
        // As on a device, a screen that unbinds gets no onServiceDisconnected (that would drop the player app-wide).
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    /** Runs the main looper, letting background requests finish, until cond holds or ms pass. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Background requests post their results to the main looper, so it has to keep idling.
            // The 20 ms sleep gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            // The condition is always checked at least once, even with ms = 0. An interrupt counts
            // as a timeout.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void idle(long ms) {
        // The condition never holds, so the looper runs for the full ms.
        waitFor(() -> false, ms);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity the app asked to start last, created and shown; null when none. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        // Each call consumes one started intent, so repeated calls walk through the starts in
        // order.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Intents without an explicit component cannot be built here and give null.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the manifest's launcher and follows the screens it hands on to until one stays. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Earlier starts are dropped so that next() finds the launcher's own.
        shadowOf(app()).clearNextStartedActivities();
        // Started from the application context, which needs a new task.
        app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity activity = next();
        // Screens that finish at once and hand on are skipped. The last finishing one is returned
        // if it started nothing further.
        while (activity != null && activity.isFinishing()) {
            Activity following = next();
            if (following == null) {
                break;
            }
            activity = following;
        }
        return activity;
    }

    /** The texts a person sees on the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown also checks the ancestors, so a hidden subtree contributes nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // The trimmed text must match exactly. The first match in depth-first order wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the root is 0 × 0, and a bitmap needs at least 1 × 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
