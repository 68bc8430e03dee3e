// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.a.a.b.a (the log sender buffer), as the
// factory com.bugfender.sdk.a.e.a uses it: constructor over the log sender; nothing more. Not the vendor's code.
package com.bugfender.sdk.a.a.a.b;

public class a {

    private final b logSender;

    public a(b logSender) {
        this.logSender = logSender;
    }
}
