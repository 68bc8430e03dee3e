/*
 * Turns lines from a LogReader into Logger calls. start launches the reader thread if it has not
 * run yet, then registers a listener. The listener parses each line into a TraceLine, then
 * dispatch maps the line's priority to the matching Logger method. Lines that fail to parse are
 * dropped one at a time, so one bad line doesn't stop later ones. stop asks the reader to stop
 * reading.
 */
package com.bugfender.sdk.transport.collector;

import com.bugfender.sdk.internal.core.Logger;
import com.bugfender.sdk.transport.exception.TraceException;
import com.bugfender.sdk.transport.trace.TraceLine;

public class TraceCollector implements LogCollector {

    private final LogReader reader;

    private final Logger logger;

    public TraceCollector(LogReader reader, Logger logger) {
        this.reader = reader;
        this.logger = logger;
    }

    private void dispatch(TraceLine traceLine) {
        // skip traces whose tag carries the "BF/" prefix
        if (traceLine.getTag().startsWith("BF/")) {
            return;
        }
        // ASSERT and DEBUG both go to logger.debug; a priority not listed here is dropped with no
        // call.
        switch (traceLine.getPriority()) {
            case VERBOSE: {
                logger.verbose(traceLine.getTag(), traceLine.getMessage());
                break;
            }
            case ASSERT:
            case DEBUG:
                logger.debug(traceLine.getTag(), traceLine.getMessage());
                break;
            case INFO:
                logger.info(traceLine.getTag(), traceLine.getMessage());
                break;
            case WARNING:
                logger.warning(traceLine.getTag(), traceLine.getMessage());
                break;
            case ERROR:
                logger.error(traceLine.getTag(), traceLine.getMessage());
                break;
            case WTF:
                logger.wtf(traceLine.getTag(), traceLine.getMessage());
                break;
        }
    }

    @Override
    public void start() {
        // Thread.start throws IllegalThreadStateException when called a second time, so the reader
        // is started only while it is still NEW. A thread that has already run or finished is not
        // started again.
        if (reader.getState() == Thread.State.NEW) {
            reader.start();
        }
        reader.addListener(new LogReader.LineListener() {
            @Override
            public void onLine(String line) {
                try {
                    TraceLine traceLine = TraceLine.parse(line);
                    dispatch(traceLine);
                } catch (TraceException e) {
                    // nothing to do. Ignore error
                }
            }
        });
    }

    @Override
    public void stop() {
        reader.stopReading();
    }
}
