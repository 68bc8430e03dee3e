// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.a.e.b (built from a Context), as the factory
// com.bugfender.sdk.a.e.a uses it: constructor (Context), returned as com.bugfender.sdk.a.a.e.a<String>; nothing more.
// Not the vendor's code.
package com.bugfender.sdk.a.a.e;

import android.content.Context;

public class b implements a<String> {

    private final Context context;

    public b(Context context) {
        this.context = context;
    }
}
