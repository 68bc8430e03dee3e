package com.mibeza.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Splash's screen for a device that is not registered: it says so and leads
 * to the sign-up (UserRegistrationActivity, whose back key returns here).
 */
public class UnRegisterDeviceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.unregistered_screen);

        Button btnSignUp = (Button) findViewById(R.id.btn_unregistered_sign_up);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finished first, so this screen is not left beneath the sign-up; coming back is
                // up to UserRegistrationActivity.
                finish();
                Intent intent = new Intent(UnRegisterDeviceActivity.this, UserRegistrationActivity.class);
                startActivity(intent);
            }
        });
    }
}
