/*
 * Shows one dialog over the flow whose body Options picks: a topic list for a section block, an
 * article's picture in gallery mode, or otherwise a full article view. FlowPopupBuilder supplies
 * the activity, service, optional holder handler, mode and the FlowPopupHandler that gets every
 * user action; the popup itself only inflates, wires clicks and dismisses. Options must be set
 * between build and show, since show reads them once. onActivityResult rebinds the article view
 * while the dialog is still up.
 */
package app.reader.android.core.smartflow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.nativeflow.SimpleArticleView;

import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.FlowPopupHandler;
import app.reader.android.core.smartflow.nativeflow.layout.ArticleMediaController;
import app.reader.android.core.smartflow.nativeflow.model.FeedSectionBlock;

/**
 * A popup over the flow: an article with its head (title, menu, close) and foot (its issue), a
 * section's menu of topics, or an article's pictures.
 */
public class FlowPopup {
    private final Activity activity;
    private final Service service;
    private final FlowViewHolderHandler holderHandler;
    private final Flow.Mode mode;
    private final FlowPopupHandler handler;
    /**
     * Options are read only inside show, so a change made after show does not reach the dialog
     * already on screen.
     */
    private final Options options = new Options();
    private View anchor;
    public Dialog dialog;
    public Article article;
    private SimpleArticleView articleView;

    FlowPopup(FlowPopupBuilder builder) {
        activity = builder.activity;
        service = builder.service;
        holderHandler = builder.holderHandler;
        mode = builder.mode;
        handler = builder.handler;
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public Options getOptions() {
        return options;
    }

    /** Shows the article, or with sectionMode the block's topics; x, y and the view place nothing here. */
    public void show(Article article, FeedSectionBlock block, int x, int y, View view, int index) {
        this.article = article;
        View root = LayoutInflater.from(activity).inflate(R.layout.flow_popup, null);
        ((TextView) root.findViewById(R.id.title)).setText(article != null ? article.title : block.title);
        root.findViewById(R.id.popup_header).setVisibility(options.showHeader ? View.VISIBLE : View.GONE);
        // The issue footer needs an article to open, so it is hidden whenever article is null,
        // even if showFooter is true.
        root.findViewById(R.id.popup_footer).setVisibility(options.showFooter && article != null ? View.VISIBLE : View.GONE);
        // Close dismisses first, then reports; the handler ignores a null article, so closing a
        // section popup reports nothing.
        root.findViewById(R.id.popup_close).setOnClickListener(v -> {
            dismiss();
            handler.onClosed(article);
        });
        root.findViewById(R.id.popup_menu).setOnClickListener(v -> handler.onMenu(article, v));
        root.findViewById(R.id.popup_issue).setOnClickListener(v -> {
            dismiss();
            handler.onOpenIssue(article);
        });
        ViewGroup content = root.findViewById(R.id.popup_content);
        // Section mode wins over gallery mode if both flags are set, and the article view is built
        // only when neither is.
        if (options.sectionMode) {
            ListView topics = new ListView(activity);
            topics.setAdapter(new ArrayAdapter<>(activity, R.layout.menu_item, block.topics));
            topics.setOnItemClickListener((parent, item, position, id) -> {
                dismiss();
                // Picking a topic closes the popup and starts a search with that topic's text as a
                // new query.
                handler.onSearch(block.topics.get(position));
            });
            content.addView(topics);
        } else if (options.galleryMode) {
            new ArticleMediaController(content).bind(article);
        } else {
            // articleView stays null in section and gallery modes, which makes onActivityResult
            // skip rebinding there.
            articleView = new SimpleArticleView(activity, null);
            content.addView(articleView);
            bindArticle();
        }
        dialog = new Dialog(activity);
        dialog.setContentView(root);
        dialog.show();
    }

    private void bindArticle() {
        // With a holder handler the article is bound through it, which passes its article
        // listener; otherwise the popup binds directly with no listener.
        if (holderHandler != null) {
            holderHandler.bindArticle(articleView, article, mode);
        } else {
            articleView.bind(article, service, mode, null, null, null);
        }
    }

    /** A screen started from the popup ended well: the article is shown again, as it now is. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebinding needs an OK result, an article view and a dialog still showing, so a dismissed
        // popup ignores results.
        if (resultCode == Activity.RESULT_OK && articleView != null && dialog != null && dialog.isShowing()) {
            bindArticle();
        }
    }

    public void dismiss() {
        // Before show there is no dialog, so dismiss does nothing then.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** What the popup shows. */
    public static class Options {
        public boolean showHeader = true;
        public boolean showFooter = true;
        public boolean sectionMode;
        public boolean galleryMode;
    }
}
