package app.core.base.common.library;

import app.core.base.common.data.items.LibraryItem;

/**
 * A library tile, bound by the library's list.
 */
public interface MyLibraryGroupHolder {
    void bind(int imageWidth, int imageHeight, LibraryItem data, ViewOptions options, BindParams bindParams);
}
