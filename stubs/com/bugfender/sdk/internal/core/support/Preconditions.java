// Stand-in for the Bugfender SDK's argument checks (used by ApiKey); not the vendor's code.
package com.bugfender.sdk.internal.core.support;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
