/*
 * Runs a TraceCollector by hand: a Logger that prints every call, a LogReader reading one end of a
 * pipe, and three logcat-style lines written into the other end. Closing the writing end, then
 * joining the reader, lets main wait for the reader thread to finish. The third line's tag begins
 * with BF/, which TraceCollectorTest expects the collector to skip.
 */
package com.bugfender.sdk;

import com.bugfender.sdk.internal.core.Logger;
import com.bugfender.sdk.transport.collector.LogReader;
import com.bugfender.sdk.transport.collector.TraceCollector;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/** Bugfender example: a TraceCollector over a LogReader fed three logcat lines, with a Logger that prints them. */
public class TraceCollectorExample {

    public static void main(String[] args) throws Exception {
        // Each level method prints its level name before the tag and message, so the output shows
        // which method the collector chose for a line.
        Logger printer = new Logger() {
            public void verbose(String tag, String message) { System.out.println("verbose " + tag + ": " + message); }
            public void debug(String tag, String message) { System.out.println("debug " + tag + ": " + message); }
            public void info(String tag, String message) { System.out.println("info " + tag + ": " + message); }
            public void warning(String tag, String message) { System.out.println("warning " + tag + ": " + message); }
            public void error(String tag, String message) { System.out.println("error " + tag + ": " + message); }
            public void wtf(String tag, String message) { System.out.println("wtf " + tag + ": " + message); }
        };
        PipedOutputStream logcat = new PipedOutputStream();
        LogReader reader = new LogReader(new PipedInputStream(logcat));
        TraceCollector collector = new TraceCollector(reader, printer);
        // The collector starts before any bytes are written. The text is well under the pipe's
        // default 1024-byte buffer, so the write below does not block waiting for the reader.
        collector.start();
        logcat.write(("D/MainActivity(4242): ECG recording started\n"
                + "W/BluetoothGatt(4242): onClientConnectionState() - status=133\n"
                + "E/BF/Sync(4242): not collected: Bugfender's own tag\n").getBytes("UTF-8"));
        // Closing the writer makes the piped input report end of stream once it is drained, so the
        // reader sees exactly these three lines before the join.
        logcat.close();
        reader.join();
    }
}
