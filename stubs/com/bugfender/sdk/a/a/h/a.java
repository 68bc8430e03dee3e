// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.a.h.a (the type com.bugfender.sdk.a.d.a is
// returned as), as the factory com.bugfender.sdk.a.e.a uses it: a plain type; nothing more. Not the vendor's code.
package com.bugfender.sdk.a.a.h;

public interface a {
}
