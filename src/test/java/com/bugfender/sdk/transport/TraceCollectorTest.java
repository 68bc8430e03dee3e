/*
 * Checks that a TraceCollector fed logcat text through a LogReader on a pipe calls the matching
 * Logger method once per valid line, in input order. RecordingLogger turns each call into a
 * string, so the whole sequence is compared in one assertion. A line whose tag begins with BF/,
 * logcat's section banner and a line with an unknown priority letter are expected to produce no
 * call.
 */
package com.bugfender.sdk.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bugfender.sdk.internal.core.Logger;
import com.bugfender.sdk.transport.collector.LogReader;
import com.bugfender.sdk.transport.collector.TraceCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TraceCollectorTest {

    /** Records each call as "method tag: message". */
    static class RecordingLogger implements Logger {
        final List<String> calls = new ArrayList<>();

        /**
         * Synchronized because calls are added from the reader's thread, while the test thread
         * reads the list after joining it.
         */
        private synchronized void add(String method, String tag, String message) {
            calls.add(method + " " + tag + ": " + message);
        }

        @Override public void verbose(String tag, String message) { add("verbose", tag, message); }
        @Override public void debug(String tag, String message) { add("debug", tag, message); }
        @Override public void info(String tag, String message) { add("info", tag, message); }
        @Override public void warning(String tag, String message) { add("warning", tag, message); }
        @Override public void error(String tag, String message) { add("error", tag, message); }
        @Override public void wtf(String tag, String message) { add("wtf", tag, message); }
    }

    @Test
    public void dispatchesEachLineByPrioritySkippingBugfenderTagsAndInvalidLines() throws Exception {
        PipedOutputStream logcat = new PipedOutputStream();
        LogReader reader = new LogReader(new PipedInputStream(logcat));
        RecordingLogger logger = new RecordingLogger();
        TraceCollector collector = new TraceCollector(reader, logger);
        collector.start();

        // Seven valid lines, one for each priority letter, then three that must be dropped: a BF/
        // tag, the banner line and the letter Z.
        String lines = "V/Ecg(1): v\nD/Ecg(1): d\nI/Ecg(1): i\nW/Ecg(1): w\nE/Ecg(1): e\nA/Ecg(1): a\nF/Ecg(1): f\n"
                + "E/BF/Sync(1): skipped\n--------- beginning of main\nZ/Ecg(1): skipped\n";
        logcat.write(lines.getBytes(StandardCharsets.UTF_8));
        logcat.close();
        // The wait is bounded at 10 seconds. The isAlive check below then fails the test, instead
        // of letting it hang, if the reader never sees end of stream.
        reader.join(10000);

        assertFalse(reader.isAlive());
        // A is expected to map to debug and F to wtf, and the calls must keep the input order.
        assertEquals(Arrays.asList("verbose Ecg: v", "debug Ecg: d", "info Ecg: i", "warning Ecg: w", "error Ecg: e",
                "debug Ecg: a", "wtf Ecg: f"), logger.calls);
    }
}
