/*
 * Holds a named, tagged event with a timestamp, an optional ApiKey and an optional UUID. The
 * constructors cover each mix of id and key, and any left out stays null. Every field also has a
 * setter, so an Event can be filled in step by step after the no-argument constructor.
 */
package com.bugfender.sdk.model;

import java.util.UUID;

public class Event {

    private String name;

    private String tag;

    private long timestamp;

    private ApiKey key;

    private UUID id;

    /**
     * Leaves name, tag, key and id null and timestamp 0 until the setters are called.
     */
    public Event() {

    }

    /**
     * id and key stay null here; callers reading getId or getKey must allow for that.
     */
    public Event(String name, String tag, long timestamp) {
        this.name = name;
        this.tag = tag;
        this.timestamp = timestamp;
    }

    public Event(String name, String tag, long timestamp, ApiKey key) {
        this.name = name;
        this.tag = tag;
        this.timestamp = timestamp;
        this.key = key;
    }

    public Event(UUID id, String name, String tag, long timestamp) {
        this.id = id;
        this.name = name;
        this.tag = tag;
        this.timestamp = timestamp;
    }

    public Event(UUID id, String name, String tag, long timestamp, ApiKey key) {
        this.id = id;
        this.name = name;
        this.tag = tag;
        this.timestamp = timestamp;
        this.key = key;
    }

    public UUID getId() {
        return id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setKey(ApiKey key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(UUID uuid) {
        this.id = uuid;
    }

    public String getName() {
        return name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ApiKey getKey() {
        return key;
    }
}
