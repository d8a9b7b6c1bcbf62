/*
 * Declares the requests a flow screen sends up to the flow that shows it. They cover opening
 * articles, comments, newspapers, publications, profiles, opinions and bookmarks, and showing
 * galleries, menus and similar articles. Others pick or take photos and report visibility, back
 * presses and the last article shown. Nothing here has behavior of its own; each implementation
 * decides how to act.
 */
package app.reader.android.core.smartflow.nativeflow.callbacks;

import android.view.View;

import com.evsanor.pressreader.android.mylibrary.NewspaperInfo;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;
import com.evsanor.pressreader.android.reading.nativeflow.model.Collection;

import java.util.List;

import app.reader.android.core.data.model.ArticleButton;
import app.reader.android.core.opinion.OpinionItem;
import app.reader.android.core.smartflow.nativeflow.model.ArticleShareDetails;
import app.reader.android.core.smartflow.nativeflow.model.FeedBlock;
import app.reader.android.core.smartflow.nativeflow.model.FeedSectionBlock;

/** What a flow screen asks of the flow that shows it. */
public interface FlowViewCallback {
    void onOpenSubscriptions();

    void onShowSimilar(Article article);

    void onArticleGalleryClicked(Article article, View imageView);

    void onOpenProfile(String userId);

    void onArticleButtonClicked(Article article, ArticleButton button);

    void onShareArticle(Article article, ArticleShareDetails details);

    void onArticleImageClicked(Article article, View imageView);

    /**
     * The block carries the title and topics that FlowPopup lists in section mode.
     */
    void onShowSectionMenu(FeedSectionBlock block, View anchor);

    void onOpenOpinion(OpinionItem opinion);

    void onOpenBookmarks(String url, List<Collection> folders, Collection selectedFolder);

    void onPickImage();

    void onCreateOpinion();

    void onBack();

    void setLastArticleDisplayed(FlowBlockListView view, Article article);

    void onOpenArticle(Article article);

    void onOpenComments(Article article, String blockId);

    /**
     * openArticle is the same flag as NewspaperOpener.Request's, which says whether to open the
     * issue at its article.
     */
    void onOpenNewspaper(NewspaperInfo info, boolean openArticle);

    void onTakePhoto();

    void onVisibilityChanged(boolean visible);

    void onOpenPublication(String cid);

    void onBlockClicked(FeedBlock block);
}
