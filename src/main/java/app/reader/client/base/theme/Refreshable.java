/*
 * A single refresh() callback for implementers to act on when called.
 */
package app.reader.client.base.theme;

public interface Refreshable {
    void refresh();
}
