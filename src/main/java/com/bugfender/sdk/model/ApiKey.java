/*
 * Wraps a key string and checks it when constructed; of is a static shorthand for the constructor.
 */
package com.bugfender.sdk.model;

import com.bugfender.sdk.internal.core.support.Preconditions;

public class ApiKey {

    private String value;

    public ApiKey(String key) {
        // The check runs before the field is set, so a failing key leaves no ApiKey behind.
        validate(key);
        value = key;
    }

    private void validate(String value) {
        Preconditions.checkNotNull(value, "Key must be not null");
    }

    public String getValue() {
        return value;
    }

    public static ApiKey of(String value) {
        return new ApiKey(value);
    }
}
