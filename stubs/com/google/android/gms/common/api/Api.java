/*
 * Stand-in for com.google.android.gms.common.api.Api (Play services, not served by any registry here): the name of
 * an API a GoogleApiClient is built for. Not the vendor's code.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
