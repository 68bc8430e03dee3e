/*
 * Stand-in for com.google.android.gms.appindexing.AppIndex (Play services App Indexing, not served by any registry
 * here): the API name and the AppIndexApi the app calls. Not the vendor's code.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
