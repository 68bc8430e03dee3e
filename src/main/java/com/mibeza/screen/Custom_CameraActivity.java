/*
 * Shows a full-screen camera preview and takes one picture when the capture button is pressed. The
 * picture bytes are written to external storage as the intent's "useridkey" value plus ".png". The
 * result goes back through MainActivity.image_capture, which is true only if the file exists after
 * writing. The activity finishes after a successful write or when back is pressed.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Custom_CameraActivity extends Activity {
    /**
     * This is static so the static getOutputMediaFile can build the path; String.valueOf turns a
     * missing extra into the text "null".
     */
    static String id;
    private Camera mCamera;
    private static final String TAG = "Custom_CameraActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.camera);
        // This needs the launching intent to carry extras, because getExtras() is dereferenced
        // directly.
        id = String.valueOf(getIntent().getExtras().getString("useridkey"));

        System.out.println(id);
        // This is null if the camera could not be opened, and capture clicks then do nothing.
        mCamera = getCameraInstance();

        CameraPreview mPreview = new CameraPreview(Custom_CameraActivity.this,
                mCamera);
        FrameLayout camPreview = (FrameLayout) findViewById(R.id.camera_preview);
        camPreview.addView(mPreview);

        Button captureButton = (Button) findViewById(R.id.button_capture);
        captureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    // Disabling the button blocks a second takePicture call while the first is
                    // still waiting for its callback.
                    v.setEnabled(false);
                    mCamera.takePicture(null, null, mPicture);
                }
            }
        });
    }

    private Camera getCameraInstance() {
        try {
            // Camera.open() opens the first back-facing camera; if it fails, the error is logged
            // and mCamera keeps its previous value.
            mCamera = Camera.open();
        } catch (Exception e) {
            Log.e(TAG, "Camera not opened", e);
        }

        return mCamera;
    }

    Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            File pictureFile = getOutputMediaFile();

            if (pictureFile == null) {
                return;
            }

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(
                        pictureFile);
                try {
                    fileOutputStream.write(data);
                } finally {
                    fileOutputStream.close();
                }
                // This checks the same path that was just written, so the flag reports whether the
                // write left a file there.
                File f = new File(Environment.getExternalStorageDirectory()
                        + File.separator + id + ".png");

                if (f.exists()) {

                    MainActivity.image_capture = true;
                } else {
                    MainActivity.image_capture = false;
                }
                finish();

            } catch (FileNotFoundException e) {
                // If writing fails, the flag is set false and the activity stays open.
                MainActivity.image_capture = false;

            } catch (IOException exception) {
                MainActivity.image_capture = false;

            }
        }

    };

    private static File getOutputMediaFile() {

        return new File(Environment.getExternalStorageDirectory()
                + File.separator + id + ".png");
    }

    @Override
    public void onBackPressed() {
        // Leaving with back counts as no capture.
        MainActivity.image_capture = false;
        finish();
    }
}
