// Stand-in for the Bugfender SDK's log reader: a thread that reads the lines of the stream it is given (e.g. logcat's
// output), once it has a listener, and hands each to its listeners until stopReading() or the end of the stream; not
// the vendor's code.
package com.bugfender.sdk.transport.collector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogReader extends Thread {

    public interface LineListener {
        void onLine(String line);
    }

    private final InputStream stream;

    private final BufferedReader reader;

    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();

    private volatile boolean reading = true;

    public LogReader(InputStream stream) {
        super("LogReader");
        setDaemon(true);
        this.stream = stream;
        reader = new BufferedReader(new InputStreamReader(stream));
    }

    public void addListener(LineListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            listeners.notifyAll();
        }
    }

    @Override
    public void run() {
        try {
            synchronized (listeners) {
                while (reading && listeners.isEmpty()) {
                    listeners.wait();
                }
            }
            String line;
            while (reading && (line = reader.readLine()) != null) {
                for (LineListener listener : listeners) {
                    listener.onLine(line);
                }
            }
        } catch (IOException | InterruptedException e) {
            // stream closed or broken, or stopped before a listener came: stop reading
        } finally {
            close();
        }
    }

    public void stopReading() {
        reading = false;
        interrupt();
        close();
    }

    // closes the stream itself: the reader's own lock is held by a blocked readLine()
    private void close() {
        try {
            stream.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
