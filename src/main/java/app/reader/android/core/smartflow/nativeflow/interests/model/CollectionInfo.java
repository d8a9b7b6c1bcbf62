/*
 * Holds a collection's numeric id and its display title, both set once at construction.
 */
package app.reader.android.core.smartflow.nativeflow.interests.model;

/** An editors' collection of articles. */
public class CollectionInfo {
    public final long id;
    public final String title;

    public CollectionInfo(long id, String title) {
        this.id = id;
        this.title = title;
    }
}
