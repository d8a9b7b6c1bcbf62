/*
 * FlowPopup's click listeners call these methods. Each one forwards to the listener set on the
 * helper, read at call time, so the helper must have a listener before the popup is used.
 */
package app.reader.android.core.smartflow.nativeflow;

import android.view.View;

import com.evsanor.pressreader.android.reader.model.article.Article;

import app.reader.android.core.search.SearchQuery;

/** Hands what the user does in a flow popup to the flow helper's listener. */
public class FlowPopupHandler {
    private final FlowHelper helper;

    public FlowPopupHandler(FlowHelper helper) {
        this.helper = helper;
    }

    public void onClosed(Article article) {
        // A popup without an article, such as a section menu, closes without telling the listener.
        if (article != null) {
            helper.listener.onArticleClosed(article);
        }
    }

    public void onOpenIssue(Article article) {
        helper.listener.onOpenIssue(article);
    }

    public void onMenu(Article article, View anchor) {
        helper.listener.onShowMenu(article, anchor);
    }

    public void onSearch(String text) {
        helper.listener.onSearch(new SearchQuery(text));
    }
}
