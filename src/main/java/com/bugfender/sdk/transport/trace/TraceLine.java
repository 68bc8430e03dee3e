package com.bugfender.sdk.transport.trace;

import com.bugfender.sdk.transport.exception.TraceException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceLine {

    private final Priority priority;

    private final String tag;

    private final String message;

    public TraceLine(Priority priority, String tag, String message) {
        this.priority = priority;
        this.tag = tag;
        this.message = message;
    }

    private static final Pattern PATTERN = Pattern.compile("(.)/(.*?)\\([\\d\\s]+\\):\\s(.*)");

    /**
     * The format of log is PRIORITY/TAG(PID): MESSAGE
     * where:
     *  PRIORITY is a single char from the Priority
     *  PID is a process ID integer
     *  TAG the tag of the message
     *  MESSAGE the message itself
     *
     *
     * Example: D/AndroidRuntime(22359): >>>>>> START com.android.internal os.RuntimeInit uid 10040
     *
     * @param logline A line extracted by running logcat
     * @return the parsed trace line
     * @throws TraceException if the line does not match the format
     */
    public static TraceLine parse(String logline) {
        Matcher matcher = PATTERN.matcher(logline);
        if (!matcher.find()) {
            throw new TraceException("The trace is not valid");
        }
        if (matcher.groupCount() < 3) {
            throw new TraceException("The trace is not valid");
        }

        String priorityStr = matcher.group(1);
        String tag = matcher.group(2);
        String message = matcher.group(3);

        return new TraceLine(Priority.fromCode(priorityStr.charAt(0)), tag, message);
    }

    public Priority getPriority() {
        return priority;
    }

    public String getMessage() {
        return message;
    }

    public String getTag() {
        return tag;
    }
}
