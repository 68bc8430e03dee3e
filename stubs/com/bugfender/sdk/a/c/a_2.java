// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.c.a_2 (bytecode name com.bugfender.sdk.a.c.a,
// renamed by the decompiler as it clashes with package a.c.a), as the factory com.bugfender.sdk.a.e.a uses it: the type
// b_2 is returned as; nothing more. Not the vendor's code.
package com.bugfender.sdk.a.c;

public interface a_2 {
}
