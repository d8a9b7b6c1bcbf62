/*
 * A decorator over FlowViewCallback: each of its 21 methods passes the same arguments unchanged to
 * the wrapped callback. A subclass overrides only the events it wants to intercept and can still
 * reach the default handling through callback or super. It keeps no state besides the wrapped
 * callback, and it never filters, reorders or defers a call.
 */
package app.modules.shared.core.reading.flow.callbacks;

import android.view.View;

import com.evsanor.pressreader.android.mylibrary.NewspaperInfo;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;
import com.evsanor.pressreader.android.reading.nativeflow.model.Collection;

import java.util.List;

import app.reader.android.core.data.model.ArticleButton;
import app.reader.android.core.opinion.OpinionItem;
import app.reader.android.core.smartflow.nativeflow.callbacks.FlowViewCallback;
import app.reader.android.core.smartflow.nativeflow.model.ArticleShareDetails;
import app.reader.android.core.smartflow.nativeflow.model.FeedBlock;
import app.reader.android.core.smartflow.nativeflow.model.FeedSectionBlock;

/** Passes every call on to another callback; subclasses change the ones they need. */
public abstract class FlowCallbackWrapper implements FlowViewCallback {
    /**
     * The delegate that every call not overridden reaches. It is set once; if it is null, every
     * forwarding method throws NullPointerException.
     */
    protected final FlowViewCallback callback;

    /**
     * Subclasses pass in the callback they decorate. That callback may itself be another wrapper,
     * so wrappers can be chained and each layer handles only its own overrides.
     */
    protected FlowCallbackWrapper(FlowViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Each method below forwards its arguments as received, with no checks or changes. A subclass
     * that overrides one and also wants the inner behaviour must call callback itself.
     */
    @Override public void onOpenSubscriptions() { callback.onOpenSubscriptions(); }
    @Override public void onShowSimilar(Article article) { callback.onShowSimilar(article); }
    @Override public void onArticleGalleryClicked(Article article, View imageView) { callback.onArticleGalleryClicked(article, imageView); }
    @Override public void onOpenProfile(String userId) { callback.onOpenProfile(userId); }
    @Override public void onArticleButtonClicked(Article article, ArticleButton button) { callback.onArticleButtonClicked(article, button); }
    @Override public void onShareArticle(Article article, ArticleShareDetails details) { callback.onShareArticle(article, details); }
    @Override public void onArticleImageClicked(Article article, View imageView) { callback.onArticleImageClicked(article, imageView); }
    @Override public void onShowSectionMenu(FeedSectionBlock block, View anchor) { callback.onShowSectionMenu(block, anchor); }
    @Override public void onOpenOpinion(OpinionItem opinion) { callback.onOpenOpinion(opinion); }
    @Override public void onOpenBookmarks(String url, List<Collection> folders, Collection selectedFolder) { callback.onOpenBookmarks(url, folders, selectedFolder); }
    @Override public void onPickImage() { callback.onPickImage(); }
    @Override public void onCreateOpinion() { callback.onCreateOpinion(); }
    @Override public void onBack() { callback.onBack(); }
    /**
     * This call is forwarded like the user events, so a wrapper that does not override it still
     * lets the inner callback hear which article a FlowBlockListView reports as last displayed.
     */
    @Override public void setLastArticleDisplayed(FlowBlockListView view, Article article) { callback.setLastArticleDisplayed(view, article); }
    @Override public void onOpenArticle(Article article) { callback.onOpenArticle(article); }
    @Override public void onOpenComments(Article article, String blockId) { callback.onOpenComments(article, blockId); }
    @Override public void onOpenNewspaper(NewspaperInfo info, boolean openArticle) { callback.onOpenNewspaper(info, openArticle); }
    @Override public void onTakePhoto() { callback.onTakePhoto(); }
    @Override public void onVisibilityChanged(boolean visible) { callback.onVisibilityChanged(visible); }
    @Override public void onOpenPublication(String cid) { callback.onOpenPublication(cid); }
    @Override public void onBlockClicked(FeedBlock block) { callback.onBlockClicked(block); }
}
