/*
 * Reacts to a tap on its menu entry by closing the menu and passing the list it was built with,
 * together with SortType.Rate, to the static LocalStoreDetailedList.saveSortType.
 */
package app.base.shared.core.localstore;

import android.view.View;

import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.localstore.LocalStoreDetailedList;

import app.core.shared.common.widget.MenuBuilder;
import app.core.shared.common.widget.menu.MenuItem2;

/** The view menu's entry that sorts the store's lists by popularity. */
public class PopularSortListener implements MenuItem2.ClickListener {
    private final LocalStoreDetailedList list;
    private final MenuBuilder menu;

    public PopularSortListener(LocalStoreDetailedList list, MenuBuilder menu) {
        this.list = list;
        this.menu = menu;
    }

    @Override
    public void onClick(View view, MenuItem2 item, int position) {
        menu.dismiss();
        // IssueListAdapter.comparator orders Rate by descending rate, so 90 comes before 40, with
        // ties broken by name.
        LocalStoreDetailedList.saveSortType(list, NewspaperFilter.SortType.Rate);
    }
}
