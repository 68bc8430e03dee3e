// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.d.a (built from the senders and their
// buffers), as the factory com.bugfender.sdk.a.e.a uses it: constructor (Context, crash, log and key-value senders and
// their buffers), returned as com.bugfender.sdk.a.a.h.a; nothing more. Not the vendor's code.
package com.bugfender.sdk.a.d;

import android.content.Context;

public class a implements com.bugfender.sdk.a.a.h.a {

    private final Context context;

    private final com.bugfender.sdk.a.a.a.c.b crashSender;

    private final com.bugfender.sdk.a.a.a.c.a crashSenderBuffer;

    private final com.bugfender.sdk.a.a.a.b.b logSender;

    private final com.bugfender.sdk.a.a.a.b.a logSenderBuffer;

    private final com.bugfender.sdk.a.a.a.a.b keyValueSender;

    private final com.bugfender.sdk.a.a.a.a.a keyValueSenderBuffer;

    public a(Context context, com.bugfender.sdk.a.a.a.c.b crashSender, com.bugfender.sdk.a.a.a.c.a crashSenderBuffer, com.bugfender.sdk.a.a.a.b.b logSender, com.bugfender.sdk.a.a.a.b.a logSenderBuffer, com.bugfender.sdk.a.a.a.a.b keyValueSender, com.bugfender.sdk.a.a.a.a.a keyValueSenderBuffer) {
        this.context = context;
        this.crashSender = crashSender;
        this.crashSenderBuffer = crashSenderBuffer;
        this.logSender = logSender;
        this.logSenderBuffer = logSenderBuffer;
        this.keyValueSender = keyValueSender;
        this.keyValueSenderBuffer = keyValueSenderBuffer;
    }
}
