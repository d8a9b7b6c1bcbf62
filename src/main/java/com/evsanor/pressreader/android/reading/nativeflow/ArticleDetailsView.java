/*
 * Renders one article and keeps it current on screen. bind sets the article, marks it read, and
 * fills the title, author, paragraphs, media and comments. showText rebuilds the text at the
 * user's scale on bind, on reattach after a scale change, and on each scale event.
 * applyTranslation replaces the text with a translated copy fetched from the server; it reads the
 * bound article, so bind must run first. The four composites hold separate lifetimes, so clearing
 * one does not cancel the others. Scrolling the text slides the top toolbar and hides or shows the
 * bottom one.
 */
package com.evsanor.pressreader.android.reading.nativeflow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.PdfDocumentController;
import com.evsanor.pressreader.android.reading.nativeflow.comments.CommentsSection;
import com.evsanor.pressreader.android.util.EventBus;

import java.io.IOException;
import java.util.List;

import app.client.android.shared.core.logging.Logger;
import app.modules.shared.core.reading.flow.TranslationTarget;
import app.modules.shared.core.services.analytics.sessions.TrackingSession;
import app.modules.shared.core.services.analytics.sessions.reports.ScreenSource;
import app.reader.android.core.data.ArticleVideoPlayer;
import app.reader.android.core.data.translation.model.TranslationLanguage;
import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.ArticleListener;
import app.reader.android.core.smartflow.nativeflow.layout.ArticleMediaController;
import app.reader.android.core.smartflow.nativeflow.layout.FlowLayoutEvents;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * One article: title, author, text at the user's text size, its media and its comments; it can
 * show the article translated. Pages of ArticlesView are these.
 */
public class ArticleDetailsView extends FrameLayout implements TranslationTarget {
    public Article article;
    public Service articleService;
    public Flow.Mode flowMode;
    public PdfDocumentController pdfController;
    public ArticleListener articleListener;
    public TranslationLanguage translation;
    public Listener listener;
    public final TrackingSession trackingSession = new TrackingSession(new ScreenSource("Article", 2), App.instance.analytics);
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Cleared by each bind, so a reused view drops the previous article's comment requests.
     */
    public final CompositeDisposable commentsDisposables = new CompositeDisposable();
    /**
     * Cleared on each translation choice, so an earlier, slower answer cannot replace a later one.
     */
    public final CompositeDisposable translationDisposables = new CompositeDisposable();
    public final CompositeDisposable imageDisposables = new CompositeDisposable();
    public ArticleMediaController mediaController;
    public CommentsSection commentsSection;
    public List<ImageView> images;
    public ArticleVideoPlayer videoPlayer;
    public View bottomBar;
    public ScrollView scrollView;
    public boolean newspaperMode;
    public String explicitHashtag;
    private final Toolbar toolbar;
    private final View bottomToolbar;
    private final TextView titleView;
    private final TextView authorView;
    private final LinearLayout textContainer;
    /**
     * Scale the text was last rendered at; it stays 0 until the first render.
     */
    private int shownScale;

    public ArticleDetailsView(Context context, AttributeSet attrs, Toolbar toolbar, View bottomToolbar) {
        super(context, attrs);
        this.toolbar = toolbar;
        this.bottomToolbar = bottomToolbar;
        // The layout is inflated into this frame, so the lookups below find its children.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        scrollView = findViewById(R.id.article_scroll);
        bottomBar = findViewById(R.id.article_bottom_bar);
        titleView = findViewById(R.id.title);
        authorView = findViewById(R.id.author);
        textContainer = findViewById(R.id.article_text);
        commentsSection = findViewById(R.id.comments_section);
        mediaController = new ArticleMediaController(findViewById(R.id.article_media));
    }

    /** While on screen the text follows the text size; a size changed while away is shown on return. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-renders only when the scale changed while detached, sparing a rebuild on every
        // attach.
        if (shownScale != ServiceLocator.instance.userSettings.getTextViewScale()) {
            showText(article);
        }
        // Held in disposables, which detach clears, so a page off screen stops following scale
        // changes.
        disposables.add(EventBus.instance.observe(FlowLayoutEvents.TextScaleChanged.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(event -> showText(article)));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disposables.clear();
    }

    public int getLayoutId() {
        return R.layout.article_flow_layout;
    }

    public void bind(Article article, Service service, Flow.Mode flowMode, PdfDocumentController pdfController, ArticleListener articleListener,
                     TranslationLanguage translation) {
        this.article = article;
        this.articleService = service;
        this.flowMode = flowMode;
        this.pdfController = pdfController;
        this.articleListener = articleListener;
        // The article is marked read on the object and in the reading history before anything is
        // drawn.
        article.read = true;
        App.instance.readingHistory().markRead(article);
        showText(article);
        images = mediaController.bind(article);
        // Old comment requests are cleared before the comments section binds the new article.
        commentsDisposables.clear();
        commentsSection.bind(article, commentsDisposables, () -> {
            if (listener != null) {
                listener.onShowComments(article);
            }
        });
        // A null translation leaves the text as written; bind itself does not store the
        // translation, applyTranslation does.
        if (translation != null) {
            applyTranslation(translation);
        }
    }

    /** Shows the article, as written or as translated, at the user's text size. */
    private void showText(Article shown) {
        if (shown == null) {
            return;
        }
        // Stored before drawing, so onAttachedToWindow can compare it. At scale 2 the title is 24
        // + 4 = 28sp and paragraphs 16 + 4 = 20sp.
        int scale = shownScale = ServiceLocator.instance.userSettings.getTextViewScale();
        titleView.setText(shown.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24 + 2 * scale);
        authorView.setText(shown.author);
        // Old paragraph views are removed, so each call replaces the text instead of adding to it.
        textContainer.removeAllViews();
        try {
            // getParagraphs trims each line and drops blank ones. On IOException the error is
            // logged and the paragraphs already added stay.
            for (String paragraph : shown.getParagraphs()) {
                TextView text = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.article_paragraph, textContainer, false);
                text.setText(paragraph);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 + 2 * scale);
                textContainer.addView(text);
            }
        } catch (IOException e) {
            Logger.instance.error("ArticleDetailsView", e);
        }
    }

    @Override
    public String getTranslatedLanguageIso() {
        // Null until a translated text has arrived, or after the article's own language was
        // chosen.
        return translation != null ? translation.language : null;
    }

    /** Shows the article in that language (articles/Translate); its own language shows it as written. */
    @Override
    public void applyTranslation(TranslationLanguage translation) {
        translationDisposables.clear();
        // Choosing the article's own language needs no request: it clears the translation and
        // redraws the text as written.
        if (translation.language.equals(article.language)) {
            this.translation = null;
            showText(article);
            return;
        }
        // The answer's "article" object is parsed with the bound article's issue. On error it is
        // only logged, and both the shown text and the translation field stay as they were.
        translationDisposables.add(new JsonRequestHelper(articleService, "articles/Translate").param("id", article.getId())
                .param("lang", translation.language).execute().map(json -> Article.fromJson(json.getJSONObject("article"), article.issue))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(translated -> {
                    // Set only on success, so getTranslatedLanguageIso reports the language
                    // actually on screen.
                    this.translation = translation;
                    showText(translated);
                }, error -> Logger.instance.error("ArticleDetailsView", error)));
    }

    public Article getArticle() {
        return article;
    }

    public void setNewspaperMode(boolean newspaperMode) {
        this.newspaperMode = newspaperMode;
    }

    public void setPdfController(PdfDocumentController pdfController) {
        this.pdfController = pdfController;
    }

    public void setExplicitHashtag(String hashtag) {
        this.explicitHashtag = hashtag;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Lets the text's scrolling move the toolbar: scrolling down slides it out, up brings it back. */
    public void setupCoordinator(Toolbar toolbar) {
        scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            // The offset is clamped to between minus the toolbar height and 0. With a 56px toolbar
            // at -10, a 30px scroll down gives -40; another gives -70, clamped to -56. A 20px
            // scroll up from there gives -36.
            float shift = Math.max(-toolbar.getHeight(), Math.min(0, toolbar.getTranslationY() - (y - oldY)));
            toolbar.setTranslationY(shift);
            // Any downward scroll hides the bottom bar and any upward scroll shows it; with no
            // vertical change it stays put.
            if (y - oldY > 0) {
                hideBottomBar();
            } else if (y < oldY) {
                showBottomBar();
            }
        });
    }

    public void hideBottomBar() {
        // The bottom toolbar may be null, in which case nothing moves.
        if (bottomToolbar != null) {
            // Moved down by its own height, out of view below its place.
            bottomToolbar.setTranslationY(bottomToolbar.getHeight());
        }
    }

    public void showBottomBar() {
        if (bottomToolbar != null) {
            bottomToolbar.setTranslationY(0);
        }
    }

    /** Puts the toolbars back where a new page starts. */
    public void onLayoutReset() {
        // The top toolbar may be null, so it is reset only when present.
        if (toolbar != null) {
            toolbar.setTranslationY(0);
        }
        showBottomBar();
    }

    /** What the article's page asks of the screen around it. */
    public interface Listener {
        void onPagePreviewClick(Article article);

        void onListen(Article article);

        void onShowComments(Article article);

        void onTranslate(Article article);

        void onShowTextOptions(Article article, int x, int y, View anchor, boolean fromMenu);
    }
}
