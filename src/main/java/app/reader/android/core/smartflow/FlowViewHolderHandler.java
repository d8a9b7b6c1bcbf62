/*
 * Pairs a service with an article listener, so that article views bound for a popup or action use
 * that service and get the listener's callbacks. Instances come only from create, since the
 * constructor is private.
 */
package app.reader.android.core.smartflow;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.ArticleListener;

/** Binds the article views of the flow's popups and actions for a service. */
public class FlowViewHolderHandler {
    public final Service service;
    public final ArticleListener articleListener;

    private FlowViewHolderHandler(Service service, ArticleListener articleListener) {
        this.service = service;
        this.articleListener = articleListener;
    }

    public static FlowViewHolderHandler create(Service service, ArticleListener articleListener) {
        return new FlowViewHolderHandler(service, articleListener);
    }

    public void bindArticle(ArticleDetailsView view, Article article, Flow.Mode mode) {
        // The three nulls match FlowPopup's direct bind, so the only difference from it is the
        // article listener.
        view.bind(article, service, mode, null, articleListener, null);
    }
}
