/*
 * Drives the app as a phone would, inside one Robolectric test. Phone.boot prepares storage,
 * permissions and ServiceStandIn, then the first activity is built through its lifecycle. A timed
 * loop advances the main looper and, whenever the app has asked for another activity, builds that
 * one and makes it current, so a chain of screens is followed. At the end the current window's
 * visible texts, plus those of any showing dialog, are printed and the window is rendered to a
 * PNG. The finally block stops ServiceStandIn even when a step throws.
 */
package com.mibeza;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the phone does, under Robolectric: `mvn -B -q test -Dtest=Start` (README, "Start").
 * It launches the manifest's launcher activity, or the one named by -Dactivity=<class>, runs the main looper for
 * -Dseconds (default 10), follows each activity the app starts, then prints the screen it ends on and writes a PNG
 * of that window to target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = Phone.boot();
        try {
            String name = System.getProperty("activity");
            // Without -Dactivity the package's launcher intent is used; an empty property counts
            // as unset.
            Intent intent = name == null || name.isEmpty()
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name);
            Activity current = launch(intent);
            // Long.getLong reads the seconds system property and falls back to 10. With
            // -Dseconds=0 the loop never runs and the first screen is the one shown.
            long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 10);
            while (System.currentTimeMillis() < end) {
                // Runs the main-looper tasks due within the next 100 ms of looper time. The short
                // real sleep gives background threads time to post their results before the next
                // pass.
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                // Robolectric records startActivity calls instead of performing them. At most one
                // recorded intent is taken per pass, and an intent without a component is ignored.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    current = launch(next);
                }
            }
            show(current);
        } finally {
            Phone.shutdown();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("start: " + intent.getComponent().getClassName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, post-create, resume and visible, so the activity's views are
        // attached to its window before show reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Only the most recent dialog is looked at; an older dialog that is still showing is not
        // listed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // A showing dialog's texts are appended after a marker line, and its window replaces the
        // activity's as the one drawn to the PNG.
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            texts.add("| dialog:");
            collect(root, texts);
        }
        System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        for (String t : texts) {
            System.out.println("  " + t);
        }
        // Math.max(1, …) keeps createBitmap from throwing on a view with zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the activity's simple class name, so a later run that ends on
        // the same screen overwrites it.
        File png = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any of its ancestors is not visible, so a whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Walks depth-first, so texts come out in layout order. Empty TextViews, including Buttons
        // and EditTexts with no text, add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
