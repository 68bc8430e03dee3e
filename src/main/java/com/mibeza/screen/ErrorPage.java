/*
 * A fullscreen, title-less page that shows the message from the intent's error extra and finishes
 * when its button is pressed.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows why the app cannot go on (extra "error", e.g. "Inactive": the
 * licence is inactive). Its only way out is to close the app.
 */
public class ErrorPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.error_page);

        String error = getIntent().getStringExtra("error");
        TextView txtError = (TextView) findViewById(R.id.txt_error_message);
        // A missing extra, or Inactive in any letter case, shows the fixed inactive text; any
        // other value is shown as given.
        if (error == null || "Inactive".equalsIgnoreCase(error)) {
            txtError.setText(R.string.error_page_inactive);
        } else {
            txtError.setText(error);
        }

        Button btnClose = (Button) findViewById(R.id.btn_error_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
