/*
 * Stand-in for com.google.android.gms.appindexing.AppIndexApi (Play services App Indexing, not served by any
 * registry here). With no Google index to report to, start and end of an action do nothing. Not the vendor's code.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
