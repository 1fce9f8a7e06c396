/*
 * Single shared Closeable whose close calls ChannelFilter.end(), suited to try-with-resources;
 * every close call repeats that call.
 */
package app.links;

import java.io.Closeable;

public final class TrackerCloser implements Closeable, AutoCloseable {
    static final TrackerCloser instance = new TrackerCloser();

    private TrackerCloser() {
    }

    @Override // java.lang.AutoCloseable
    public void close() {
        ChannelFilter.end();
    }
}
