/*
 * Hosts an HTML article reader: a toolbar with a title, a search box and an options button above a
 * WebView whose page is driven by an ArticleController through script calls. setup creates the
 * controller, registers this view as its callbacks and loads the local HTML page. The show and
 * open methods hand a HistoryEntry to the controller and fade this view in over the underlying
 * view group, and dismissArticle fades it back out. The volatile showing and hiding flags keep the
 * two transitions from overlapping. Most callbacks are passed on to the SmartFlowListener when one
 * is set, and release tears everything down.
 */
package com.evsanor.pressreader.android.reading.smartflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.search.SearchView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import com.evsanor.pressreader.android.ContextUtils;
import app.core.shared.common.res.DrawableResources;
import app.core.shared.common.res.IdResources;
import app.core.shared.common.res.LayoutResources;
import app.reader.client.core.MenuHost;
import app.core.shared.common.res.StringResources;
import com.evsanor.pressreader.android.app.App;
import app.reader.client.core.articles.ArticleSource;
import app.reader.client.core.articles.ArticleView;
import app.reader.android.core.smartflow.nativeflow.model.ArticleShareDetails;
import app.reader.client.core.articles.details.topnews.TopNewsModule;
import app.reader.client.core.articles.html.ArticleController;
import app.reader.client.core.articles.html.ArticleResultHandler;
import app.reader.client.core.articles.html.DelayedRefresh;
import app.reader.client.core.articles.html.TooltipHelper;
import app.reader.client.core.auth.ActivityResultHandler;
import com.evsanor.pressreader.android.core.Clock;
import app.reader.android.core.data.analytics.search.SearchOrigin;
import com.evsanor.pressreader.android.reader.model.article.Article;
import app.reader.client.core.data.articles.ArticleEntry;
import app.reader.android.core.data.model.ArticleIssue;
import app.reader.client.core.data.storage.Storage;
import app.core.shared.common.util.device.DeviceUtils;
import app.reader.client.core.home.screens.services.ServiceScreen;
import app.reader.client.core.images.server.ImageServer;
import app.reader.client.core.images.server.LocalImageServer;
import app.reader.android.core.opinion.OpinionItem;
import app.reader.client.core.search.HistoryEntry;
import app.reader.client.core.search.SearchController;
import app.core.common.base.tooltip.Tooltip;
import app.core.shared.common.widget.MenuBuilder;
import app.core.shared.common.widget.menu.MenuItemAdapter;
import app.core.shared.common.widget.menu.MenuItem2;
import app.reader.android.core.smartflow.model.Flow;
import com.bluelinelabs.conductor.Router;
import com.evsanor.pressreader.android.reading.PdfDocumentController;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts both as the ArticleView that callers drive and as the controller's Callbacks, so page
 * events come back into the same object that started them; getView and viewOf both return this
 * instance.
 */
public class ArticleHtmlWebViewRoot extends LinearLayout implements ArticleView, ArticleController.Callbacks {

    public Toolbar toolbar;
    public Tooltip tooltip;
    public SearchView searchView;
    public WebView webView;
    public ArticleController articleController;
    /**
     * Receiver of the forwarded events; every call site checks it for null, so events arriving
     * while it is unset are dropped.
     */
    public SmartFlowListener listener;
    /**
     * Held so the options menu can be dismissed by the font item, re-shown after a layout change
     * and dismissed on release.
     */
    public MenuBuilder menu;
    public TextView titleView;
    /**
     * View that this one fades over: it is made invisible once the fade-in ends and visible again
     * before the fade-out starts.
     */
    public ViewGroup underlyingView;
    /**
     * Set for the whole hide sequence, which is the 300 ms delay plus the 500 ms fade when fading.
     * showArticleView refuses to start while it is set.
     */
    public volatile boolean hiding;
    /**
     * Set from the start of the fade-in until its end; dismissArticle ignores requests while it is
     * set, so a dismiss during the fade-in is lost rather than queued.
     */
    public volatile boolean showing;
    /**
     * Passed as the animated flag of dismissArticle on Escape. When true, the view is hidden without the
     * fade.
     */
    public boolean myLibraryClickFinish = true;
    /**
     * Tooltip data last received from the page; reset to an empty instance on layout changes and
     * replaced by showTooltips.
     */
    public ArticleController.TooltipData tooltipData;
    /**
     * Pending delayed tooltip query on the main handler; kept so a newer request or release can
     * cancel it.
     */
    public Runnable tooltipRunnable;

    /**
     * Builds the toolbar, search, title and WebView wiring. The context is cast to Activity here
     * and in several methods, so this view must be inflated with an Activity context.
     */
    public ArticleHtmlWebViewRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        new Handler();
        setContentDescription(getContext().getString(StringResources.smartflow_desc));

        // Inflated with attachToRoot true, so the returned view is this layout itself and the
        // later lookups search its children.
        View view = LayoutInflater.from(getContext()).inflate(LayoutResources.article_view_html, this, true);

        this.toolbar = (Toolbar) view.findViewById(IdResources.toolbar);

        this.searchView = (SearchView) view.findViewById(IdResources.articleFlowSearchView);
        this.searchView.setIconifiedByDefault(true);
        this.searchView.collapse();
        // Each keystroke asks the controller to find the text with a 500 ms delay; typing before
        // the controller exists is ignored.
        this.searchView.getTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArticleController articleController = ArticleHtmlWebViewRoot.this.articleController;
                if (articleController != null) {
                    articleController.findText(String.valueOf(s), 500L);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        });
        this.searchView.setSmartFlowView(this);
        // Picking a history entry runs a search in the page, sets the title to the search results
        // label and collapses the search box; returning true reports the selection as handled.
        this.searchView.getController().listener = new SearchController.Listener() {
            @Override
            public boolean onEntrySelected(HistoryEntry entry) {
                ArticleHtmlWebViewRoot.this.showSearch(entry);
                ArticleHtmlWebViewRoot.this.titleView.setText(StringResources.search_results);
                ArticleHtmlWebViewRoot.this.searchView.collapse();
                return true;
            }
        };

        // Closes any dialogs inside the page before opening the native menu, so the two never
        // overlap.
        view.findViewById(IdResources.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArticleController articleController = ArticleHtmlWebViewRoot.this.articleController;
                if (articleController != null) {
                    articleController.runScript("TextViewAPI.HideAllDialogs()");
                }
                ArticleHtmlWebViewRoot.this.showOptionsMenu(view);
            }
        });

        this.titleView = (TextView) view.findViewById(IdResources.toolbar_spinner);
        this.titleView.setVisibility(View.VISIBLE);
        // Tapping the title opens the page's own main menu rather than a native one.
        this.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleController articleController = ArticleHtmlWebViewRoot.this.getArticleController();
                if (articleController != null) {
                    articleController.runScript("TextViewAPI.ShowMainMenu()");
                }
            }
        });

        this.webView = (WebView) findViewById(IdResources.article_html_webView);

        view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The tooltip is built over a separately inflated layout with no parent; it reads this
        // view's tooltipData when shown.
        this.tooltip = new TooltipHelper(this, (Activity) getContext(), LayoutInflater.from(getContext()).inflate(LayoutResources.tooltip_sf, null));
    }

    public static ViewGroup viewOf(ArticleHtmlWebViewRoot webViewRoot) {
        return webViewRoot.getView();
    }

    /**
     * Both router getters resolve the router from this view's context, so dialogs and screens open
     * on the same router.
     */
    private Router getDialogRouter() {
        return ContextUtils.getRouter(getContext());
    }

    private Router getMainRouter() {
        return ContextUtils.getRouter(getContext());
    }

    /**
     * Cancels any pending query first, so repeated calls keep only the latest one. A new query is
     * scheduled only when the tooltip manager still wants at least one of the controller's tooltip
     * keys; if none is due, nothing runs and no query is made.
     */
    private void getTooltipElements() {
        this.tooltipData = new ArticleController.TooltipData();
        DeviceUtils.getMainHandler().removeCallbacks(this.tooltipRunnable);
        boolean hasTooltip = false;
        for (String key : ArticleController.TOOLTIP_KEYS) {
            if (App.instance.getTooltipManager().shouldShow(key)) {
                hasTooltip = true;
                break;
            }
        }
        if (hasTooltip) {
            this.tooltipRunnable = new Runnable() {
                @Override
                public void run() {
                    // The query is skipped if the activity is finishing, the
                    // view is hidden or the controller is inactive when the 7 s delay ends.
                    if (!((Activity) ArticleHtmlWebViewRoot.this.getContext()).isFinishing() && getVisibility() == View.VISIBLE) {
                        ArticleController articleController = ArticleHtmlWebViewRoot.this.articleController;
                        if (articleController != null && articleController.active) {
                            // The controller's pending refresh is dropped before the page is asked
                            // for its tooltip elements; the answer comes back through the script
                            // bridge under the name getTooltipElements.
                            articleController.handler.removeCallbacks(articleController.refreshRunnable);
                            articleController.runScript("jwindow.getResults('getTooltipElements', TextViewAPI.getTooltipElements());");
                        }
                    }
                }
            };
            DeviceUtils.getMainHandler().postDelayed(this.tooltipRunnable, 7000L);
        }
    }

    public ArticleController getArticleController() {
        return this.articleController;
    }

    /**
     * Stores the controller, marks it inactive and unpaused, starts preloading on an io thread if
     * its loader is not ready yet, and points its WebView at the stored HTML file. The preload is
     * added to the controller's disposables, so release can clear it.
     */
    private void setArticleController(ArticleController articleController) {
        this.articleController = articleController;
        ArticleController articleController2 = this.articleController;
        if (articleController2 != null) {
            articleController2.active = false;
            articleController2.paused = false;
            if (!articleController2.loader.ready) {
                articleController2.disposables.add(Completable.fromAction(() -> articleController2.preload()).subscribeOn(Schedulers.io()).subscribe());
            }
            File file = new File(Storage.htmlDir.getDirectory(), Storage.htmlDir.htmlFileName);
            String path = file.getAbsolutePath();
            // Builds a file URL from the absolute path; a path lacking a leading slash gets one,
            // so the scheme is always followed by a slash-rooted path. The systemName query is
            // added only when the file name ends with ftvhtmlmain.html.
            StringBuilder sb = new StringBuilder();
            sb.append("file://");
            sb.append(path.startsWith("/") ? "" : "/");
            sb.append(path);
            sb.append(path.endsWith("ftvhtmlmain.html") ? "?systemName=Android" : "");
            String url = sb.toString();
            // A controller already marked destroyed by release never loads the page.
            if (!articleController2.destroyed) {
                articleController2.webView.loadUrl(url);
            }
        }
    }

    /**
     * Modes other than these four leave the current title unchanged; the page can later set it
     * through updateTitle.
     */
    private void setTitle(Flow.Mode mode) {
        if (mode.equals(Flow.Mode.Bookmarks)) {
            this.titleView.setText(StringResources.bookmarks);
        } else if (mode.equals(Flow.Mode.Monitors)) {
            this.titleView.setText(StringResources.monitors);
        } else if (mode.equals(Flow.Mode.TopNews)) {
            this.titleView.setText(StringResources.for_you);
        } else if (mode.equals(Flow.Mode.Profile)) {
            this.titleView.setText(StringResources.profile);
        }
    }

    public Toolbar getToolBar() {
        return this.toolbar;
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    /**
     * This view keeps no current article or image server of its own and returns null for both; the
     * controller holds that state.
     */
    @Override
    public Article getArticle() {
        return null;
    }

    @Override
    public ImageServer getImageServer() {
        return null;
    }

    /**
     * Returns null before setup and after release.
     */
    @Override
    public Flow.Mode getMode() {
        ArticleController articleController = this.articleController;
        if (articleController != null) {
            return articleController.mode;
        }
        return null;
    }

    /**
     * Opens the article in a separate screen through the router: the arguments are built from the
     * article's issue and then carry the article id. The article and its issue must be non-null.
     */
    @Override
    public void openArticleDialog(Article article) {
        ArticleIssue issue = article.issue;
        Bundle bundle = App.instance.contextUtils.createArticleArgs(issue.cid, issue.getIssueDate(), issue.getServiceName(), issue.layoutVersion, false);
        bundle.putString("issue_article_id", article.getId());
        App.instance.contextUtils.openArticle(getDialogRouter(), bundle, -1);
    }

    @Override
    public void setup(Flow.Mode mode, ViewGroup viewGroup, ArticleSource articleSource) {
        this.underlyingView = viewGroup;
        if (viewGroup == null) {
            this.underlyingView = new LinearLayout(getContext());
        }
        this.underlyingView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        viewOf(this).setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        // callbacks is set before setArticleController starts loading, so page events raised
        // during the load already reach this view.
        ArticleController articleController = new ArticleController(this.webView, articleSource, mode);
        articleController.callbacks = this;
        setArticleController(articleController);
        setTitle(mode);
    }

    /**
     * Always the fading path; the flag is passed on as the dialog flag.
     */
    @Override
    public void dismissArticle(boolean dialog) {
        dismissArticle(false, dialog);
    }

    /**
     * The close button only reports the close to the listener; hiding the view is left to the
     * listener.
     */
    public void onCloseClick(View view) {
        notifyClosed();
    }

    /**
     * Runs only when no transition is in progress, the view is not already visible and a
     * controller exists; otherwise the call does nothing. The controller is unfrozen and marked
     * shown before the 500 ms linear fade from transparent to opaque starts.
     */
    public final void showArticleView() {
        if (!this.showing && !hiding && getView().getVisibility() != VISIBLE && this.articleController != null) {
            this.showing = true;
            ArticleController articleController = this.articleController;
            articleController.setFrozen(false);
            articleController.setShown(true);

            getView().setVisibility(View.VISIBLE);

            SmartFlowListener listener = this.listener;
            if (listener != null) {
                // The listener hears of the change as soon as the view turns visible, before the
                // fade ends.
                listener.onContentChanged();
            }

            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500L);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only after the fade is the underlying view hidden and focus moved to the
                    // WebView, so both stay visible while the fade runs.
                    showing = false;
                    underlyingView.setVisibility(INVISIBLE);
                    webView.requestFocus();
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationStart(Animation animation) { }
            });

            getView().clearAnimation();
            getView().startAnimation(animation);
        }
    }

    @Override
    public void openService(HistoryEntry historyEntry) {
        ContextUtils contextUtils = App.instance.contextUtils;
        Router mainRouter = getMainRouter();
        Service service = Clock.getCurrentService();
        if (contextUtils == null) {
            // With no ContextUtils on the application this throws a NullPointerException before
            // any navigation.
            throw null;
        }

        Bundle bundle = new Bundle();
        if (service != null) {
            bundle.putLong("service_id", service.id);
        }
        contextUtils.navigate(mainRouter, ServiceScreen.class, bundle);
    }

    @Override
    public void hideAllDialogs() {
        if (this.articleController != null) {
            this.articleController.runScript("TextViewAPI.HideAllDialogs()");
        }
    }

    @Override
    public boolean canGoBack() {
        ArticleController articleController = this.articleController;
        return articleController != null && articleController.historySize > 1;
    }

    @Override
    public void release() {
        MenuBuilder menu = this.menu;
        if (menu != null) {
            menu.dismiss();
            this.menu = null;
        }
        ArticleController articleController = this.articleController;
        if (articleController != null) {
            articleController.destroyed = true;
            articleController.handler.removeCallbacks(articleController.refreshRunnable);
            articleController.loadSubscription.dispose();
            Timer timer = articleController.timer;
            if (timer != null) {
                timer.cancel();
                articleController.timer = null;
            }
            articleController.callbacks = null;
            Runnable delayedRefresh = articleController.delayedRefresh;
            if (delayedRefresh != null) {
                articleController.handler.removeCallbacks(delayedRefresh);
                articleController.delayedRefresh = null;
            }
            PdfDocumentController pdfController = articleController.pdfController;
            if (pdfController != null) {
                pdfController.release();
                articleController.pdfController = null;
            }
            LocalImageServer imageServer = articleController.imageServer;
            // The local image server's socket is closed and cleared; a failing close is ignored so
            // the rest of the teardown still runs.
            ServerSocket serverSocket = imageServer.serverSocket;
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    // closing the local image server is best effort
                }
                imageServer.serverSocket = null;
            }
            articleController.disposables.clear();
            this.articleController = null;
        }
        WebView webView = this.webView;
        if (webView != null) {
            // The client is detached before a blank page is loaded, so that blank load is not
            // reported through the old client.
            webView.setWebViewClient(null);
            this.webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
            this.webView = null;
        }
        // The tooltip object itself is kept, so tooltip is still non-null after release.
        this.tooltip.hide();
        DeviceUtils.getMainHandler().removeCallbacks(this.tooltipRunnable);
        this.listener = null;
        this.underlyingView = null;
    }

    @Override
    public void dismissArticle(boolean animated, boolean dialog) {
        View currentFocus = ((Activity) getContext()).getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        if (this.articleController == null) {
            return;
        }

        if (!hiding && !this.showing) {
            this.articleController.setShown(false);
            hiding = true;
            // The article is captured now, before the 300 ms delay, so the listener is told about
            // the article that was open when the dismiss began even if the controller moves on
            // meanwhile.
            Article previousArticle = this.articleController.currentArticle;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    SmartFlowListener listener = ArticleHtmlWebViewRoot.this.listener;
                    if (listener != null) {
                        listener.onArticleHidden(previousArticle, animated, dialog);
                    }

                    // A false flag takes the fading path: the underlying view is shown and this
                    // view fades out over 500 ms; a true flag clears hiding at once and changes no
                    // visibility here. For example, Escape with myLibraryClickFinish true reaches
                    // the else branch.
                    if (!animated) {
                        ViewGroup underlyingView = ArticleHtmlWebViewRoot.this.underlyingView;
                        if (underlyingView != null) {
                            underlyingView.setVisibility(View.VISIBLE);
                        }
                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(500L);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // hiding is cleared only after the fade, so a show requested in
                                // the roughly 800 ms since the dismiss began is ignored.
                                hiding = false;
                                viewOf(ArticleHtmlWebViewRoot.this).setVisibility(INVISIBLE);
                                SmartFlowListener listener = ArticleHtmlWebViewRoot.this.listener;
                                if (listener != null) {
                                    listener.onContentChanged();
                                }
                                ArticleController articleController = ArticleHtmlWebViewRoot.this.articleController;
                                if (articleController != null) {
                                    articleController.runScript("TextViewAPI.HideAllDialogs()");
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) { }

                            @Override
                            public void onAnimationStart(Animation animation) { }
                        });

                        viewOf(ArticleHtmlWebViewRoot.this).clearAnimation();
                        viewOf(ArticleHtmlWebViewRoot.this).startAnimation(animation);
                    } else {
                        hiding = false;
                    }
                }
            }, 300L);
        }
    }

    @Override
    public void showArticle(Article article) {
        if (this.articleController == null) {
            return;
        }
        HistoryEntry entry = new HistoryEntry();
        entry.article = article;
        this.articleController.runScript("TextViewAPI.clearHistory()");
        this.articleController.open(Flow.Mode.SmartFlow, entry);
        showArticleView();
    }

    @Override
    public void notifyShown() {
        SmartFlowListener listener = this.listener;
        if (listener != null) {
            listener.onShown();
        }
        getTooltipElements();
    }

    @Override
    public void notifyCancel() {
        if (this.articleController != null) {
            SmartFlowListener listener = this.listener;
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    public void notifyPageResumed() {
        SmartFlowListener listener = this.listener;
        if (listener != null) {
            listener.onPageResumed();
        }
    }

    @Override
    public void notifyBack() {
        SmartFlowListener listener = this.listener;
        if (listener != null) {
            listener.onBack();
        }
    }

    /**
     * The fonts menu is drawn by the page itself; this only asks the script for it.
     */
    public void showFontsMenu() {
        if (this.articleController != null) {
            this.articleController.runScript("TextViewAPI.ShowFontsMenu()");
        }
    }

    @Override
    public void dismissArticle() {
        dismissArticle(false, false);
    }

    // Escape closes the article view.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ESCAPE) {
            return super.onKeyDown(keyCode, event);
        }
        dismissArticle(this.myLibraryClickFinish, false);
        return true;
    }

    @Override
    public void resumeTimers() {
        ArticleController articleController = this.articleController;
        if (articleController != null) {
            articleController.webView.resumeTimers();
        }
    }

    @Override
    public void setPdfController(PdfDocumentController pdfController) {
        ArticleController articleController = this.articleController;
        if (articleController != null) {
            articleController.pdfController = pdfController;
        }
    }

    @Override
    public void setListener(SmartFlowListener smartFlowListener) {
        this.listener = smartFlowListener;
    }

    @Override
    public void setMyLibraryClickFinish(boolean click) {
        this.myLibraryClickFinish = click;
    }

    @Override
    public void setContentShown(boolean shown) {
        ArticleController articleController = this.articleController;
        if (articleController != null) {
            articleController.setShown(shown);
        }
    }

    @Override
    public Completable loadArticles(List<ArticleEntry> list) {
        ArticleController articleController = this.articleController;
        if (articleController != null) {
            return Completable.fromAction(() -> articleController.loadArticles(list));
        }
        return Completable.complete();
    }

    @Override
    public void showIssueMenu(Article article, View view) {
        if (this.articleController != null) {
            this.articleController.runScript("TextViewAPI.ShowIssueMenu()");
        }
    }

    @Override
    public void updateActiveControl() {
        ArticleController articleController = this.articleController;
        if (articleController != null) {
            articleController.runScript("jwindow.getResults('updateActiveControl', TextViewAPI.getActiveElemetPosition())");
        }
    }

    @Override
    public void showSearch(HistoryEntry historyEntry) {
        if (this.articleController == null) {
            return;
        }

        if (getView().getVisibility() != View.VISIBLE) {
            this.articleController.runScript("TextViewAPI.clearHistory()");
        }

        this.articleController.open(Flow.Mode.Search, historyEntry);
        showArticleView();
        this.searchView.setQuery(historyEntry.getQuery(), false);

        // The search is recorded with the ForYou origin whenever an activity can be found,
        // whatever mode the view is in.
        Activity buttonActivity = ContextUtils.getActivity(getContext());
        if (buttonActivity != null) {
            App app = App.instance;
            app.analytics.trackSearch(buttonActivity, historyEntry.getQuery(), SearchOrigin.ForYou);
        }
    }

    @Override
    public void notifyClosed() {
        SmartFlowListener smartFlowListener = this.listener;
        if (smartFlowListener != null) {
            smartFlowListener.onClosed();
        }
    }

    @Override
    public void handleCommand(String command) {
        if (this.articleController != null) {
            this.articleController.handleCommand(command);
        }
    }

    @Override
    public void openProfile(String profileId) {
        ArticleController articleController = this.articleController;
        if (articleController != null) {
            articleController.open(Flow.Mode.Profile, HistoryEntry.create(profileId, null));
        }
    }

    @Override
    public void openProfile(String profileId, String profileName) {
        ArticleController articleController = this.articleController;
        if (articleController != null) {
            articleController.open(Flow.Mode.Profile, HistoryEntry.create(profileId, profileName));
        }
    }

    @Override
    public void showOpinion(OpinionItem opinion) {
        if (this.articleController == null) {
            return;
        }

        if (getView().getVisibility() != VISIBLE) {
            this.articleController.runScript("TextViewAPI.clearHistory()");
        }
        HistoryEntry entry;
        try {
            ArticleController articleController = this.articleController;
            Flow.Mode tab = Flow.Mode.Opinion;
            entry = new HistoryEntry();
            entry.setData(new JSONObject().putOpt("opinion", opinion.json));
            articleController.open(tab, entry);
            showArticleView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArticleController articleController = this.articleController;
        if (articleController != null) {
            ActivityResultHandler activityResultHandler = articleController.authHandler;
            if (activityResultHandler != null) {
                activityResultHandler.onActivityResult(requestCode, resultCode, data);
            }

            ArticleResultHandler resultHandler = articleController.resultHandler;
            if (resultHandler != null) {
                resultHandler.onActivityResult(requestCode, resultCode, data);
            }

            if (requestCode == ArticleController.SIGN_IN_REQUEST && resultCode == Activity.RESULT_CANCELED) {
                articleController.runScript("TextViewAPI.authCancelled()");
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && getView().getVisibility() == View.VISIBLE) {
            this.tooltipData = new ArticleController.TooltipData();
            this.tooltip.showDelayed(100L);
            getTooltipElements();

            // An open options menu is dismissed and rebuilt on its stored anchor so it is placed
            // for the new layout.
            MenuBuilder menuBuilder = this.menu;
            if (menuBuilder != null && menuBuilder.isShowing()) {
                MenuBuilder menuBuilder2 = this.menu;
                View view = menuBuilder2.anchor;
                menuBuilder2.dismiss();
                showOptionsMenu(view);
            }
        }
    }

    @Override
    public void openLink(String figureUrl, String imageTitle) {
        SmartFlowListener smartFlowListener = this.listener;
        if (smartFlowListener != null) {
            smartFlowListener.onLinkOpened(figureUrl, imageTitle);
        }
    }

    @Override
    public void showTooltips(ArticleController.TooltipData data) {
        DeviceUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                tooltipData = data;
                tooltip.showDelayed(0L);
            }
        });
    }

    @Override
    public void notifyEnabled(boolean enabled) {
        SmartFlowListener smartFlowListener = this.listener;
        if (smartFlowListener != null) {
            if (enabled) {
                smartFlowListener.onEnabled();
            } else {
                smartFlowListener.onDisabled();
            }
        }
    }

    @Override
    public void updateStatus(String message, int code) {
        SmartFlowListener smartFlowListener = this.listener;
        if (smartFlowListener != null) {
            smartFlowListener.onStatusChanged(message, code);
        }
    }

    @Override
    public void onPageMessage(String message) {
    }

    // Moves the view up when the given area would reach past the visible window frame.
    @Override
    public void adjustPosition(int top, int contentHeight) {
        int topPx = DeviceUtils.dpToPx(top);
        int heightPx = DeviceUtils.dpToPx(contentHeight);

        try {
            Rect rect = new Rect();
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int winHeight = rect.bottom - rect.top;

            int height = topPx + heightPx;

            if (height >= winHeight) {
                if (heightPx > winHeight) {
                    setTop(-topPx);
                } else {
                    setTop(winHeight - height);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onModeChanged(Flow.Mode mode) {
    }

    @Override
    public void updateTitle(String title, boolean isAvailable) {
        DeviceUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                titleView.setText(title);

                if (isAvailable) {
                    Point point = DeviceUtils.getDisplaySize(getContext());

                    boolean isPortrait = point.y > point.x;
                    if (isPortrait && getWidth() < DeviceUtils.dpToPx(800)) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(DrawableResources.ic_dropdown_arrow_semi), null);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                SmartFlowListener listener = ArticleHtmlWebViewRoot.this.listener;
                if (listener != null) {
                    listener.onTitleUpdated(title, isAvailable);
                }
            }
        });
    }

    private ViewGroup getView() {
        return this;
    }

    @Override
    public void goBack() {
        ArticleController articleController = this.articleController;
        if (articleController != null) {
            if (articleController.historySize > 1) {
                articleController.runScript("TextViewAPI.Back()");
            } else {
                ArticleController.Callbacks callbacks = articleController.callbacks;
                if (callbacks != null) {
                    callbacks.notifyClosed();
                }
            }
        }
    }

    @Override
    public void onArticleSelected(Article article) {
    }

    @Override
    public void onArticleInfo(Article article, ArticleShareDetails opinion) {
    }

    @Override
    public void scheduleRefresh(boolean delayed) {
        ArticleController articleController = this.articleController;
        if (articleController != null && articleController.refreshEnabled) {
            if (articleController.delayedRefresh != null) {
                articleController.handler.removeCallbacks(articleController.delayedRefresh);
            }
            articleController.delayedRefresh = new DelayedRefresh(articleController);
            articleController.handler.postDelayed(articleController.delayedRefresh, delayed ? 1000L : 100L);
        }
    }

    /**
     * Builds a new menu on each call and stores it in menu. The font size item is always first;
     * the listen item is added when the current SmartFlow article can be listened to, or when the
     * device is online with speech enabled.
     */
    public final void showOptionsMenu(final View view) {
        this.menu = MenuBuilder.create(getContext());

        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2(0, DrawableResources.am_font, App.instance.context.getString(StringResources.btn_font_size), null, new MenuItem2.ClickListener() {
            @Override
            public void onClick(View view, MenuItem2 item2, int position) {
                menu.dismiss();
                showFontsMenu();
            }
        }));

        ArticleController articleController = this.articleController;

        boolean canRadioPlay = articleController.mode == Flow.Mode.SmartFlow && articleController.article.isListenable();
        boolean canFullScreenPlay = DeviceUtils.isOnline() && App.instance.speechSettings().isEnabled();

        if (canRadioPlay || canFullScreenPlay) {
            menuItems.add(new MenuItem2(0, DrawableResources.ic_volume_up_black_24dp, App.instance.context.getString(StringResources.btn_listen), null, new MenuItem2.ClickListener() {
                @Override
                public void onClick(View view, MenuItem2 item2, int position) {
                    menu.dismiss();
                    ArticleController ucArticleController = ArticleHtmlWebViewRoot.this.articleController;
                    // In SmartFlow mode listening is handed to the listener; in other modes the
                    // page opens its own radio view.
                    if (ucArticleController.mode == Flow.Mode.SmartFlow) {
                        SmartFlowListener smartFlowListener = ArticleHtmlWebViewRoot.this.listener;
                        if (smartFlowListener != null) {
                            smartFlowListener.onListen();
                        }
                    } else if (ucArticleController != null) {
                        ucArticleController.runScript("TextViewAPI.showRadioView()");
                    }
                }
            }));
        }

        Flow.Mode mode = this.articleController.mode;
        // In TopNews mode a missing repository or settings in TopNewsModule throws a
        // NullPointerException before the menu is shown.
        if (mode == Flow.Mode.TopNews) {
            if (TopNewsModule.repository == null) {
                throw null;
            }
            if (TopNewsModule.settings == null) {
                throw null;
            }
        }

        Context context = getContext();

        // An Activity that implements MenuHost may add its own items to the list before the
        // adapter is built from it.
        if (context instanceof MenuHost) {
            ((MenuHost) context).populateMenu(this.menu, menuItems);
        }

        MenuItemAdapter adapter = new MenuItemAdapter(getContext(), menuItems);
        this.menu.setAdapter(adapter);
        MenuBuilder menuBuilder = this.menu;
        // The anchor is stored on the builder so onLayout can re-show the menu at the same view
        // after a layout change.
        menuBuilder.anchor = view;
        menuBuilder.show();
    }

    /**
     * Receiver for the reader's events; subclasses must implement onClosed and onArticleChanged,
     * and every other method defaults to doing nothing.
     */
    public static abstract class SmartFlowListener {
        public abstract void onClosed();
        public void onStatusChanged(String message, int code) {}
        public void onLinkOpened(String figureUrl, String imageTitle) {}
        /**
         * The third argument receives the dialog flag passed to dismissArticle.
         */
        public void onArticleHidden(Article previousArticle, boolean wasAnimatedHiding, boolean forceCacheUpdate) {}
        public void onArticleDetailsLoaded(Article currentArticle, ArticleShareDetails articleDetails) {}
        public void onTitleUpdated(String title, boolean isAvailable) {}
        public void onModeChanged(Flow.Mode newMode) {}
        public void onVisibilityChanged(boolean isVisibleToUser) {}
        public void onListen() {}
        public void onCancel() {}
        public void onBack() {}
        public void onShown() {}
        public void onContentChanged() {}
        public void onDisabled() {}
        public void onEnabled() {}
        public abstract void onArticleChanged(Article article);
        public void onPageResumed() {}
    }
}
