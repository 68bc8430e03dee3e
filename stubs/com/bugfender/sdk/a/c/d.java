// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.c.d (built from the buffer data source and
// the preferences), as the factory com.bugfender.sdk.a.e.a uses it: constructor (Context, buffer data source,
// SharedPreferences), returned as com.bugfender.sdk.a.a.c.a.a; nothing more. Not the vendor's code.
package com.bugfender.sdk.a.c;

import android.content.Context;
import android.content.SharedPreferences;

public class d implements com.bugfender.sdk.a.a.c.a.a {

    private final Context context;

    private final com.bugfender.sdk.a.c.a.a bufferDataSource;

    private final SharedPreferences preferences;

    public d(Context context, com.bugfender.sdk.a.c.a.a bufferDataSource, SharedPreferences preferences) {
        this.context = context;
        this.bufferDataSource = bufferDataSource;
        this.preferences = preferences;
    }
}
