package app.shared.client.android.viewcontroller;

import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.smartflow.ArticleHtmlWebViewRoot;
import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.pressreader.android.viewcontroller.MyLibraryViewController;

import app.core.shared.common.res.IdResources;
import app.reader.client.core.articles.ArticleView;

/**
 * Hears My Library's search results (a tablet's HTML article view over the library). When they
 * show or hide, edit mode ends and the bar is titled again (the results' title while they show);
 * when the user goes back from the first of them, they fade out and the search box rests again.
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
        ((ArticleView) controller.getView().findViewById(IdResources.articleViewHTMLRoot)).dismissArticle();
        searchView.refresh();
    }

    @Override
    public void onArticleChanged(Article article) {
    }
}
