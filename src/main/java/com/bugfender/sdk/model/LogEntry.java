/*
 * Carries one log record: a numeric code, source position, thread, tag, message and both a raw
 * timestamp and a Date. It has no setters, so an instance can't change after it is built. Builder
 * collects fields one by one, and build passes them to the constructor. Severity turns a LogLevel
 * into a letter with its own numeric code.
 */
package com.bugfender.sdk.model;

import com.bugfender.sdk.LogLevel;

import java.util.Date;

public class LogEntry {

    private int code;

    private int line;

    private long timestamp;

    private Date date;

    private String tag;

    private String message;

    private String thread;

    private String fileName;

    private String methodName;

    private String className;

    /**
     * All ten values are positional, and code, line, and timestamp are all numeric, so a swapped
     * argument still compiles; Builder.build keeps this order.
     */
    public LogEntry(int code, int line, long timestamp, Date date, String tag, String message, String thread, String fileName, String methodName, String className) {
        this.code = code;
        this.line = line;
        this.timestamp = timestamp;
        this.date = date;
        this.tag = tag;
        this.message = message;
        this.thread = thread;
        this.fileName = fileName;
        this.methodName = methodName;
        this.className = className;
    }

    public int getCode() {
        return code;
    }

    public int getLine() {
        return line;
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

    public String getFileName() {
        return fileName;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getClassName() {
        return className;
    }

    public enum Severity {
        T(0), I(0), D(0), W(1), E(2), F(2);
        private final int code;

        Severity(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Only Debug, Warning and Error have their own cases; any other LogLevel constant falls to
         * D. A null logLevel throws NullPointerException, because Java switches on an enum through
         * its ordinal.
         */
        public static Severity fromLogLevel(LogLevel logLevel) {
            switch (logLevel) {
                case Debug:
                    return D;
                case Warning:
                    return W;
                case Error:
                    return E;
                default:
                    return D;
            }
        }
    }

    /**
     * Fields never set keep Java defaults (0 or null) in the built entry, and build can be called
     * again to make further entries from the same values.
     */
    public static class Builder {

        private int code;

        private int line;

        private long timestamp;

        private Date date;

        private String tag;

        private String message;

        private String thread;

        private String fileName;

        private String methodName;

        private String className;

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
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

        public LogEntry build() {
            // The Date reference goes into the entry as is, so entries built from one Builder
            // share the same Date object.
            return new LogEntry(code, line, timestamp, date, tag, message, thread, fileName, methodName, className);
        }

        public Builder setLine(int line) {
            this.line = line;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setThread(String thread) {
            this.thread = thread;
            return this;
        }

        public Builder setFileName(String filename) {
            this.fileName = filename;
            return this;
        }

        public Builder setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public Builder setClassName(String className) {
            this.className = className;
            return this;
        }
    }
}
