/*
 * Abstracts a key-value store with typed put and get methods. Each put returns a boolean result,
 * and getAll returns every entry. hasKey and remove take String keys, while the other methods take
 * the generic key type K.
 */
package com.bugfender.sdk.storage;

import java.util.Map;

public interface KeyValueStore<K> {

    Map<String, ?> getAll();

    boolean contains(K key);

    boolean putBoolean(K key, Boolean value);

    boolean putFloat(K key, Float value);

    boolean putInt(K key, Integer value);

    boolean putString(K key, String value);

    boolean hasKey(String key);

    String getString(K key);

    boolean remove(String key);

    Integer getInt(K key);

    Float getFloat(K key);

}
