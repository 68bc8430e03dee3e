/*
 * Pairs a string key with a value of any type, both fixed at construction.
 */
package com.bugfender.sdk.model;

public class Entry<V> {

    private V value;

    private String key;

    public Entry(String key, V value) {
        this.key = key;
        this.value = value;
    }

    public V getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
