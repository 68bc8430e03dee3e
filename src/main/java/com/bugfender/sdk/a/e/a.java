/*
 * Builds the SDK's components: each method constructs a new object on every call and returns it,
 * so a caller that needs one shared instance must keep the first result. Outputs feed one another,
 * for example a sender from b() or c() can be passed to a(...) to get an object built around it,
 * and the seven-argument a(...) takes those senders and their wrappers together. No method caches
 * anything or checks its arguments.
 */
package com.bugfender.sdk.a.e;

import android.content.Context;
import android.content.SharedPreferences;

import com.bugfender.sdk.a.a.a.a.b;
import com.bugfender.sdk.a.c.a_2;
import com.bugfender.sdk.a.c.b_2;
import com.bugfender.sdk.a.c.c;
import com.bugfender.sdk.a.c.d;

/**
 * Factory to create the components of the SDK.
 */
public class a {

    public com.bugfender.sdk.a.a.a.a.a a(b keyValueSender) {
        return new com.bugfender.sdk.a.a.a.a.a(keyValueSender);
    }

    public com.bugfender.sdk.a.a.a.b.a a(com.bugfender.sdk.a.a.a.b.b logSender) {
        return new com.bugfender.sdk.a.a.a.b.a(logSender);
    }

    public com.bugfender.sdk.a.a.a.c.a a(com.bugfender.sdk.a.a.a.c.b crashSender) {
        return new com.bugfender.sdk.a.a.a.c.a(crashSender);
    }

    public com.bugfender.sdk.a.a.a.c.b a() {
        return new com.bugfender.sdk.a.a.a.c.b();
    }

    public com.bugfender.sdk.a.a.c.a.a a(Context context, com.bugfender.sdk.a.c.a.a bufferDataSource, SharedPreferences preferences) {
        return new d(context, bufferDataSource, preferences);
    }

    public com.bugfender.sdk.a.a.c.b.a a(Context context) {
        return new c(context);
    }

    public com.bugfender.sdk.a.a.h.a a(Context context, com.bugfender.sdk.a.a.a.b.b logSender, com.bugfender.sdk.a.a.a.b.a logSenderBuffer, com.bugfender.sdk.a.a.a.c.b crashSender, com.bugfender.sdk.a.a.a.c.a crashSenderBuffer, b keyValueSender, com.bugfender.sdk.a.a.a.a.a keyValueSenderBuffer) {
        // The constructor takes the crash pair before the log pair, unlike this method's parameter
        // order, so a change to either signature has to keep the arguments matched by position.
        return new com.bugfender.sdk.a.d.a(context, crashSender, crashSenderBuffer, logSender, logSenderBuffer, keyValueSender, keyValueSenderBuffer);
    }

    public SharedPreferences b(final Context context) {
        // Uses a fixed file name in private mode, so every call reaches the same preferences store
        // for this app.
        return context.getSharedPreferences("bugfender.preferences", Context.MODE_PRIVATE);
    }

    public com.bugfender.sdk.a.a.a.b.b b() {
        return new com.bugfender.sdk.a.a.a.b.b();
    }

    public b c() {
        return new b();
    }

    public com.bugfender.sdk.a.c.a.a c(Context context) {
        return new com.bugfender.sdk.a.c.a.a(context);
    }

    public com.bugfender.sdk.a.a.e.a<String> d(Context context) {
        return new com.bugfender.sdk.a.a.e.b(context);
    }

    /**
     * The declared return type is a_2 but the object built is b_2.
     */
    public a_2 d() {
        return new b_2();
    }
}
