/*
 * A horizontal pager that snaps to one article per page, with a toolbar, a tools block and a page
 * preview. bind wraps the article list of a FlowBlockAdapter in its own RecyclerView adapter and
 * answers every change in that source with a full refresh. A SnapPageChangeListener logs each page
 * change as a swipe or a button move, switches currentView and calls updateCurrentArticle.
 * updateCurrentArticle rebinds the tools block, the page preview and the prev and next arrows for
 * the article shown. The adapter, the page listener and the service-update subscription share the
 * fields article, currentView and singleArticleMode.
 */
package com.evsanor.pressreader.android.reading.nativeflow;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;
import com.evsanor.pressreader.android.reading.nativeflow.views.AnimatedPagePreview;
import com.evsanor.pressreader.android.reading.nativeflow.views.ArticleToolsBlock;

import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.util.EventBus;
import app.client.mobile.common.core.analytics.AnalyticsTracker;
import app.client.mobile.common.core.events.ServiceUpdatedEvent;
import com.evsanor.pressreader.android.reader.model.article.Article;
import app.reader.android.core.data.model.ArticleIssue;
import app.reader.android.core.smartflow.nativeflow.ArticleListener;
import app.core.shared.common.util.device.DeviceUtils;
import app.reader.android.core.smartflow.model.Flow;
import app.modules.shared.core.reading.flow.views.adapters.FlowBlockAdapter;
import app.shared.common.base.reading.flow.blocks.ArticleBlock;
import app.modules.shared.core.reading.flow.items.FlowItem;
import app.reader.android.core.smartflow.nativeflow.sources.IssueFeedSource;
import app.client.mobile.common.utils.collections.ArrayUtils;
import app.client.mobile.common.widgets.recycler.SnapPageChangeListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import com.evsanor.pressreader.android.reading.PdfDocumentController;

public class ArticlesView extends FrameLayout {
    public RecyclerView recyclerView;
    public Service service;
    public AnimatedPagePreview pagePreview;
    public ArticleListener articleListener;
    /**
     * Taken from App.instance when the view is constructed.
     */
    public AnalyticsTracker tracker = App.instance.analytics;
    public boolean onlineFeed = false;
    public boolean newspaperMode = false;
    /**
     * Set by the prev and next buttons just before they scroll, so the page listener logs
     * "navigate" rather than "swipe"; the listener then clears it.
     */
    public boolean navigatingByButton;
    public ArticleToolsBlock articleToolsBlock;
    /**
     * The article shown. Set in bind and replaced in updateCurrentArticle with currentView's
     * article.
     */
    public Article article;
    public PdfDocumentController pdfController;
    public FlowBlockAdapter dataSource;
    public Toolbar toolbar;
    /**
     * The page treated as current. It is null until the first page is bound, and it is set back to
     * null when single-article access arrives, so the next bound page takes its place.
     */
    public ArticleDetailsView currentView;
    /**
     * When true, the pager holds exactly one page, showing this.article.
     */
    public boolean singleArticleMode;
    public MenuItem prevMenuItem;
    public MenuItem nextMenuItem;
    public View bottomToolbar;
    public String explicitHashtag;

    public ArticlesView(Context context) {
        super(context);
        initViews();
    }

    /**
     * -1 means the article is not in the source, the same reading bind gives it. From -1, next
     * scrolls to 0 when there is more than one item, and prev does nothing.
     */
    private int getCurrentPosition() {
        return dataSource.indexOf(article);
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.article_view, this);
        recyclerView = findViewById(R.id.articles);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        articleToolsBlock = (ArticleToolsBlock) findViewById(R.id.articleToolsBlock);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // With the tools block at the bottom, the pager's bottom margin equals the block's height,
        // so pages end above it.
        if (DeviceUtils.isToolsBlockAtBottom()) {
            final LayoutParams layoutParams = (LayoutParams) recyclerView.getLayoutParams();
            layoutParams.bottomMargin = articleToolsBlock.getLayoutParams().height;
            recyclerView.setLayoutParams(layoutParams);
        }

        pagePreview = (AnimatedPagePreview) findViewById(R.id.page_preview);
        bottomToolbar = findViewById(R.id.bottom_toolbar);

        toolbar.inflateMenu(R.menu.article_menu);

        final Menu menu = toolbar.getMenu();
        // The action views get the menu icons because the click listeners and the enabled and
        // alpha updates below work on the action views, not on the menu items.
        nextMenuItem = menu.findItem(R.id.toolbar_btn_next);
        ((ImageView) nextMenuItem.getActionView()).setImageDrawable(nextMenuItem.getIcon());

        prevMenuItem = menu.findItem(R.id.toolbar_btn_prev);
        ((ImageView) prevMenuItem.getActionView()).setImageDrawable(prevMenuItem.getIcon());

        // Moves one page forward from the current article's position unless it is the last page.
        // These buttons read dataSource and the adapter, so they do nothing useful before bind.
        nextMenuItem.getActionView().setOnClickListener(v -> {
            int currentPosition = getCurrentPosition();
            if (canGoNext(currentPosition)) {
                navigatingByButton = true;
                recyclerView.smoothScrollToPosition(currentPosition + 1);
            }
        });

        prevMenuItem.getActionView().setOnClickListener(v -> {
            int currentPosition = getCurrentPosition();
            // The first page has no previous one.
            if (currentPosition > 0) {
                navigatingByButton = true;
                recyclerView.smoothScrollToPosition(currentPosition - 1);
            }

        });
    }

    public ArticleDetailsView getCurrentView() {
        return currentView;
    }

    public void setExplicitHashtag(String hashtag) {
        this.explicitHashtag = hashtag;
    }

    public void setIsOnlineFeed(boolean isOnlineFeed) {
        this.onlineFeed = isOnlineFeed;
    }

    public void setNewspaperMode(boolean newspaperMode) {
        this.newspaperMode = newspaperMode;
    }

    public ArticlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Example: with 5 items, positions 0 to 3 return true and position 4 returns false.
     */
    public final boolean canGoNext(int position) {
        return position < recyclerView.getAdapter().getItemCount() - 1;
    }

    /**
     * Matches by article id among ArticleBlock entries only. If there is no match, -1 is passed on
     * as is.
     */
    public static void scrollToArticle(FlowBlockListView flowView, Article article) {
        final RecyclerView.LayoutManager layoutManager = flowView.recyclerView.getLayoutManager();
        FlowBlockAdapter adapter = flowView.adapter;

        int articlePosition = -1;

        // Scans in order and keeps the first match.
        for (int i = 0; i < adapter.source.items.size(); i++) {
            FlowItem item = adapter.source.items.get(i);
            if (item instanceof ArticleBlock && ((ArticleBlock) item).article.getId().equals(article.getId())) {
                articlePosition = i;
                break;
            }
        }
        layoutManager.scrollToPosition(articlePosition);
    }

    /**
     * Each article in the source gets one page. An article that is not found there switches the
     * pager to a single page showing that article alone (articlesFlow). The subscriptions go into
     * the caller's disposables, so the caller ends them.
     */
    public void bind(final FlowBlockAdapter dataSource, final ArticleSelectionListener selectionListener, final Article article, final Service service, final PdfDocumentController pdfController, final Flow.Mode section,
                     final ArticleDetailsView.Listener detailsListener, final ArticleListener articleListener, CompositeDisposable disposables) {
        this.service = service;

        this.pdfController = pdfController;
        this.pagePreview.setPdfDocumentController(pdfController);

        this.articleListener = articleListener;
        this.dataSource = dataSource;

        final int articlePosition = dataSource.indexOf(article);
        final boolean articlesFlow = articlePosition == -1;
        this.article = article;
        // The pager's positions index dataSource.source.articles directly, so any change in the
        // source, whatever its range or kind, refreshes the whole pager.
        RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(final int positionStart, final int itemCount) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onChanged() {
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount, final Object payload) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(final int positionStart, final int itemCount) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        };
        dataSource.registerAdapterDataObserver(adapterObserver);

        recyclerView.setAdapter(new RecyclerView.Adapter<ArticleViewHolder>() {

            @Override
            public void onBindViewHolder(final ArticleViewHolder holder, final int position) {
                holder.articleView.setPdfController(pdfController);
                holder.articleView.setListener(detailsListener);

                // In either single-page mode every position shows this.article; otherwise the
                // article at the same position in the source is shown.
                Article currentArticle = (articlesFlow || singleArticleMode) ? ArticlesView.this.article : dataSource.source.articles.get(position);
                holder.articleView.bind(currentArticle, ArticlesView.this.service, section, pdfController, ArticlesView.this.articleListener, null);

                // The first page bound becomes currentView. Clearing articleListener afterwards
                // means only that first page receives it, and later pages are bound with null.
                // post defers updateCurrentArticle until after this bind returns.
                if (currentView == null) {
                    ArticlesView.this.articleListener = null;
                    currentView = holder.articleView;
                    if (currentView != null) {
                        currentView.post(() ->
                                updateCurrentArticle(detailsListener, position, position, section));
                    }
                }

                // Load more articles when nearing the end of the list.
                View itemView = holder.itemView;
                // Example: with 20 articles, binding position 17, 18 or 19 posts loadMore. Posting
                // keeps it out of the bind call itself.
                if (position >= dataSource.source.articles.size() - 3) {
                    itemView.post(() -> dataSource.loadMore());
                }
            }

            @Override
            public ArticleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                // Each page is a FrameLayout as wide as the display, with the ArticleDetailsView
                // as its only child; ArticleViewHolder reads child 0, so the two must agree.
                FrameLayout view = new FrameLayout(parent.getContext());
                Point displaySize = DeviceUtils.getDisplaySize(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(displaySize.x, ViewGroup.LayoutParams.MATCH_PARENT));
                ArticleDetailsView articleView = new ArticleDetailsView(parent.getContext(), null, toolbar, bottomToolbar);
                articleView.setNewspaperMode(newspaperMode);
                articleView.setPdfController(pdfController);
                articleView.setExplicitHashtag(explicitHashtag);
                view.addView(articleView);

                return new ArticleViewHolder(view);
            }

            @Override
            public int getItemCount() {
                // One page in either single-page mode, otherwise one per article in the source.
                if (articlesFlow || singleArticleMode) {
                    return 1;
                } else {
                    return dataSource.source.articles.size();
                }
            }
        });
        // PagerSnapHelper makes each fling settle on a single page.
        SnapHelper helper = new PagerSnapHelper();

        helper.attachToRecyclerView(recyclerView);
        // Starts from the article's index, or 0 when it was not found. The lambda gets the old and
        // new page positions, and in either single-page mode it does nothing.
        final SnapPageChangeListener scrollListener = new SnapPageChangeListener(helper, articlePosition == -1 ? 0 : articlePosition, recyclerView.getAdapter(), (fromPosition, toPosition) -> {
                    if (!(articlesFlow || singleArticleMode)) {
                        if (!navigatingByButton) {
                            // A higher new position is logged as "left" for a swipe and "forward"
                            // for a button. The event carries the article from before the move,
                            // because this.article is only replaced in updateCurrentArticle below.
                            tracker.trackArticleNavigation("swipe", toPosition > fromPosition ? "left" : "right", this.article, this.dataSource.source instanceof IssueFeedSource);
                        } else {
                            tracker.trackArticleNavigation("navigate", toPosition > fromPosition ? "forward" : "back", this.article, this.dataSource.source instanceof IssueFeedSource);
                            navigatingByButton = false;
                        }

                        // The outgoing page's tracking session is paused before the switch, and
                        // the incoming page's session is resumed after the update.
                        if (currentView != null) {
                            currentView.trackingSession.pause();
                        }
                        currentView = ((ArticleViewHolder) recyclerView.findViewHolderForAdapterPosition(toPosition)).articleView;
                        selectionListener.onArticleSelected(currentView.getArticle());
                        updateCurrentArticle(detailsListener, fromPosition, toPosition, section);
                        currentView.trackingSession.resume();

                    }
                }
        );
        recyclerView.addOnScrollListener(scrollListener);

        disposables.add(dataSource.progressUpdates.subscribe((Consumer<Pair<Integer, Integer>>) status -> {
        }));

        // When an event brings singleArticleAccess, the pager switches on the main thread to one
        // page showing this.article. It drops currentView so the next bound page becomes current,
        // and uses the event's service for later binds.
        disposables.add(EventBus.instance
                .observe(ServiceUpdatedEvent.class)
                .filter(new Predicate<ServiceUpdatedEvent>() {
                    @Override
                    public boolean test(final ServiceUpdatedEvent e) {
                        return e.service.singleArticleAccess;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServiceUpdatedEvent>() {
                    @Override
                    public void accept(final ServiceUpdatedEvent e) {
                        singleArticleMode = true;
                        currentView = null;
                        ArticlesView.this.service = e.service;
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }));
        // Places the pager on the bound article without animation.
        recyclerView.scrollToPosition(articlePosition);
    }

    /**
     * Returns at once without a current page. Otherwise it reads the article from currentView,
     * looks up the Service for its newspaper's cid, and rebinds the tools block, the preview and
     * the arrows. Equal from and to positions mean a first show, not a move.
     */
    public void updateCurrentArticle(ArticleDetailsView.Listener detailsListener, int fromPosition, int toPosition, Flow.Mode section) {
        if (currentView == null){
            return;
        }
        article = currentView.getArticle();
        // Stays null when the article has no issue or no newspaper, and findByCid then gets null.
        String cid = null;
        if (article != null && article.issue != null && article.issue.getNewspaper() != null) {
            cid = article.issue.getNewspaper().cid;
        }

        final Service actionService = App.instance.getServiceManager().findByCid(cid);
        // Reads this.article when clicked, so the preview follows later updates without being
        // rebound.
        pagePreview.setOnClickListener(v -> detailsListener.onPagePreviewClick(this.article));
        currentView.setupCoordinator(toolbar);

        // Every listener here reads the article field when clicked, not the value it had when the
        // block was bound.
        articleToolsBlock.bind(
                this.article,
                onlineFeed,
                actionService,
                new ArticleToolsBlock.Listener() {
                    @Override
                    public void onListenClick() {
                        detailsListener.onListen(article);
                    }

                    @Override
                    public void onShareClick() {
                        DeviceUtils.shareArticle(ContextUtils.getActivity(getContext()), actionService, article);
                    }

                    @Override
                    public void onCommentsClick() {
                        detailsListener.onShowComments(article);
                    }

                    @Override
                    public void onTranslateClick() {
                        detailsListener.onTranslate(article);
                    }

                    @Override
                    public void onTextButtonClick(final View textButton) {
                        detailsListener.onShowTextOptions(article, (int) textButton.getX(), (int) textButton.getY(), textButton, false);
                    }
                });

        int articlesMoved = toPosition - fromPosition;
        Article currentArticle = this.article;
        ArticleIssue meta = currentArticle.issue;
        Flow.Mode articleSection = section;

        // True while the bottom toolbar is shifted down (translationY > 0).
        boolean animated = bottomToolbar.getTranslationY() > 0;

        // Needs issue info. In the Profile and TopNews sections, the preview shows only when the
        // device is online.
        boolean showLayoutPreview = meta != null &&
                (DeviceUtils.isOnline() || !ArrayUtils.contains(articleSection, new Flow.Mode[]{Flow.Mode.Profile, Flow.Mode.TopNews}));

        if (showLayoutPreview) {

            // When the preview was hidden, the tools block reserves 100 dp of right padding for
            // it, and the preview is shown as if animated.
            if (pagePreview.getVisibility() == GONE) {
                articleToolsBlock.setPadding(
                        articleToolsBlock.getPaddingLeft(),
                        articleToolsBlock.getPaddingTop(),
                        DeviceUtils.dpToPx(100),
                        articleToolsBlock.getPaddingBottom());
                animated = true;
            }

            // Example: one page forward with the toolbar in place and the preview already visible
            // gives startToEnd false and moveForward true; a first show gives startToEnd true.
            boolean startToEnd = articlesMoved == 0 || animated;

            boolean moveForward = articlesMoved > 0;

            // The page lookup needs the article's page number; without one the preview is left as
            // it is.
            if (article.page != null) {
                pagePreview.show(currentArticle, meta.getPage(actionService, article.page.number), moveForward, !startToEnd);
            }

        } else {
            // Hides the preview over 500 ms and sets the right padding equal to the left, giving
            // up the 100 dp reserve.
            pagePreview.animateVisibility(GONE, 500, 1, 0);
            articleToolsBlock.setPadding(
                    articleToolsBlock.getPaddingLeft(),
                    articleToolsBlock.getPaddingTop(),
                    articleToolsBlock.getPaddingLeft(),
                    articleToolsBlock.getPaddingBottom());
        }

        // Prev is enabled past position 0 and next by canGoNext; a disabled arrow is drawn at
        // alpha 127 out of 255.
        boolean hasPrevious = toPosition > 0;
        ImageView prevActionView = (ImageView) prevMenuItem.getActionView();
        prevActionView.setEnabled(hasPrevious);
        prevActionView.setImageAlpha(hasPrevious ? 255 : 127);

        boolean hasNext = canGoNext(toPosition);
        ImageView nextActionView = (ImageView) nextMenuItem.getActionView();
        nextActionView.setEnabled(hasNext);
        nextActionView.setImageAlpha(hasNext ? 255 : 127);
        // Logs one article view for each call that gets past the null check.
        tracker.trackArticleView(ContextUtils.getActivity(getContext()), article);
    }

    /**
     * Expects the FrameLayout built in onCreateViewHolder, with the ArticleDetailsView as its
     * child 0.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public ArticleDetailsView articleView;

        public ArticleViewHolder(final View view) {
            super(view);
            articleView = (ArticleDetailsView) ((FrameLayout) view).getChildAt(0);
        }
    }

    /**
     * Called by the page listener with the article on the page just shown.
     */
    public interface ArticleSelectionListener {
        void onArticleSelected(Article article);
    }
}
