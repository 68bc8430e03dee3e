/*
 * Holds one report record with fifteen fields: source and kind, a float weight, timing values
 * (timestamp, Date, start, end, duration), a count, size in bytes, and text fields for tag,
 * message, thread, label and payload. Builder gathers values in any order, and build hands them to
 * the constructor in a fixed order. After construction, durationMs is the only field with a
 * setter; every other field is read-only.
 */
package com.bugfender.sdk.model;

import java.util.Date;

public class Report {

    private Source source;

    private Kind kind;

    private float weight;

    private long timestamp;

    private Date date;

    private String tag;

    private String message;

    private String thread;

    private long startTime;

    private long endTime;

    private int count;

    private String label;

    private long sizeBytes;

    private long durationMs;

    private String payload;

    /**
     * Five long arguments sit side by side (timestamp, startTime, endTime, sizeBytes, durationMs),
     * so swapping two of them compiles with no error; Builder.build is the one place that keeps
     * this order.
     */
    public Report(Source source, Kind kind, float weight, long timestamp, Date date, String tag, String message, String thread, long startTime, long endTime, int count, String label, long sizeBytes, long durationMs, String payload) {
        this.source = source;
        this.kind = kind;
        this.weight = weight;
        this.timestamp = timestamp;
        this.date = date;
        this.tag = tag;
        this.message = message;
        this.thread = thread;
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
        this.label = label;
        this.sizeBytes = sizeBytes;
        this.durationMs = durationMs;
        this.payload = payload;
    }

    public Source getSource() {
        return source;
    }

    /**
     * Lets the duration be set after the report exists, for example once an end time is known. The
     * stored startTime and endTime are left as they are.
     */
    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public Kind getKind() {
        return kind;
    }

    public float getWeight() {
        return weight;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Date getDate() {
        return date;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public String getThread() {
        return thread;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Each setter returns the same Builder for chaining. Unset fields reach the Report as 0, 0.0f
     * or null, so a Report built without setSource has a null source.
     */
    public static class Builder {

        private Source source;

        private Kind kind;

        private float weight;

        private long timestamp;

        private Date date;

        private String tag;

        private String message;

        private String thread;

        private long startTime;

        private long endTime;

        private int count;

        private String label;

        private long sizeBytes;

        private long durationMs;

        private String payload;

        public Builder setWeight(float weight) {
            this.weight = weight;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setKind(Kind kind) {
            this.kind = kind;
            return this;
        }

        public Builder setSource(Source source) {
            this.source = source;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setDate(Date date) {
            this.date = date;
            return this;
        }

        /**
         * Order here must match the constructor's parameter list exactly. If a new field is added,
         * it must go in both places at the same position.
         */
        public Report build() {
            return new Report(source, kind, weight, timestamp, date, tag, message, thread, startTime, endTime, count, label, sizeBytes, durationMs, payload);
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setThread(String thread) {
            this.thread = thread;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setSizeBytes(long sizeBytes) {
            this.sizeBytes = sizeBytes;
            return this;
        }

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }
    }
}
