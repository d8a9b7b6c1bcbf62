package app.base.shared.core.localstore;

import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;

/** The host of a store list: opens a filter picked in the panel, and a page picked in the bar. */
public interface ListCallback {
    void onFilterSelected(NewspaperFilter filter);

    void onTagSelected(int position);
}
