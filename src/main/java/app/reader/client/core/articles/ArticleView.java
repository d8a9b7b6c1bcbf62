/*
 * Declares how a host drives the HTML article view: setting it up with a Flow.Mode, an underlying
 * ViewGroup and an ArticleSource, and opening an article, a search entry, an opinion or a profile.
 * It also covers going back and dismissing the view, and passing on activity results, timers and
 * release. The host can read the shown Article, the ImageServer and the mode.
 */
package app.reader.client.core.articles;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.PdfDocumentController;
import com.evsanor.pressreader.android.reading.smartflow.ArticleHtmlWebViewRoot;

import java.util.List;

import app.reader.android.core.opinion.OpinionItem;
import app.reader.android.core.smartflow.model.Flow;
import app.reader.client.core.data.articles.ArticleEntry;
import app.reader.client.core.images.server.ImageServer;
import app.reader.client.core.search.HistoryEntry;
import io.reactivex.Completable;

/** The HTML article view, as its host drives it. */
public interface ArticleView {
    void setup(Flow.Mode mode, ViewGroup underlyingView, ArticleSource source);

    Article getArticle();

    ImageServer getImageServer();

    Flow.Mode getMode();

    void showArticle(Article article);

    void showSearch(HistoryEntry entry);

    void showOpinion(OpinionItem opinion);

    void openProfile(String profileId);

    void openProfile(String profileId, String profileName);

    void showIssueMenu(Article article, View anchor);

    /**
     * Returns a Completable, so the caller learns when the entries have been loaded or that
     * loading failed.
     */
    Completable loadArticles(List<ArticleEntry> entries);

    void updateActiveControl();

    void handleCommand(String command);

    void hideAllDialogs();

    void setContentShown(boolean shown);

    void setPdfController(PdfDocumentController pdfController);

    void setListener(ArticleHtmlWebViewRoot.SmartFlowListener listener);

    void setMyLibraryClickFinish(boolean finish);

    void resumeTimers();

    boolean canGoBack();

    void goBack();

    void dismissArticle();

    void dismissArticle(boolean animated);

    /**
     * The two shorter dismissArticle overloads leave these flags for the implementation to choose.
     */
    void dismissArticle(boolean animated, boolean dialog);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();

    /** The view is a view: its visibility. */
    int getVisibility();

    void setVisibility(int visibility);
}
