package app.reader.android.core.smartflow.nativeflow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

import app.reader.android.core.data.library.MyLibraryItem;
import app.reader.android.core.opinion.OpinionItem;
import app.reader.android.core.search.SearchQuery;
import app.reader.android.core.smartflow.FlowPopup;
import app.reader.android.core.smartflow.FlowPopupBuilder;
import app.reader.android.core.smartflow.FlowViewHolderHandler;
import app.reader.android.core.smartflow.model.Flow;

/**
 * The flow's popups and article actions: an article opened from a list shows in a popup; what
 * the popups and actions ask goes to the listener.
 */
public class FlowHelper {
    public final Context context;
    public Listener listener;
    public FlowPopup popup;
    public Service service;
    public MyLibraryItem myLibraryItem;
    public ArticleActions articleActions;

    public FlowHelper(Context context) {
        this.context = context;
    }

    public ArticleActions createArticleActions(Article article, FlowViewHolderHandler handler) {
        return new ArticleActions(this, article, handler);
    }

    /** Shows the article in a popup with its head (close, menu) and foot (its issue). */
    public void openArticle(Article article) {
        FlowPopupBuilder builder = new FlowPopupBuilder(ContextUtils.getActivity(context));
        builder.service = service;
        builder.holderHandler = FlowViewHolderHandler.create(service, null);
        builder.mode = listener.getMode();
        builder.handler = new FlowPopupHandler(this);
        popup = builder.build();
        popup.show(article, null, 0, 0, null, 0);
    }

    /** Shows the article's pictures, large, in a popup. */
    public void openGallery(Article article, int index, int offset, View imageView, boolean animate, boolean gallery) {
        FlowPopupBuilder builder = new FlowPopupBuilder(ContextUtils.getActivity(context));
        builder.service = service;
        builder.handler = new FlowPopupHandler(this);
        popup = builder.build();
        popup.getOptions().galleryMode = true;
        popup.setAnchor(imageView);
        popup.show(article, null, 0, 0, imageView, index);
    }

    public void release() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /** The flow shown in the activity a context belongs to (the first one found), or null. */
    public static NativeSmartFlow findFlow(Context context) {
        Activity activity = ContextUtils.getActivity(context);
        return activity == null ? null : findFlow(activity.getWindow().getDecorView());
    }

    private static NativeSmartFlow findFlow(View view) {
        if (view instanceof NativeSmartFlow) {
            return (NativeSmartFlow) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NativeSmartFlow flow = findFlow(((ViewGroup) view).getChildAt(i));
            if (flow != null) {
                return flow;
            }
        }
        return null;
    }

    /** What the flow does for its popups and article actions. */
    public interface Listener {
        Object getFeedSource();

        Flow.Mode getMode();

        void onSearch(SearchQuery query);

        void onOpenProfile(SearchQuery query);

        void onArticleClosed(Article article);

        void onOpenIssue(Article article);

        void onShowMenu(Article article, View anchor);

        void onCommentsChanged(String feed, int offset);

        void onOpenOpinion(OpinionItem opinion);
    }
}
