/*
 * Runs the app from its launcher activity for a visual check and asserts nothing. It starts the
 * backend as the proxy, builds SplashActivity and follows each started-activity intent, up to five
 * hops, pressing the guide's start button when the guide appears. It then prints the class and
 * texts of the screen reached and draws its decor view into target/screen.png.
 */
package com.jd.goldenshield;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher of the README's run command (not a test): starts the backend stand-in, launches the
 * app's launcher activity under Robolectric as a user opens it on a phone (the screen of
 * robolectric.properties, with a status bar), lets the splash end (on a first start the guide's
 * button is pressed, as a new user does), then prints the screen reached and writes a screenshot to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        Backend backend = new Backend().start().useAsProxy();
        // With the status bar on, the screenshot includes the inset that the app lays out below.
        AppTestBase.statusBar(true);
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five hops bound the walk; the loop ends earlier once a screen has started no further
        // activity.
        for (int step = 0; step < 5; step++) {
            settle();
            if (screen instanceof GuideActivity) {
                screen.findViewById(R.id.btn_start).performClick();
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // The next activity is built with the very intent that was started, so its extras
            // reach it.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        settle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts: " + AppTestBase.texts(root));
        // The bitmap takes the decor view's laid-out size, which is why settle runs first; a view
        // that has not been laid out would give a zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        backend.stop();
    }

    /** Lets the animations and delayed tasks run and the backend's replies arrive. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 200 ms idle time and 50 ms of real sleep: about 4 s of looper time and
        // 1 s of wall time, and the sleep gives the backend's thread real time to answer.
        for (int i = 0; i < 20; i++) {
            AppTestBase.idleFor(200);
            Thread.sleep(50);
        }
    }
}
