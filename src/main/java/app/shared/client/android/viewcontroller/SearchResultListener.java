package app.shared.client.android.viewcontroller;

import com.evsanor.pressreader.android.viewcontroller.MyLibraryViewController;

import app.reader.client.core.search.HistoryEntry;
import app.reader.client.core.search.SearchController;

/**
 * My Library's answer to an entry picked from the search box's history: it keeps no history of its
 * own, so the entry is left to the box (false).
 */
public class SearchResultListener implements SearchController.Listener {

    public SearchResultListener(MyLibraryViewController controller) {
    }

    @Override
    public boolean onEntrySelected(HistoryEntry entry) {
        return false;
    }
}
