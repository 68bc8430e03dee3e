// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.c.c (built from a Context), as the factory
// com.bugfender.sdk.a.e.a uses it: constructor (Context), returned as com.bugfender.sdk.a.a.c.b.a; nothing more. Not
// the vendor's code.
package com.bugfender.sdk.a.c;

import android.content.Context;

public class c implements com.bugfender.sdk.a.a.c.b.a {

    private final Context context;

    public c(Context context) {
        this.context = context;
    }
}
