package app.shared.client.android.viewcontroller;

import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.smartflow.ArticleHtmlWebViewRoot;
import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.pressreader.android.viewcontroller.MyLibraryViewController;

/**
 * Hears My Library's search results (a tablet's smart flow over the library). When they show or
 * hide, edit mode ends and the bar is titled again (the results' title while they show); when the
 * user leaves the last of them, they close as back closes them and the search box rests again.
 */
public class SearchSmartFlowListener extends ArticleHtmlWebViewRoot.SmartFlowListener {
    private final MyLibraryViewController controller;
    private final SearchView searchView;

    public SearchSmartFlowListener(MyLibraryViewController controller, SearchView searchView) {
        this.controller = controller;
        this.searchView = searchView;
    }

    @Override
    public void onContentChanged() {
        controller.getBaseActivity().getSupportActionBar().setTitle(controller.getActivity().getTitle());
        controller.switchEditMode(false);
    }

    @Override
    public void onClosed() {
        controller.handleBack();
        searchView.refresh();
    }

    @Override
    public void onArticleChanged(Article article) {
    }
}
