package com.mibeza.other;

import android.util.Patterns;

/**
 * Checks an e-mail address typed in a form.
 */
public class EmailValidation {

    public static boolean isValidEmail(String email) {
        // Surrounding spaces are ignored. Null is invalid and never throws.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
