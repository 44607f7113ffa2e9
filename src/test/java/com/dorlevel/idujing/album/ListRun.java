package com.dorlevel.idujing.album;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.util.ShareData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the content-list tests share: the logged-in user, paging a list to its end, rows, menu entries, and
 * the stand-in server's answers for setting up and checking its state.
 */
public final class ListRun {
    /**
     * Static helpers only.
     */
    private ListRun() {
    }

    /** The stored login the app reads (user id of the stand-in; "" logs out). */
    public static void login(String uid) {
        // An empty id is the logged-out state.
        ShareData.setShareStringData("user_id", uid);
    }

    /** Plays through the bound player service, as the main screen binds it. */
    public static void bindPlayer(Activity screen) {
        AppRun.host();
        PlayerUtil.bindToService(screen, null);
        // The wait's result is not checked. If the service never binds, the later play assertions
        // fail instead.
        AppRun.waitFor(() -> PlayerUtil.mService != null, 10000);
    }

    /** Waits for the list's first rows; returns the row count. */
    public static int rows(RecyclerView rv, int atLeast) {
        // Returns the count even when the wait times out, so the caller's assertEquals shows the
        // real number. It returns 0 while no adapter is set.
        AppRun.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= atLeast, 10000);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Scrolls to the last row until no further page comes; returns the row count. */
    public static int pageToEnd(RecyclerView rv) {
        // Starting at -1 forces one pass. The loop ends when a 5 s wait sees no growth, so every
        // call spends one full wait at the end. For example, 10 → 20 → 26, then 26 again.
        int count = -1;
        while (count != rv.getAdapter().getItemCount()) {
            final int before = rv.getAdapter().getItemCount();
            count = before;
            // Bringing the last row into view is what makes the list ask for its next page.
            rv.scrollToPosition(before - 1);
            AppRun.waitFor(() -> rv.getAdapter().getItemCount() != before, 5000);
        }
        return count;
    }

    /** The row at an adapter position, scrolled into view. */
    public static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition finds only laid-out rows, so scroll and let layout run
        // first. A row still not laid out gives a NullPointerException.
        rv.scrollToPosition(position);
        AppRun.idle(100);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a view and lets the click throttle (500 ms) pass. */
    public static void click(View view) {
        view.performClick();
        // Idling past the 500 ms throttle makes the next click count too.
        AppRun.idle(600);
    }

    /** An entry of the song menu the screen shows. */
    public static View menuEntry(FragmentActivity screen, String text) {
        DialogFragment menu = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("menuframent");
        // null when no menu dialog is showing.
        return menu == null ? null : find(menu.getDialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first, first match, with the text trimmed. Unlike the search test's own find, it also
     * matches hidden views.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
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

    /** Texts of a view and its children. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only visible TextViews, in depth-first order. Callers use list positions, so the order
        // matters.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** The screen the app asked to start last (not created); null when none. */
    public static Intent started() {
        // Each call takes the intent off the queue, so a second call returns the next start, or
        // null.
        return shadowOf(AppRun.app()).getNextStartedActivity();
    }

    /** Posts k=v pairs to an Api route of the stand-in and returns its answer. */
    public static JsonObject api(String route, String body) {
        try {
            // The body goes out as given, not URL-encoded, so values must need no escaping.
            // Writing to the output stream makes HttpURLConnection send a POST.
            HttpURLConnection con = (HttpURLConnection) new URL(AppRun.server().baseUrl() + route).openConnection();
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = con.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            // Turns an I/O failure into a test failure that keeps the cause, so callers need not
            // declare IOException.
            throw new AssertionError(e);
        }
    }

    /** Whether the stand-in holds the document in the user's collection. */
    public static boolean collected(String uid, String docuId) {
        return api("Api/Collection/index", "uid=" + uid + "&docu_id=" + docuId)
                .getAsJsonObject("info").get("is_collection").getAsInt() == 1;
    }

    /** Sets the user's collection of the document on the stand-in (its toggle, taken once or not at all). */
    public static void setCollected(String uid, String docuId, boolean collect) {
        // The route flips the state, so it is called only when the state differs. An unconditional
        // call would undo a collection already in place.
        if (collected(uid, docuId) != collect) {
            api("Api/Ads/toCollection", "uid=" + uid + "&docu_id=" + docuId);
        }
    }
}
