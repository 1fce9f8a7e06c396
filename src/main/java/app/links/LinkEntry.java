/*
 * Holds an immutable name and long id; only code in app.links can create one.
 */
package app.links;

public final class LinkEntry {
    final String name;
    final long id;

    LinkEntry(String name, long id) {
        this.name = name;
        this.id = id;
    }
}
