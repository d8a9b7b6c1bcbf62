/*
 * Builds a screen that shows a two-span grid of flow entries together with a toolbar, a search
 * view, a bottom bar and a translation disclaimer, all set up for the Flow.Mode passed in. The
 * constructor inflates and wires every view, but it never assigns adapter. That field must be set
 * from outside (HomeFeedView does it in loadFeed) before the span lookup, the scroll listener or
 * the translation handlers run, because they all read adapter and its FlowState. When scrolling
 * settles, the visible range becomes an ArticleViewReport sent through trackingSession. The mode
 * then decides whether the centre article goes to the callback or the last visible id goes to
 * TopNewsTracker. applyTranslation and the show-original link both change the FlowState and then
 * call reloadAndScroll, and release undoes the listeners, session, adapter and event
 * subscriptions.
 */
package com.evsanor.pressreader.android.reading.nativeflow.flows;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.pressreader.android.view.RecyclerViewEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import app.modules.shared.core.Drawables;
import app.modules.shared.core.Ids;
import app.modules.shared.core.Layouts;
import app.shared.core.base.accounts.Strings;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.util.EventBus;
import app.modules.shared.core.reading.flow.TranslationTarget;
import app.reader.android.core.smartflow.nativeflow.callbacks.FlowViewCallback;
import app.modules.shared.core.reading.flow.callbacks.FontSizeClickListener;
import app.modules.shared.core.reading.flow.callbacks.ListenClickListener;
import app.modules.shared.core.reading.flow.dialogs.FontSizeDialog;
import app.modules.shared.core.reading.flow.entries.FlowEntry;
import app.shared.common.base.reading.flow.blocks.ArticleBlock;
import app.modules.shared.core.reading.flow.items.FlowItem;
import app.modules.shared.core.reading.flow.search.SearchResultsCache;
import app.modules.shared.core.reading.flow.states.FlowState;
import app.modules.shared.core.reading.flow.states.TopNewsState;
import app.modules.shared.core.reading.flow.views.AdapterEvents;
import app.modules.shared.core.reading.flow.views.FlowHost;
import app.modules.shared.core.reading.flow.views.TopNewsScrollListener;
import app.modules.shared.core.reading.flow.views.adapters.FlowBlockAdapter;
import app.reader.android.core.smartflow.model.Flow;
import app.modules.shared.core.services.analytics.reads.ReadingHistory;
import app.modules.shared.core.services.analytics.sessions.TrackingSession;
import app.modules.shared.core.services.analytics.sessions.reports.ArticleViewReport;
import app.modules.shared.core.services.analytics.sessions.reports.ScreenSource;
import com.evsanor.pressreader.android.reader.model.article.Article;
import app.core.shared.common.util.device.DeviceUtils;
import app.modules.shared.core.services.events.NavigationEvent;
import app.client.android.shared.core.logging.Logger;
import app.modules.shared.core.services.state.ReaderState;
import app.modules.shared.core.services.topnews.TopNewsTracker;
import app.reader.android.core.data.translation.model.TranslationLanguage;
import app.core.shared.common.widget.MenuBuilder;
import app.modules.shared.core.ui.decorations.DividerDecoration;
import app.core.shared.common.widget.menu.MenuItem2;
import app.core.shared.common.widget.menu.MenuItemAdapter;

import com.evsanor.pressreader.android.reading.PdfDocumentController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public abstract class FlowBlockListView extends CoordinatorLayout implements TranslationTarget {
    /**
     * Read by the span lookup, the idle-scroll report and both translation paths, so it must be
     * non-null before the list is laid out or scrolled.
     */
    public FlowBlockAdapter adapter;
    public ReaderState state;
    public MenuBuilder popupMenu;
    public boolean backButtonEnabled;
    /**
     * The last range that was reported. Both fields start at 0, and a report is skipped when the
     * newly settled range equals the stored one. For example, after range 0..3 has been reported,
     * settling on 0..3 again sends nothing.
     */
    public int firstVisiblePos;
    public int lastVisiblePos;
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Runs on every layout change of this view. It re-shows an open popup so that it is placed for
     * the new layout, then rebinds every list item. The rebind is posted so that it runs after the
     * current layout pass instead of inside it.
     */
    public final View.OnLayoutChangeListener layoutChangeListener = new RecyclerViewEx.LayoutChangeListener() {
        @Override
        public void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The popup is kept in a local variable because the field is cleared while the menu is
            // dismissed and shown again, and only restored afterwards.
            MenuBuilder shownPopup = FlowBlockListView.this.popupMenu;
            if (shownPopup != null && shownPopup.isShowing()) {
                FlowBlockListView.this.popupMenu.dismiss();
                FlowBlockListView.this.popupMenu = null;
                // The menu shows again at its saved anchor, placed for the new layout.
                shownPopup.show();
                FlowBlockListView.this.popupMenu = shownPopup;
            }
            FlowBlockListView.this.post(() -> {
                RecyclerView.Adapter currentAdapter = FlowBlockListView.this.recyclerView.getAdapter();
                if (currentAdapter != null) {
                    currentAdapter.notifyDataSetChanged();
                }
            });
        }
    };
    public final Toolbar toolbar;
    public final TextView titleView;
    public final TextView positionView;
    public RecyclerViewEx recyclerView;
    public final ImageView homeIcon;
    public final ImageView menuButton;
    public SearchView searchView;
    public final View bottomBar;
    public FlowViewCallback callback;
    public FlowHost flowHost;
    public GridLayoutManager gridLayoutManager;
    public Flow.Mode flowMode;
    public PdfDocumentController flowSource;
    public final TrackingSession trackingSession;
    public View translationDisclaimer;

    /**
     * smartFlow provides the context and is handed to the search view. The callback field is
     * assigned only further down, so click handlers created before that point read this.callback
     * at click time rather than at construction.
     */
    public FlowBlockListView(final NativeSmartFlow smartFlow, Flow.Mode flowMode, final FlowViewCallback callback, PdfDocumentController flowSource, FlowHost host) {
        super(smartFlow.getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The outer layout is inflated without being attached. The list layout from getFlowViewId
        // is inserted at index 0 so that it is the first child and is drawn beneath the toolbar
        // and bars. Because getFlowViewId runs inside this constructor, an override runs before
        // the subclass's own fields are initialised.
        ViewGroup view = (ViewGroup) inflater.inflate(Layouts.article_flow, this, false);
        View listRecyclerView = inflater.inflate(getFlowViewId(), this, false);
        view.addView(listRecyclerView, 0);
        addView(view);
        View addOpinionIcon = findViewById(Ids.add_opinion_icon);
        // The add-opinion icon is shown only in Opinion mode.
        addOpinionIcon.setVisibility(flowMode.equals(Flow.Mode.Opinion) ? View.VISIBLE : View.GONE);
        addOpinionIcon.setOnClickListener(v -> this.callback.onCreateOpinion());
        this.toolbar = (Toolbar) findViewById(Ids.toolbar);
        this.toolbar.setContentInsetsAbsolute(0, 0);
        this.toolbar.setPadding(0, 0, 0, 0);
        this.titleView = (TextView) this.toolbar.findViewById(Ids.toolbar_spinner);
        TextView toolbarText = (TextView) this.toolbar.findViewById(Ids.toolbar_text);
        this.positionView = (TextView) this.toolbar.findViewById(Ids.title_current_position);
        findViewById(Ids.toolbarBackgroundView);
        this.recyclerView = (RecyclerViewEx) findViewById(Ids.list);
        this.homeIcon = (ImageView) findViewById(Ids.homeIcon);
        this.menuButton = (ImageView) findViewById(Ids.menu);
        this.searchView = (SearchView) findViewById(Ids.articleFlowSearchView);
        this.searchView.setSmartFlowView(smartFlow);
        ViewGroup tintParent = (ViewGroup) findViewById(Ids.searchTintParent);
        tintParent.addView(this.searchView.createTintView());
        this.searchView.setHint(getResources().getString(Strings.search_discover));
        this.searchView.setListener(new SearchView.Listener() {
            @Override
            public void onBack() {
                // A back press from the search view is forwarded only while backButtonEnabled is
                // true, a flag set by setNavigationIcon.
                if (FlowBlockListView.this.backButtonEnabled) {
                    FlowViewCallback flowCallback = callback;
                    if (flowCallback != null) {
                        flowCallback.onBack();
                    }
                }
            }
        });
        this.bottomBar = findViewById(Ids.bottom);
        // Only SmartFlow mode keeps the bottom bar. Its page slider, listen and page view buttons
        // post navigation events, and the font button opens a dialog.
        if (flowMode != Flow.Mode.SmartFlow) {
            this.bottomBar.setVisibility(View.GONE);
        } else {
            findViewById(Ids.toolbar_toc).setOnClickListener(v -> openNavigationTarget(NavigationEvent.Target.PageSlider));
            findViewById(Ids.tools_listen).setOnClickListener(v -> openNavigationTarget(NavigationEvent.Target.Radio));
            // Any open overflow popup is dismissed first, so the font dialog never opens on top of
            // it.
            findViewById(Ids.tools_font).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View tocImageView = FlowBlockListView.this.findViewById(Ids.toolbar_toc);
                    MenuBuilder menu = FlowBlockListView.this.popupMenu;
                    if (menu != null) {
                        menu.dismiss();
                    }
                    new FontSizeDialog(FlowBlockListView.this.getContext()).show();
                }
            });
            findViewById(Ids.page_preview_2).setOnClickListener(v -> openNavigationTarget(NavigationEvent.Target.PageView));
        }
        this.callback = callback;
        this.flowHost = host;
        // Two spans per row. Predictive item animations are turned off for this layout manager.
        this.gridLayoutManager = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        // An item with span size 2 fills the row, and an item with span size 1 takes half of it. A
        // position outside 0..itemCount-1 is given the full width of 2 instead of being looked up.
        // Span indexes are cached between layouts.
        GridLayoutManager.SpanSizeLookup spans = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position <= -1 || position >= FlowBlockListView.this.adapter.getItemCount()) {
                    return 2;
                }
                return FlowBlockListView.this.adapter.items.get(position).getSpanSize();
            }
        };
        spans.setSpanIndexCacheEnabled(true);
        this.gridLayoutManager.setSpanSizeLookup(spans);
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Once scrolling stops, reports how much of each visible article is shown and read.
            @Override
            public void onScrollStateChanged(RecyclerView scrolledView, int newState) {
                // Only the settled state is handled, so there is one report per fling or drag
                // rather than one per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        ArrayList<Article> visibleArticles = new ArrayList<>();
                        // The first completely visible position picks the centre article below.
                        // The first and last visible positions bound the loop.
                        int firstComplete = FlowBlockListView.this.gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                        int first = FlowBlockListView.this.gridLayoutManager.findFirstVisibleItemPosition();
                        int last = FlowBlockListView.this.gridLayoutManager.findLastVisibleItemPosition();
                        // Positions of -1 mean nothing is laid out. The stored range is updated
                        // before the loop, so a range that fails part-way through is not tried
                        // again until the range changes.
                        if (first != -1 && last != -1 && (FlowBlockListView.this.firstVisiblePos != first || FlowBlockListView.this.lastVisiblePos != last)) {
                            FlowBlockListView.this.firstVisiblePos = first;
                            FlowBlockListView.this.lastVisiblePos = last;
                            ArticleViewReport report = new ArticleViewReport();
                            int height = FlowBlockListView.this.recyclerView.getHeight();
                            Article centerArticle = null;
                            String articleId = null;
                            // The loop advances first itself, so after the loop first equals last
                            // + 1.
                            for (; first <= last; first++) {
                                FlowEntry entry = FlowBlockListView.this.adapter.getItem(first);
                                // articleId ends up holding the last id found in the range,
                                // counting every item type, and TopNews mode tracks that id.
                                if (entry != null && entry.item != null && entry.item.getId() != null) {
                                    articleId = entry.item.getId();
                                }
                                // Only ArticleBlock items are reported and collected as visible
                                // articles.
                                if (entry.item instanceof ArticleBlock) {
                                    View itemView = FlowBlockListView.this.gridLayoutManager.findViewByPosition(first);
                                    // The visible fraction is measured against the list height,
                                    // not the item height. With a 1000 px list, an item 400 px
                                    // tall at top 100 gives 0.4. If its top is -100, it gives (400
                                    // - 100) / 1000 = 0.3. If its top is 800, it gives (1000 -
                                    // 800) / 1000 = 0.2.
                                    float itemHeight = itemView.getHeight() * 1.0F;
                                    float listHeight = height;
                                    float visibleFraction = itemHeight / listHeight;
                                    int visibleHeight;
                                    if (itemView.getTop() < 0) {
                                        visibleHeight = itemView.getHeight() + itemView.getTop();
                                        visibleFraction = visibleHeight * 1.0F / listHeight;
                                    } else if (itemView.getHeight() + itemView.getTop() > height) {
                                        visibleHeight = height - itemView.getTop();
                                        visibleFraction = visibleHeight * 1.0F / listHeight;
                                    }
                                    Article article = ((ArticleBlock) entry.item).article;
                                    visibleArticles.add(article);
                                    // The centre article is the article at the first completely
                                    // visible position, provided that position holds an
                                    // ArticleBlock.
                                    centerArticle = firstComplete == first ? article : centerArticle;
                                    TextView description = (TextView) itemView.findViewById(Ids.description);
                                    float readFraction = 0.0F;
                                    if (description != null) {
                                        Layout layout = description.getLayout();
                                        if (layout != null) {
                                            // The end offset of the description's last laid-out
                                            // line is the number of characters shown.
                                            float shownChars = layout.getLineEnd(layout.getLineCount() - 1) * 1.0F;
                                            // The article's full text length is computed once, by
                                            // summing its paragraph lengths, and cached on the
                                            // article. If reading the paragraphs fails, only the
                                            // stack trace is printed.
                                            if (article.textLength == 0.0F) {
                                                try {
                                                    for (String paragraph : article.getParagraphs()) {
                                                        article.textLength += (float) paragraph.length();
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Characters shown divided by total length. For
                                            // example, 240 shown of 1200 gives 0.2. The value is
                                            // capped at 1 when it is reported.
                                            readFraction = shownChars / article.textLength;
                                        }
                                    }
                                    report.addArticle(article.getId(), 0.0F, Math.min(1.0F, readFraction), visibleFraction, false, article.sourceId, article.pageIndex, article.contentType);
                                    ReadingHistory history = App.instance.readingHistory();
                                    Article trackedArticle = article;
                                    // The stored read state is fetched asynchronously and applied
                                    // to the article when it arrives. Errors are only printed.
                                    history.fetchReadState(trackedArticle).subscribe(result -> ReadingHistory.applyReadState(trackedArticle, result), Throwable::printStackTrace);
                                }
                            }
                            // The session is cleared and given this range's report before it is
                            // sent, so each settled range sends exactly its own articles.
                            TrackingSession session = FlowBlockListView.this.trackingSession;
                            session.reset();
                            session.report = report;
                            FlowBlockListView.this.trackingSession.send();
                            // If no article was completely visible, the middle of the collected
                            // articles is used. Three articles give index 1, and four give index
                            // 2.
                            if (centerArticle == null && !visibleArticles.isEmpty()) {
                                centerArticle = visibleArticles.get((int) (visibleArticles.size() / 2.0F));
                            }
                            // In SmartFlow mode the callback receives the centre article, which is
                            // null when the range held no ArticleBlock.
                            if (flowMode == Flow.Mode.SmartFlow) {
                                FlowBlockListView.this.callback.setLastArticleDisplayed(FlowBlockListView.this, centerArticle);
                            }
                            if (flowMode == Flow.Mode.TopNews && articleId != null) {
                                TopNewsTracker.track(articleId).prepare().submit();
                            }
                        }
                    } catch (Exception e) {
                        Logger.instance.error("NativeSmartFlowView", e);
                    }
                }
            }
        });
        if (flowMode == Flow.Mode.TopNews) {
            this.recyclerView.addOnScrollListener(new TopNewsScrollListener());
        }
        this.recyclerView.addItemDecoration(new DividerDecoration());
        this.flowMode = flowMode;
        this.flowSource = flowSource;
        int ordinal = flowMode.ordinal();
        // The screen source name depends on the enum ordinal: 0 Articles, 1 Search, 2 Topnews, 3
        // Bookmarks, anything else Articles. Reordering Flow.Mode changes these reports.
        this.trackingSession = new TrackingSession(ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? new ScreenSource("Articles", 1) : new ScreenSource("Bookmarks", 1) : new ScreenSource("Topnews", 1) : new ScreenSource("Search", 1) : new ScreenSource("Articles", 1), App.instance.analytics);
        // Each click builds a new popup. The listen item is added only when canListen() holds, and
        // it is disabled when speech is off in the settings. Online with speech off shows the item
        // greyed out. Offline with speech off leaves it out.
        this.menuButton.setOnClickListener(v -> {
            MenuBuilder shownPopup = this.popupMenu;
            if (shownPopup != null && shownPopup.isShowing()) {
                this.popupMenu.dismiss();
            }
            Resources res = App.instance.context.getResources();
            ArrayList<MenuItem2> menuItems = new ArrayList<>();
            MenuItem2 speakAction = new MenuItem2(0, Drawables.ic_volume_up_black_24dp, res.getString(Strings.btn_listen), null, new ListenClickListener(this));
            speakAction.disabled = !App.instance.speechSettings().isEnabled();
            speakAction.visible = DeviceUtils.isOnline() || App.instance.speechSettings().isEnabled();
            if (canListen()) {
                menuItems.add(speakAction);
            }
            menuItems.add(new MenuItem2(0, Drawables.am_font, res.getString(Strings.btn_font_size), null, new FontSizeClickListener(this)));
            if (this instanceof HomeFeedView) {
                // The home feed expects the cached search state to be present.
                if (SearchResultsCache.lastQuery == null) {
                    throw null;
                }
                if (SearchResultsCache.lastResults == null) {
                    throw null;
                }
            }
            // The popup is 240 dp wide, aligned to the right and anchored to the menu button. It
            // is stored in popupMenu so that the layout listener can re-show it and the font
            // button can dismiss it.
            this.popupMenu = MenuBuilder.create(getContext());
            MenuItemAdapter menuAdapter = new MenuItemAdapter(getContext(), menuItems);
            this.popupMenu.setContentWidth(DeviceUtils.dpToPx(240));
            MenuBuilder popup = this.popupMenu;
            popup.setDropDownGravity(Gravity.RIGHT);
            popup.setAdapter(menuAdapter);
            MenuBuilder menu = this.popupMenu;
            menu.anchor = this.menuButton;
            menu.show();
        });
        // Padding is cleared only for profiles and opinions.
        if (flowMode == Flow.Mode.Profile || flowMode == Flow.Mode.Opinion) {
            this.recyclerView.setPadding(0, 0, 0, 0);
        }
        // Sets the back arrow with removeBranding true, which gives the search view a 12 dp left
        // margin, and enables the search view's back forwarding.
        setNavigationIcon(Drawables.ic_arrow_back_black_24dp, true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowViewCallback flowCallback = callback;
                if (flowCallback != null) {
                    flowCallback.onBack();
                }
            }
        });
        this.translationDisclaimer = findViewById(Ids.translation_disclaimer);
        new LinkedList<View>() {
            {
                add(FlowBlockListView.this.bottomBar);
                add(FlowBlockListView.this.translationDisclaimer);
            }
        };
        // After the bottom bar's first layout, the listener removes itself so that it runs once
        // only. It then records 4 dp on the bar, and on the disclaimer the negated bar height less
        // 4 dp. With a 168 px bar and 4 dp equal to 12 px, the disclaimer gets -156.
        if (this.bottomBar.getVisibility() == View.VISIBLE) {
            this.bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    FlowBlockListView.this.bottomBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    FlowBlockListView.this.bottomBar.setTag(-1577058304, Integer.valueOf(DeviceUtils.dpToPx(4)));
                    FlowBlockListView flowBlockListView = FlowBlockListView.this;
                    flowBlockListView.translationDisclaimer.setTag(-1593835520, Integer.valueOf(-bottomBarHeightOf(flowBlockListView)));
                }
            });
        }
        TextView showOriginal = (TextView) this.translationDisclaimer.findViewById(Ids.show_original);
        showOriginal.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        showOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the original hides the disclaimer and drops all translated text, pending
                // requests and the target language. It then invalidates the state and reloads,
                // keeping the first visible position.
                FlowBlockListView.this.translationDisclaimer.setVisibility(View.GONE);
                FlowState flowState = FlowBlockListView.this.adapter.state;
                flowState.translatedArticles.clear();
                flowState.translationRequests.clear();
                flowState.translationLanguage = null;
                flowState.invalidate();
                FlowBlockListView.this.reloadAndScroll(null);
            }
        });
        this.translationDisclaimer.findViewById(Ids.translated_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.instance.dialogs().createMessage(FlowBlockListView.this.getContext(), null, FlowBlockListView.this.getContext().getString(Strings.translation_disclaimer)).show();
            }
        });
        // Attached here and removed in release, so a released view stops re-showing menus and
        // rebinding items.
        addOnLayoutChangeListener(this.layoutChangeListener);
        // Every adapter data-changed event on the bus triggers a full rebind on the main thread.
        // The subscription is held in disposables and cleared by release.
        this.disposables.add(EventBus.instance.observe(AdapterEvents.DataChanged.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            if (this.recyclerView.getAdapter() != null) {
                this.recyclerView.getAdapter().notifyDataSetChanged();
            }
        }));
    }

    /**
     * The bar height less 4 dp. For example, 168 px with 4 dp equal to 12 px gives 156. Before the
     * bar has been laid out, its height is 0 and the result is negative.
     */
    private int getBottomBarHeight() {
        return this.bottomBar.getHeight() - DeviceUtils.dpToPx(4);
    }

    /**
     * Pushes the event straight onto the bus subject, with null as the event's second argument.
     */
    public final void openNavigationTarget(NavigationEvent.Target target) {
        EventBus bus = EventBus.instance;
        NavigationEvent event = new NavigationEvent(target, null);
        bus.subject.onNext(event);
    }

    /**
     * The default list layout. HomeFeedView overrides it with a pullable layout.
     */
    public int getFlowViewId() {
        return Layouts.article_flow_recycler_view;
    }

    public Flow.Mode getMode() {
        return this.flowMode;
    }

    public SearchView getSearchView() {
        return this.searchView;
    }

    @Override
    public String getTranslatedLanguageIso() {
        // Requires adapter to be set, and returns null when no translation is applied.
        return this.adapter.state.translationLanguage;
    }

    public boolean canListen() {
        // Listening is offered when the device is online or speech is enabled in the settings.
        return DeviceUtils.isOnline() || App.instance.speechSettings().isEnabled();
    }

    public void setTitle(String title) {
        // Sets the title without touching its click listener.
        setTitleText(title, null);
    }

    /**
     * Static access to the private bar height, used from the inner listener classes.
     */
    public static int bottomBarHeightOf(FlowBlockListView view) {
        return view.getBottomBarHeight();
    }

    public void setNavigationIcon(int drawable, boolean removeBranding, boolean backButtonEnabled, View.OnClickListener listener) {
        // Stored for the search view's back handler.
        this.backButtonEnabled = backButtonEnabled;
        this.homeIcon.setImageResource(drawable);
        this.homeIcon.setOnClickListener(listener);
        // The search view's left margin is 12 dp when branding is removed, and 44 + 12 = 56 dp
        // otherwise. The existing layout params are changed in place.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.searchView.getLayoutParams();
        int i = 0;
        if (!removeBranding) {
            i = DeviceUtils.dpToPx(44);
        }
        layoutParams.leftMargin = i + DeviceUtils.dpToPx(12);
    }

    /**
     * Detaches everything the constructor attached: the layout listener, the tracking session, the
     * adapter and the bus subscriptions.
     */
    public void release() {
        removeOnLayoutChangeListener(this.layoutChangeListener);
        this.trackingSession.close();
        this.recyclerView.setAdapter(null);
        this.disposables.clear();
    }

    public void setTitleText(String title, View.OnClickListener clickListener) {
        this.titleView.setText(title);
        // An empty or null title is made INVISIBLE, so it keeps its space in the toolbar. A null
        // listener leaves any earlier listener in place.
        this.titleView.setVisibility(TextUtils.isEmpty(title) ? View.INVISIBLE : View.VISIBLE);
        if (clickListener != null) {
            this.titleView.setOnClickListener(clickListener);
        }
    }

    @Override
    public void applyTranslation(final TranslationLanguage translation) {
        // The target language is stored on the adapter's FlowState, and the state is invalidated
        // before the reload.
        FlowState flowState = this.adapter.state;
        flowState.translationLanguage = translation.language;
        flowState.invalidate();
        // In TopNews mode the last id in the visible range, widened by one item above and clamped
        // at 0, is saved as both firstVisibleId and restoreId so that the reload returns to it.
        // Visible positions 5..8 scan 4..8, and 0..3 scan 0..3.
        if (this.flowMode == Flow.Mode.TopNews) {
            int first = this.gridLayoutManager.findFirstVisibleItemPosition() - 1;
            int last = this.gridLayoutManager.findLastVisibleItemPosition();
            String articleId = null;
            if (last != -1) {
                for (int position = Math.max(0, first); position <= last; position++) {
                    FlowItem item = this.adapter.getItem(position).item;
                    if (item != null && item.getId() != null) {
                        articleId = item.getId();
                    }
                }
            }
            if (articleId != null) {
                TopNewsState topNewsState = (TopNewsState) this.adapter.state;
                topNewsState.firstVisibleId = articleId;
                topNewsState.restoreId = articleId;
            }
        }
        // Once the reload finishes, the disclaimer is shown with the language name in the device
        // locale. When the bottom bar is visible, the disclaimer is lifted by the bar height less
        // 4 dp and the bar's own translation is reset.
        reloadAndScroll(new Runnable() {
            @Override
            public void run() {
                FlowBlockListView.this.translationDisclaimer.setVisibility(View.VISIBLE);
                ((TextView) FlowBlockListView.this.findViewById(Ids.translated_into)).setText(App.instance.context.getString(Strings.translated_into, new Locale(translation.language).getDisplayLanguage(Locale.getDefault())));
                if (FlowBlockListView.this.bottomBar.getVisibility() == View.VISIBLE) {
                    FlowBlockListView flowBlockListView = FlowBlockListView.this;
                    flowBlockListView.translationDisclaimer.setTranslationY(-bottomBarHeightOf(flowBlockListView));
                    FlowBlockListView.this.bottomBar.setTranslationY(0.0F);
                }
            }
        });
    }

    /**
     * The first visible position is read before the reload and restored after it. The layout
     * manager can be cast to LinearLayoutManager because GridLayoutManager extends it. onReload is
     * handed to the adapter, which runs it after reloading.
     */
    public final void reloadAndScroll(Runnable onReload) {
        int pos = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        FlowBlockAdapter flowAdapter = this.adapter;
        flowAdapter.onReload = onReload;
        flowAdapter.reload();
        this.recyclerView.getLayoutManager().scrollToPosition(pos);
    }
}
