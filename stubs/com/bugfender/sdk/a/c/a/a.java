// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.c.a.a (the buffer data source), as the
// factory com.bugfender.sdk.a.e.a uses it: constructor (Context); nothing more. Not the vendor's code.
package com.bugfender.sdk.a.c.a;

import android.content.Context;

public class a {

    private final Context context;

    public a(Context context) {
        this.context = context;
    }
}
