/*
 * Its result is console output and a PNG file rather than assertions, so the test fails only if
 * launching, drawing or writing throws.
 */
package com.garmetro.android.weatherforecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The host's part of a start, as the launcher starts the app: launches WeatherForecast under
 * Robolectric, lets the main looper and the app's threads run, prints what the screen and any
 * dialog or toast show and writes target/screenshot.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.setupActivity(WeatherForecast.class);
        // Thirty rounds of a 100 ms sleep followed by idle() give the app's own threads time to
        // finish, then run what they posted to the main looper. A single idle() would miss results
        // posted later.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== screen");
        System.out.print(AppRun.texts(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            System.out.print(AppRun.texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast\n" + ShadowToast.getTextOfLatestToast());
        }
        // The bitmap takes the decor view's size, so the view must already have a non-zero width
        // and height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // A dialog has its own window outside the activity's decor view, so it is drawn on top,
        // centred. For example, a 480 by 800 screen and a 400 by 300 dialog give an offset of 40
        // by 250.
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // FileOutputStream needs the target directory to exist already. For PNG the quality value
        // of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screenshot.png");
    }
}
