package com.dorlevel.idujing;

import android.app.Activity;

import com.dorlevel.idujing.util.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the app from the manifest's launcher under Robolectric, with the content
 * server stand-in, prints the texts on screen and writes target/screen.png. -Didujing.run=later starts it as a
 * later run (the guide already seen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Runs without reset(): this single test has a fresh application.
        AppRun.server();
        AppRun.host();
        if ("later".equals(System.getProperty("idujing.run"))) {
            ShareData.setShareBooleanData(ShareData.FIRST, true);
        }
        Activity activity = AppRun.launch();
        // The 3 s let background requests fill the screen before texts and screenshot are taken.
        AppRun.idle(3000);
        System.out.println("On screen: " + activity.getClass().getName());
        for (String text : AppRun.texts(activity)) {
            System.out.println("  " + text);
        }
        // The path is relative to the working directory.
        File png = new File("target/screen.png");
        // The NATIVE graphics mode is what lets the drawing produce real pixels.
        AppRun.screenshot(activity, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
