/*
 * Sets the contract between a reading flow's host and the view it drives: init gives the mode,
 * parent and opening arguments. After that the host forwards navigation requests (articles,
 * search, profiles, opinions, comments, sharing), item updates and its own lifecycle through these
 * methods. Only the calls are declared here; what they do is up to each implementation.
 */
package app.reader.android.core.smartflow;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.PdfDocumentController;
import com.evsanor.pressreader.android.reading.smartflow.ArticleHtmlWebViewRoot;

import java.util.List;

import app.modules.shared.core.reading.flow.items.FlowItem;
import app.reader.android.core.opinion.OpinionItem;
import app.reader.android.core.search.SearchQuery;
import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.model.ArticleShareDetails;
import app.reader.client.core.images.server.ImageServer;
import io.reactivex.Completable;

/** A view that shows a reading flow, as its host drives it. */
public interface SmartFlowView {
    /**
     * args carries the issue for SmartFlow mode or the feed id for TopNews mode.
     */
    void init(Flow.Mode mode, ViewGroup parent, SmartFlowArgs args);

    void setListener(ArticleHtmlWebViewRoot.SmartFlowListener listener);

    void setMyLibraryClickFinish(boolean finish);

    void setPdfController(PdfDocumentController controller);

    ImageServer getImageServer();

    Flow.Mode getMode();

    Article getArticle();

    void showArticle(Article article);

    void showArticleMenu(Article article, View anchor);

    void search(SearchQuery query);

    void openProfile(String userId);

    void openProfileFromQuery(SearchQuery query);

    void showProfile(String userId, String domainId);

    void showOpinion(OpinionItem opinion);

    void openComments(Article article);

    void shareArticle(Article article, ArticleShareDetails details);

    void refreshFeed(String feed);

    void resetIssuePosition(boolean saveVisibility);

    /**
     * The result is a Completable, so the caller gets completion or an error rather than a value.
     */
    Completable onItemsUpdated(List<FlowItem> items);

    void updateTracking(boolean refresh);

    boolean canGoBack();

    void goBack();

    void close();

    void hide(boolean animated, boolean dialog);

    void release();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The three host calls below carry the host's lifecycle to the view.
     */
    void onHostPause();

    void onHostResume();

    void onHostDestroy();
}
