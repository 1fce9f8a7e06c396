/*
 * A holder that cannot be instantiated, whose one static method forwards to PerfMark.
 */
package app.links;

import io.perfmark.PerfMark;

/**
 * Ends the current trace task; hands on to PerfMark, whose tracer this package follows.
 */
final class ChannelFilter {
    private ChannelFilter() {
    }

    static void end() {
        PerfMark.stopTask();
    }
}
