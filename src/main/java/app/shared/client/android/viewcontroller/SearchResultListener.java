package app.shared.client.android.viewcontroller;

import com.evsanor.pressreader.android.viewcontroller.MyLibraryViewController;

import app.core.shared.common.res.IdResources;
import app.reader.client.core.articles.ArticleView;
import app.reader.client.core.search.HistoryEntry;
import app.reader.client.core.search.SearchController;

/** My Library's answer to a search from its box: the HTML article view over the library shows its results. */
public class SearchResultListener implements SearchController.Listener {
    private final MyLibraryViewController controller;

    public SearchResultListener(MyLibraryViewController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onEntrySelected(HistoryEntry entry) {
        ArticleView view = controller.getView().findViewById(IdResources.articleViewHTMLRoot);
        view.showSearch(entry);
        return true;
    }
}
