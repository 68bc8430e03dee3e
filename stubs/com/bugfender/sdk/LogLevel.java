// Stand-in for the Bugfender SDK's log level (com.bugfender.sdk.LogLevel): the levels LogEntry.Severity maps; not the vendor's code.
package com.bugfender.sdk;

public enum LogLevel {
    Debug, Warning, Error
}
