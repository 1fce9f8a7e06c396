/*
 * Wraps one immutable long link id, constructible only from within app.links.
 */
package app.links;

public final class LinkId {
    final long value;

    LinkId(long value) {
        this.value = value;
    }
}
