package app.base.shared.core.localstore;

import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;

/** What a store list shows (its filter) and where it stands (its first visible position). */
public class ListState implements Cloneable {
    public NewspaperFilter filter;
    public int firstVisiblePosition;

    public ListState(NewspaperFilter filter) {
        this.filter = filter;
    }

    /** A copy with a copy of the filter. */
    @Override
    public ListState clone() {
        try {
            ListState state = (ListState) super.clone();
            state.filter = filter.clone();
            return state;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
