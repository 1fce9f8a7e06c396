/*
 * Base tracker whose operations do nothing: findEntry always returns the shared rootEntry and
 * getLinkId always returns unlinkedId, both carrying the Long.MIN_VALUE id.
 */
package app.links;

public class LinkTracker {
    private static final long NO_LINK_ID = Long.MIN_VALUE;
    static final LinkEntry rootEntry = new LinkEntry("", NO_LINK_ID);
    static final LinkId unlinkedId = new LinkId(NO_LINK_ID);

    // Only the shared root entry may be used to construct a tracker.
    protected LinkTracker(LinkEntry parentEntry) {
        // The test is by reference, so a new LinkEntry built with the same empty name and id is
        // still rejected.
        if (parentEntry != rootEntry) {
            throw new AssertionError("nope");
        }
    }

    protected void removeEntry(LinkEntry e) {
    }

    protected LinkEntry findEntry(String name, long id) {
        return rootEntry;
    }

    protected void addEntry(String name, LinkEntry entry) {
    }

    protected void setLinkId(LinkId id) {
    }

    protected LinkId getLinkId() {
        return unlinkedId;
    }

    protected void clearLink(String name) {
    }

    protected void reset() {
    }
}
