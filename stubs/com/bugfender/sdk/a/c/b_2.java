// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.c.b_2 (bytecode name com.bugfender.sdk.a.c.b,
// renamed by the decompiler), as the factory com.bugfender.sdk.a.e.a uses it: no-arg constructor, returned as a_2;
// nothing more. Not the vendor's code.
package com.bugfender.sdk.a.c;

public class b_2 implements a_2 {

    public b_2() {
    }
}
