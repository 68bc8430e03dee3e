/*
 * Shows a full-screen layout with two buttons. The ECG button finishes this screen before starting
 * MainActivity, so back from there does not land here. The SpO2 button starts SPO2Activity for a
 * result and keeps this screen underneath, and onActivityResult shows the returned "spo2" extra in
 * a dialog built from a format string.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Home screen after a valid licence: offers the app's two tests, ECG
 * (MainActivity) and SpO2 (SPO2Activity, whose reading is shown here).
 */
public class SelectOption extends Activity {
    /**
     * Tags the SpO2 launch so onActivityResult can tell its answer apart from any other.
     */
    private static final int SPO2_REQUEST = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.selectoption);

        Button btnEcg = (Button) findViewById(R.id.btn_select_ecg);
        Button btnSpo2 = (Button) findViewById(R.id.btn_select_spo2);
        btnEcg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only marks this activity to close after the click returns, so the
                // startActivity below still runs with this activity as context.
                finish();
                Intent intent = new Intent(SelectOption.this, MainActivity.class);
                startActivity(intent);
            }
        });
        btnSpo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectOption.this, SPO2Activity.class);
                startActivityForResult(intent, SPO2_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful SpO2 answer that carries an intent shows the dialog; a cancel, a back
        // press or another request passes silently.
        if (requestCode == SPO2_REQUEST && resultCode == RESULT_OK && data != null) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.select_option_spo2_result, data.getStringExtra("spo2")))
                    .setPositiveButton(R.string.btn_ok, null)
                    .show();
        }
    }
}
