// Stand-in for an obfuscated Bugfender SDK component, com.bugfender.sdk.a.a.e.a (the generic type
// com.bugfender.sdk.a.a.e.b is returned as), as the factory com.bugfender.sdk.a.e.a uses it: a plain type; nothing
// more. Not the vendor's code.
package com.bugfender.sdk.a.a.e;

public interface a<T> {
}
