// Stand-in for the Bugfender SDK's logcat priority: the letters logcat prints (V D I W E A F), as TraceLine parses
// them; not the vendor's code.
package com.bugfender.sdk.transport.trace;

import com.bugfender.sdk.transport.exception.TraceException;

public enum Priority {
    VERBOSE('V'), DEBUG('D'), INFO('I'), WARNING('W'), ERROR('E'), ASSERT('A'), WTF('F');

    private final char code;

    Priority(char code) {
        this.code = code;
    }

    public static Priority fromCode(char code) {
        for (Priority priority : values()) {
            if (priority.code == code) {
                return priority;
            }
        }
        throw new TraceException("Unknown priority " + code);
    }
}
