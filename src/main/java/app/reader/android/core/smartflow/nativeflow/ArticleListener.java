/*
 * Turns each request from an article's details view into a call on the flow it was built with. A
 * page preview opens the issue, comments open comments, translation opens the article menu, and
 * text options show a font size dialog. Listen does not touch the flow: it posts a radio
 * navigation event on the app-wide event bus.
 */
package app.reader.android.core.smartflow.nativeflow;

import android.view.View;

import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.util.EventBus;

import app.modules.shared.core.reading.flow.dialogs.FontSizeDialog;
import app.modules.shared.core.services.events.NavigationEvent;

/** What an article page of the flow asks, done by the flow. */
public class ArticleListener implements ArticleDetailsView.Listener {
    private final NativeSmartFlow flow;

    public ArticleListener(NativeSmartFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onPagePreviewClick(Article article) {
        flow.openIssue(article);
    }

    @Override
    public void onListen(Article article) {
        EventBus.instance.subject.onNext(new NavigationEvent(NavigationEvent.Target.Radio, article));
    }

    @Override
    public void onShowComments(Article article) {
        flow.openComments(article);
    }

    @Override
    public void onTranslate(Article article) {
        // Translation has no screen of its own here; the article menu is shown with no anchor.
        flow.showArticleMenu(article, null);
    }

    @Override
    public void onShowTextOptions(Article article, int x, int y, View anchor, boolean fromMenu) {
        new FontSizeDialog(flow.getContext()).show();
    }
}
