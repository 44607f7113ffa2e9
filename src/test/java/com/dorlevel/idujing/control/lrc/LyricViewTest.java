/*
 * Drives a LyricView over a lyric file written to the cache directory and records every "ceshi"
 * broadcast it sends, each as position, current line and next line. The file's lines are out of
 * time order, one line carries two time tags, and the times have one, two, three or no fraction
 * digits, so the expected broadcasts check sorting, tag splitting and time parsing. A second view
 * with sending turned off must add no broadcast.
 */
package com.dorlevel.idujing.control.lrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorlevel.idujing.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * LyricView reads an .lrc file and, as the play time moves, tells HuaceActivity's GeciReceiver the
 * line now playing and the next one (the "ceshi" broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class LyricViewTest {

    @Before
    public void setUp() {
        AppRun.reset();
    }

    @Test
    public void theLineForATimeIsTheLastOneStartedInTimeOrder() throws Exception {
        Context app = AppRun.app();
        File lrc = new File(app.getCacheDir(), "poem.lrc");
        try (FileOutputStream out = new FileOutputStream(lrc)) {
            // The ti and ar tags carry no time and give no line; sorted, the lines start at 1000,
            // 3500, 5250, 7000 and 9000 ms.
            out.write(("[ti:静夜思]\n[ar:李白]\n"
                    + "[00:03.5]疑是地上霜\n"
                    + "[00:01.00]床前明月光\n"
                    + "[00:05.250][00:09.00]举头望明月\n"
                    + "[00:07]低头思故乡\n").getBytes(StandardCharsets.UTF_8));
        }
        final List<String> heard = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getIntExtra("position", -1) + " " + intent.getStringExtra("geci")
                        + "/" + intent.getStringExtra("geci2"));
            }
        }, new IntentFilter("ceshi"));

        LyricView view = new LyricView(app);
        view.setLyricFile(lrc, "utf-8");
        for (long time : new long[]{500, 1000, 3499, 3500, 5300, 8999, 9000}) {
            view.setCurrentTimeMillis(time);
            AppRun.idle(20);
        }
        List<String> expected = new ArrayList<>();
        expected.add("0 床前明月光/疑是地上霜");
        expected.add("1 疑是地上霜/举头望明月");
        expected.add("2 举头望明月/低头思故乡");
        expected.add("3 低头思故乡/举头望明月");
        // The line at 9000 is the last, so its next line is empty.
        expected.add("4 举头望明月/");
        assertEquals(expected, heard);

        // The views of the lyric pages (PlayActivity, HuaceActivity's second page) stay quiet.
        LyricView page = new LyricView(app);
        page.setSend(false);
        page.setLyricFile(lrc, "utf-8");
        page.setCurrentTimeMillis(5300);
        AppRun.idle(20);
        assertEquals(5, heard.size());
    }
}
