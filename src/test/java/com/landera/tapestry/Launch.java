/*
 * Starts the game the way the home screen does, and as a test of its own draws the whole started
 * screen into a PNG file. The start method is how every game test gets a ready Tapestry.
 */
package com.landera.tapestry;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the game as the launcher does and draws its screen into target/tapestry.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** Starts SplashScreen from the launcher's intent and waits for its own thread to start the game. */
    static ActivityController<Tapestry> start() throws InterruptedException {
        // Uses the launcher's own action and category, so the splash gets the same intent a
        // home-screen start would give it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        Intent next = null;
        // Polls every 100 ms, up to 100 times, and stops as soon as the splash has asked for the
        // next activity.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Robolectric only records the started intent, so the game is built here from that very
        // intent.
        ActivityController<Tapestry> game = Robolectric.buildActivity(Tapestry.class, next).setup();
        // Runs the work posted to the main looper during setup before any caller looks at the
        // game.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    @Test
    public void launch() throws Exception {
        Tapestry game = start().get();
        View screen = game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or
        // opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/tapestry.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
