// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.a.a.a.b (the key-value sender), as the
// factory com.bugfender.sdk.a.e.a uses it: no-arg constructor; nothing more. Not the vendor's code.
package com.bugfender.sdk.a.a.a.a;

public class b {

    public b() {
    }
}
