/*
 * Launches the app's launcher activity the way the system would, lets it route for four seconds of
 * main-looper time, then draws whichever activity it reached at 1080 by 1920 and writes it as
 * target/screens/<ActivityName>.png. The native graphics mode makes drawing and PNG compression
 * produce real pixels. If the splash starts nothing, the splash itself is drawn; otherwise the
 * started class is built from the same intent, so its extras reach it.
 */
package com.calbevan.lapz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calbevan.lapz.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start example (scripts/start): the host's part only. It launches the real launcher activity,
 * lets it route, prints the activity it reached and writes that screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs every main-looper task due within the next four seconds, so a start the splash
        // schedules on a delay in that window has been recorded before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Class.forName plus asSubclass throws if the started component is not an Activity, which
        // fails the run instead of drawing the wrong screen.
        Activity reached = next == null ? splash
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs the tasks the reached activity posted during setup, so the drawing shows its
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();

        View root = reached.getWindow().getDecorView().getRootView();
        // Measuring and laying out at exactly 1080 by 1920, the size of the bitmap below, makes
        // the PNG size fixed whatever display the environment emulates.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored; when the directory already exists it returns false,
        // which is harmless here.
        dir.mkdirs();
        // The file is named after the reached class, so a later run that reaches the same screen
        // overwrites it.
        File png = new File(dir, reached.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + reached.getClass().getSimpleName() + ", screen written to " + png.getPath());
    }
}
