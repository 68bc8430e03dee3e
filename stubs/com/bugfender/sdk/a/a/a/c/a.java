// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.a.a.c.a (the crash sender buffer), as the
// factory com.bugfender.sdk.a.e.a uses it: constructor over the crash sender; nothing more. Not the vendor's code.
package com.bugfender.sdk.a.a.a.c;

public class a {

    private final b crashSender;

    public a(b crashSender) {
        this.crashSender = crashSender;
    }
}
