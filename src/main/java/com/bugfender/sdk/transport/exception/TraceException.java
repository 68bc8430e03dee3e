/*
 * Defines an unchecked exception carrying a message; TraceCollector catches it for each
 * unparseable line.
 */
package com.bugfender.sdk.transport.exception;

public class TraceException extends RuntimeException {

    public TraceException(String message) {
        super(message);
    }
}
