/*
 * Opens the default camera, registers itself as the preview callback and shows the frames through
 * CameraPreview. Each frame's luminance plane goes to one ZXing QRCodeReader until a frame
 * decodes, and that text is returned to the caller before the activity finishes. The answered
 * flag, set on the first success, keeps later frames from replacing the result.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Reads a QR code (the CardioTrack device id) from the camera preview.
 * Answers RESULT_OK with extra "result", or RESULT_CANCELED.
 */
public class QrCodeReaderActivity extends Activity implements Camera.PreviewCallback {
    private static final String TAG = "QrCodeReaderActivity";
    private final QRCodeReader reader = new QRCodeReader();
    private Camera mCamera;
    private Camera.Size previewSize;
    private boolean answered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set first so that any early finish, such as having no camera, leaves the caller a
        // cancel.
        setResult(RESULT_CANCELED);
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            Log.e(TAG, "Camera not available: " + e.getMessage());
        }
        // Camera.open() gives null when the device has no back-facing camera, and the catch leaves
        // it null when opening throws; either way there is nothing to scan.
        if (mCamera == null) {
            finish();
            return;
        }
        // Read once: decode assumes every frame has this width and height.
        previewSize = mCamera.getParameters().getPreviewSize();
        mCamera.setPreviewCallback(this);
        setContentView(new CameraPreview(this, mCamera));
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can still arrive between finish() and the activity going away; without this check
        // a second code could overwrite the result.
        if (answered || data == null) {
            return;
        }
        String text = decode(data, previewSize.width, previewSize.height);
        if (text != null) {
            answered = true;
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Decodes a QR code from a preview frame (its luminance plane comes first).
     *
     * @return the text, or null when the frame holds no readable code.
     */
    private String decode(byte[] frame, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height,
                    0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs after success and failure alike, so no reader state from one frame carries into
            // the next.
            reader.reset();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
