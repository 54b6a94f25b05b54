/*
 * Drives one run of the app's first screen through AppTestSupport. The ticketing service is
 * started first and stopped last, and the launcher activity opens either plainly or with a site
 * code. Two waits hold back the printing until loading is over. The screen's texts, and an open
 * dialog's texts, go to standard output, and then the decor view is drawn into a bitmap that is
 * saved as a PNG.
 */
package com.eltabex.showtime;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import com.eltabex.commoncode.AppTestSupport;
import com.eltabex.commoncode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (README: "Start the app"): starts the ticketing stand-in,
 * opens the manifest's launcher activity as a phone's launcher does, lets its downloads finish, prints the
 * texts the screen shows and saves a screenshot to target/screenshot.png. With -Dsite=CODE the first run's cinema
 * choice is made for that site. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        AppTestSupport.startService();
        // With no -Dsite the value is an empty string, which picks the plain launch.
        String site = System.getProperty("site", "");
        Activity activity = site.isEmpty() ? AppTestSupport.launch() : AppTestSupport.launchWithSite(site);
        // Either condition ends the wait, so when a dialog ends it the screen underneath may still
        // be loading.
        AppTestSupport.waitFor(() -> AppTestSupport.gone(activity, R.id.mainLoadingLayout) || AppTestSupport.dialog() != null);
        // The deadline is fixed once, two seconds ahead, and the wait only polls until the clock
        // passes it.
        long imagesLoaded = System.currentTimeMillis() + 2000;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > imagesLoaded);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : AppTestSupport.texts(activity.getWindow().getDecorView()))
            System.out.println("  " + text);
        Dialog dialog = AppTestSupport.dialog();
        if (dialog != null) {
            System.out.println("Dialog:");
            for (String text : AppTestSupport.texts(dialog.getWindow().getDecorView()))
                System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 1920 specs make the view's size match the bitmap drawn into below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path resolves against the working directory, and if the target folder is missing the
        // stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        AppTestSupport.stopService();
    }
}
