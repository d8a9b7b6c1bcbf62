package app.core.base.common.data.items;

import java.util.Date;

import app.reader.client.base.library.MyLibraryGroupItem;
import common.app.core.base.data.thumbnails.IssueBinding;

/**
 * Binds a library group to its tile, with the date the tile shows.
 */
public class LibraryItem extends IssueBinding {

    public final MyLibraryGroupItem group;
    public Date date;

    public LibraryItem(MyLibraryGroupItem group) {
        super(group.newspaper);
        this.group = group;
    }
}
