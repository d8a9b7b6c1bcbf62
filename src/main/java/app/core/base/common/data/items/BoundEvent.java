package app.core.base.common.data.items;

import app.reader.client.base.imaging.ImageBitmapTarget;

/**
 * A library tile was bound to an item.
 */
public class BoundEvent {

    public final ImageBitmapTarget view;
    public final LibraryItem item;

    public BoundEvent(ImageBitmapTarget view, LibraryItem item) {
        this.view = view;
        this.item = item;
    }
}
