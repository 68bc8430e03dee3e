/*
 * Stand-in for com.robohorse.gpversionchecker.GPVersionChecker (not served by any registry here). The library looks
 * the app up on Google Play and offers an update; there is no Play store here, so create() checks nothing. Not the
 * vendor's code.
 */
package com.robohorse.gpversionchecker;

import android.app.Activity;

public class GPVersionChecker {

    public static class Builder {

        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder create() {
            return this;
        }
    }
}
