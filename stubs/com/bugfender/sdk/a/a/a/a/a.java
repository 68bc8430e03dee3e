// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.a.a.a.a (the key-value sender buffer), as the
// factory com.bugfender.sdk.a.e.a uses it: constructor over the key-value sender; nothing more. Not the vendor's code.
package com.bugfender.sdk.a.a.a.a;

public class a {

    private final b keyValueSender;

    public a(b keyValueSender) {
        this.keyValueSender = keyValueSender;
    }
}
