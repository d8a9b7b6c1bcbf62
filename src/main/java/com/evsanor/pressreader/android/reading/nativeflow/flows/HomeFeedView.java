/*
 * Shows the home feed as a TopNews flow list in a pull-to-refresh layout backed by a
 * HomeFeedAdapter. loadFeed creates the adapter for a feed id and subscribes to changed-feed
 * events, which update the adapter's TopNewsState and reload it. Pull-to-refresh builds a fresh
 * adapter with no feed id and puts it in the list only once the adapter reports that it is
 * initialised. A personalization event shows the home destination prompt when one is pending.
 * release repeats the base cleanup and also disposes both subscription holders.
 */
package com.evsanor.pressreader.android.reading.nativeflow.flows;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

import com.evsanor.pressreader.android.ContextUtils;
import app.modules.shared.core.Ids;
import app.modules.shared.core.Layouts;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.util.EventBus;
import app.modules.shared.core.prompts.DestinationPrompt;
import app.reader.android.core.smartflow.nativeflow.callbacks.FlowViewCallback;
import app.modules.shared.core.reading.flow.callbacks.FlowCallbackWrapper;
import app.modules.shared.core.reading.flow.states.FlowState;
import app.modules.shared.core.reading.flow.states.TopNewsState;
import app.modules.shared.core.reading.flow.views.FlowHost;
import app.modules.shared.core.reading.flow.views.adapters.FlowBlockAdapter;
import app.modules.shared.core.reading.flow.views.adapters.HomeFeedAdapter;
import app.reader.android.core.smartflow.model.Flow;
import app.modules.shared.core.services.analytics.types.AnalyticsAction;
import app.modules.shared.core.services.analytics.types.AnalyticsEvent;
import app.modules.shared.core.services.analytics.types.AnalyticsScreen;
import app.modules.shared.core.services.events.FeedChangedEvent;
import app.modules.shared.core.services.events.PersonalizationEvent;
import android.app.Activity;

import com.evsanor.pressreader.android.reading.PdfDocumentController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

public class HomeFeedView extends FlowBlockListView {
    /**
     * The changed-feed subscription from the latest loadFeed call. It is replaced on each call and
     * disposed by release.
     */
    public Disposable subscription = null;
    /**
     * Holds the personalization subscription and is cleared by release.
     */
    public CompositeDisposable subscriptions = new CompositeDisposable();

    public HomeFeedView(NativeSmartFlow smartFlow, FlowViewCallback callback, PdfDocumentController flowSource, FlowHost host) {
        super(smartFlow, Flow.Mode.TopNews, callback, flowSource, host);
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(Ids.swipe_container);
        // this.adapter is replaced at once, while the list keeps showing the old adapter until the
        // new one's initialise callback sets it and stops the spinner. The new state has a null
        // feed id, not the one passed to loadFeed.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            this.adapter = createAdapter(new TopNewsState(null), wrapCallback(this.callback), this.flowSource, this.flowHost, this.flowMode, Boolean.valueOf(true), () -> {
                this.recyclerView.setAdapter(this.adapter);
                refreshLayout.setRefreshing(false);
            });
        });
        // The search view stays expanded and the home icon is hidden, so the back arrow set by the
        // base constructor is not shown.
        this.searchView.setIconifiedByDefault(false);
        this.homeIcon.setVisibility(GONE);
        this.subscriptions.add(EventBus.instance.observe(PersonalizationEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            // The prompt and its analytics event appear only while the home destination prompt is
            // registered as pending.
            if (DestinationPrompt.registry.isPending("DESTINATION_SCREEN_HOME")) {
                Activity activity = ContextUtils.getActivity(getContext());
                new DestinationPrompt(getContext()).show(activity, "DESTINATION_SCREEN_HOME");
                App.instance.analytics.track(AnalyticsEvent.PersonalizationCompleted, AnalyticsAction.Presented, AnalyticsScreen.ForYou);
            }
        }));
    }

    public void loadFeed(String feedId) {
        // Builds the adapter with a header and a wrapped callback, then attaches it right away,
        // unlike the refresh path.
        this.adapter = createAdapter(new TopNewsState(feedId), wrapCallback(this.callback), this.flowSource, this.flowHost, this.flowMode, Boolean.valueOf(true), null);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setOverScrollMode(OVER_SCROLL_ALWAYS);
        // The previous feed subscription is disposed first, so only the latest feed reacts to
        // change events.
        Disposable previous = this.subscription;
        if (previous != null) {
            previous.dispose();
            this.subscription = null;
        }
        // Only feeds flagged as changed get through. The new feed is written into the current
        // adapter's TopNewsState, which is invalidated and reloaded on the main thread.
        this.subscription = EventBus.instance.observe(FeedChangedEvent.class).filter((Predicate<FeedChangedEvent>) event -> {
            return event.feed.changed;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            TopNewsState topNewsState = (TopNewsState) this.adapter.state;
            topNewsState.feed = event.feed;
            topNewsState.invalidate();
            FlowBlockAdapter currentAdapter = this.adapter;
            if (currentAdapter instanceof HomeFeedAdapter) {
                FlowBlockAdapter homeAdapter = (HomeFeedAdapter) currentAdapter;
                if (homeAdapter.items.size() > 0) {
                    homeAdapter.items.get(0);
                }
            }
            this.adapter.reload();
        });
        // The overflow menu button is shown only after a feed has been loaded.
        this.menuButton.setVisibility(VISIBLE);
    }

    @Override
    public int getFlowViewId() {
        return Layouts.article_flow_pullable_recycler_view;
    }

    public void scrollToArticle(String articleId) throws Exception {
        // Does nothing when there is no adapter or the id is null or empty. Otherwise it finds the
        // first item whose id matches.
        if (this.adapter != null && !TextUtils.isEmpty(articleId)) {
            int index = -1;
            for (int i = 0; i < this.adapter.getItemCount(); i++) {
                if (this.adapter.getItem(i) != null && this.adapter.getItem(i).item != null && articleId.equals(this.adapter.getItem(i).item.getId())) {
                    index = i;
                    break;
                }
            }
            // The list scrolls only when the match lies after the last visible index. A missing id, or
            // one at or before that index, leaves the list where it is.
            if (index >= 0 && index > this.gridLayoutManager.findLastVisibleItemPosition()) {
                RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
                // GridLayoutManager is a LinearLayoutManager, so this branch runs and puts the
                // match at the top with no offset.
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(index, 0);
                    return;
                }
                layoutManager.scrollToPosition(index);
            }
            return;
        }
    }

    /**
     * Used by both loadFeed and pull-to-refresh to build the adapter. initializeCallback is run by
     * the adapter once it is ready, and may be null.
     */
    public HomeFeedAdapter createAdapter(FlowState state, FlowViewCallback callback, PdfDocumentController flowSource, FlowHost host, Flow.Mode flowMode, Boolean hasHeader, Runnable initializeCallback) {
        return new HomeFeedAdapter(state, callback, flowSource, host, flowMode, hasHeader, initializeCallback);
    }

    public FlowViewCallback wrapCallback(FlowViewCallback callback) {
        // An anonymous FlowCallbackWrapper subclass that adds no overrides.
        return new FlowCallbackWrapper(callback) {
        };
    }

    @Override
    public void release() {
        // Repeats the base release steps and also disposes the feed subscription from loadFeed and
        // the personalization one.
        removeOnLayoutChangeListener(this.layoutChangeListener);
        this.trackingSession.close();
        this.recyclerView.setAdapter(null);
        this.disposables.clear();
        this.subscriptions.clear();
        Disposable current = this.subscription;
        if (current != null) {
            current.dispose();
            this.subscription = null;
        }
    }

    public static void ignoreError(Throwable error) throws Exception {
    }
}
