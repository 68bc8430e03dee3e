/*
 * Renders the activity's window into a bitmap, writes it as a PNG named after the current time,
 * and reports the path in a toast. The finally block resets MainActivity.btn_clicked on every
 * path, including a failed write or a window not yet laid out.
 */
package com.mibeza.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mibeza.screen.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the live ECG screen as a PNG in /sdcard/ECG/Screenshots (as PDFActivity.createImage does for
 * the report) and frees MainActivity's buttons again.
 */
public class ScreenShot {

    public static void captureImage(Activity activity) {
        try {
            View view = activity.getWindow().getDecorView();
            // A view that is not laid out has zero size, and createBitmap rejects a zero width or
            // height, so the capture is skipped with no toast.
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));

                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ECG/Screenshots");
                // The result of mkdirs is ignored; if the folder is missing, the FileOutputStream
                // below throws an IOException, which is logged.
                dir.mkdirs();
                // The name has one-second resolution, for example 20240101_120000.PNG, so two
                // captures in the same second write to the same file.
                File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".PNG");
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                Toast.makeText(activity, "Screenshot saved: " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Log.e("ScreenShot", e.getMessage());
        } finally {
            MainActivity.btn_clicked = false;
        }
    }
}
