// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.a.c.b.a (the type com.bugfender.sdk.a.c.c is
// returned as), as the factory com.bugfender.sdk.a.e.a uses it: a plain type; nothing more. Not the vendor's code.
package com.bugfender.sdk.a.a.c.b;

public interface a {
}
