package com.mibeza.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows an uploaded report or prescription image (extra "file": its path).
 * FatchECG closes itself before opening this, so back opens it again.
 */
public class UploadedDocumnetShowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.upload_doc_view);

        ImageView document = (ImageView) findViewById(R.id.img_uploaded_document);
        // decodeFile gives null for a missing or unreadable path, and the view then stays empty.
        document.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("file")));
    }

    @Override
    public void onBackPressed() {
        // Finished before FatchECG is started, so this screen is not kept behind it.
        finish();
        Intent intent = new Intent(getApplicationContext(), FatchECG.class);
        startActivity(intent);
    }
}
