// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.a.a.b.b (the log sender), as the factory
// com.bugfender.sdk.a.e.a uses it: no-arg constructor; nothing more. Not the vendor's code.
package com.bugfender.sdk.a.a.a.b;

public class b {

    public b() {
    }
}
