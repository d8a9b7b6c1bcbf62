/*
 * Runs a stack of full-screen child views (feed lists, article pagers, profile, bookmarks, opinion
 * forms) in which the last child is the one on screen and sets the reported mode, the tracking and
 * the back behaviour. Entry points such as search, showProfile, showArticle and showCategory
 * either reuse the top child or push a new one, attach a FlowBlockAdapter built over a feed
 * source, and then call show to fade the container in. closeTop slides the top child away and
 * removes it when the slide ends, and removeView then releases it and reports the new mode. A
 * FlowHelper and a FlowViewCallback, both built here, route clicks from the children back into
 * these methods through shared fields such as service, myLibraryItem, currentArticle and listener.
 * Child views receive callback when they are constructed, so init must run before any child is
 * created.
 */
package com.evsanor.pressreader.android.reading.nativeflow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.graphics.glide.PRAppGlideModule;
import com.evsanor.pressreader.android.mylibrary.NewspaperInfo;
import com.evsanor.pressreader.android.opinion.CreateOpinionView;
import com.evsanor.pressreader.android.reading.nativeflow.comments.AddCommentView;
import com.evsanor.pressreader.android.reading.nativeflow.comments.AddCommentViewFlow;
import com.evsanor.pressreader.android.reading.nativeflow.comments.AddOpinionView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.BookmarksView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.CategoryView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.DataProviderView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.HomeFeedView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.IssueTextView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.OpinionView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.ProfileView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.SearchResultsView;
import com.evsanor.pressreader.android.reading.nativeflow.model.Collection;
import com.evsanor.pressreader.android.reading.smartflow.ArticleHtmlWebViewRoot;
import com.evsanor.pressreader.android.reading.PdfDocumentController;
import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.pressreader.android.view.model.UserInfo;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.reader.android.core.BaseActivity;
import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.util.EventBus;
import app.reader.android.core.data.ArticleVideoPlayer;
import com.evsanor.pressreader.android.core.Clock;
import app.reader.android.core.data.FileStorage;
import app.reader.android.core.data.IssueDetails;
import app.reader.android.core.data.analytics.search.SearchOrigin;
import app.modules.shared.core.services.analytics.sessions.TrackingSession;
import app.reader.android.core.data.events.AuthorizationChangedEvent;
import app.reader.android.core.data.feed.HomeFeedLoader;
import app.reader.android.core.data.library.MyLibraryItem;
import com.evsanor.pressreader.android.reader.model.article.Article;
import app.reader.android.core.data.model.ArticleButton;
import app.reader.android.core.data.model.ArticleIssue;
import app.modules.shared.core.reading.flow.items.FlowItem;
import app.reader.android.core.data.model.IssueReference;
import app.reader.android.core.data.translation.model.TranslationLanguage;
import app.core.shared.common.util.device.DeviceUtils;
import app.reader.android.core.data.utils.UserSettings;
import app.reader.android.core.locator.AppComponent;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import app.reader.android.core.newspaper.NewspaperOpener;
import app.reader.android.core.opinion.CloseOpinionClickListener;
import app.reader.android.core.opinion.CreateOpinionListener;
import app.reader.android.core.opinion.OpinionItem;
import app.reader.android.core.opinion.PublishOpinionClickListener;
import app.reader.android.core.search.SearchQuery;
import app.reader.android.core.smartflow.FlowPopup;
import app.reader.android.core.smartflow.FlowPopupBuilder;
import app.reader.android.core.smartflow.FlowViewHolderHandler;
import app.reader.android.core.smartflow.SmartFlowArgs;
import app.reader.android.core.smartflow.SmartFlowView;
import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.ArticleListener;
import app.reader.android.core.smartflow.nativeflow.FlowHelper;
import app.reader.android.core.smartflow.nativeflow.FlowPopupHandler;
import app.modules.shared.core.reading.flow.TranslationTarget;
import app.reader.android.core.smartflow.nativeflow.callbacks.FlowViewCallback;
import app.reader.android.core.smartflow.nativeflow.callbacks.ProfileSettingsClickListener;
import app.reader.android.core.smartflow.nativeflow.interests.InterestsManager;
import app.reader.android.core.smartflow.nativeflow.interests.model.CollectionInfo;
import app.reader.android.core.smartflow.nativeflow.layout.ArticleMediaController;
import app.modules.shared.core.reading.flow.views.FlowHost;
import app.reader.android.core.smartflow.nativeflow.layout.FlowLayoutEvents;
import app.modules.shared.core.reading.flow.views.adapters.FlowBlockAdapter;
import app.reader.android.core.smartflow.nativeflow.menu.ArticleOptionsMenu;
import app.reader.android.core.smartflow.nativeflow.model.ArticleShareDetails;
import app.reader.android.core.smartflow.nativeflow.model.FeedBlock;
import app.reader.android.core.smartflow.nativeflow.model.FeedSectionBlock;
import app.reader.android.core.smartflow.nativeflow.sources.BaseFeedSource;
import app.reader.android.core.smartflow.nativeflow.sources.CategoryFeedSource;
import app.reader.android.core.smartflow.nativeflow.sources.CollectionFeedSource;
import app.reader.android.core.smartflow.nativeflow.sources.DefaultFeedSource;
import app.reader.android.core.smartflow.nativeflow.sources.FeedSource;
import app.reader.android.core.smartflow.nativeflow.sources.IssueFeedSource;
import app.reader.android.core.smartflow.nativeflow.sources.OpinionFeedSource;
import app.reader.android.core.smartflow.nativeflow.sources.ProfileFeedSource;
import app.reader.android.core.smartflow.nativeflow.sources.SearchFeedSource;
import app.reader.android.core.smartflow.nativeflow.sources.SimilarArticlesFeedSource;
import app.reader.client.core.images.server.ImageServer;
import app.base.shared.core.rx.handlers.ErrorHandlers;
import com.bluelinelabs.conductor.Router;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * Acts as the native SmartFlowView: one container whose children act as a navigation stack.
 * Pushing goes through addView, which also pauses the old top's tracking. Popping goes through
 * closeTop, slideUp/slideDown and removeView. canGoBack and getMode look only at the child with
 * the highest index.
 */
public class NativeSmartFlow extends CoordinatorLayout implements SmartFlowView {
    /**
     * Created in init and passed to every child view's constructor, so a child built before init
     * receives null.
     */
    public FlowViewCallback callback;
    /**
     * Holds the temporary camera file that onTakePhoto creates. onActivityResult reads it for
     * request 10003, and release deletes the file.
     */
    public Uri photoUri;
    /**
     * Set from the init args in SmartFlow mode. showArticle reads it to build the issue text view,
     * and init reads its serviceName to pick the service.
     */
    public MyLibraryItem myLibraryItem;
    /**
     * The host's listener. Some paths, such as openIssue, onArticleClosed and onVisibilityChanged,
     * call it without a null check, so setListener must run before those paths.
     */
    public ArticleHtmlWebViewRoot.SmartFlowListener listener;
    /**
     * The article last reported as shown by the top child. getArticle returns it, and hide passes
     * it to onArticleHidden.
     */
    public Article currentArticle;
    /**
     * showProfile clears it, which disposes every subscription inside, including those that
     * openArticle hands to ArticlesView.bind. release disposes it for good.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Disposed in release. After that, RxJava disposes any subscription that is added to it.
     */
    public CompositeDisposable articleDisposables = new CompositeDisposable();
    public PdfDocumentController pdfController;
    /**
     * Fallback adapter that openArticle and openArticleDetails use when no FlowBlockListView is in
     * the stack. This class never assigns it, so callers must set it.
     */
    public FlowBlockAdapter topAdapter;
    /**
     * Written through setService so that flowHelper.service stays the same object.
     */
    public Service service;
    public FlowHost flowHost;
    /**
     * Set while the fade-in runs. hide checks it and does nothing until the fade ends.
     */
    public boolean showing;
    /**
     * Set while the non-animated fade-out runs. show checks it, so a show requested during a hide
     * is dropped.
     */
    public boolean hiding;
    public FlowHelper flowHelper;
    // Shows opinion items delivered through messages
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only messages whose what equals 100006 and whose obj is an OpinionItem open an
            // opinion. All other messages go straight to the default handling.
            if (message.what == 100006) {
                Object obj = message.obj;
                if (obj instanceof OpinionItem) {
                    NativeSmartFlow.this.showOpinion((OpinionItem) obj);
                }
            }
            super.handleMessage(message);
        }
    };

    /**
     * Each constructor wraps the given context in a fixed light theme before super runs, so
     * children inflate with that theme whatever the host activity uses. Each constructor then
     * calls setup.
     */
    public NativeSmartFlow(Context context) {
        super(new ContextThemeWrapper(context, R.style.Theme_Pressreader_Light_DarkActionBar));
        setup();
    }

    public NativeSmartFlow(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.Theme_Pressreader_Light_DarkActionBar), attrs);
        setup();
    }

    public NativeSmartFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextThemeWrapper(context, R.style.Theme_Pressreader_Light_DarkActionBar), attrs, defStyleAttr);
        setup();
    }

    /**
     * Sets the accessibility description, takes the FlowHost from the service locator, and creates
     * the FlowHelper whose listener sends helper events back into this container.
     */
    public final void setup() {
        setContentDescription(getContext().getString(R.string.smartflow_desc));
        flowHost = ((AppComponent) ServiceLocator.instance.component).flowHostProvider.get();
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Forwards a size only when the width or height really changed and both are
                // positive. A layout pass that moves the view without resizing it is skipped, and
                // so is a first pass that reports a zero size, so flowHost never sees a size of
                // zero.
                if (oldBottom - oldTop != bottom - top || right - left != oldRight - oldLeft) {
                    int width = right - left;
                    if (width > 0) {
                        int height = bottom - top;
                        if (height > 0) {
                            flowHost.onSizeChanged(getContext(), width, height);
                        }
                    }
                }
            }
        });

        // The helper keeps its own copies of service and myLibraryItem, and setService and
        // setMyLibraryItem update those copies.
        flowHelper = new FlowHelper(getContext());
        flowHelper.listener = new FlowHelper.Listener() {
            @Override
            public Object getFeedSource() {
                // Uses the FlowBlockListView nearest the top. Article pagers stacked above it are
                // skipped, so an open article still reports the feed it came from.
                FlowBlockListView list = getLastFlowBlockListView();
                return list != null ? list.adapter.source : null;
            }

            @Override
            public Flow.Mode getMode() {
                return getLastFlowBlockMode();
            }

            @Override
            public void onSearch(SearchQuery q) {
                NativeSmartFlow.this.search(q);
            }

            @Override
            public void onOpenProfile(SearchQuery q) {
                NativeSmartFlow.this.openProfileFromQuery(q);
            }

            // Inside this anonymous listener, getMode() resolves to the listener's own getMode,
            // which is getLastFlowBlockMode. The container therefore closes when the nearest feed
            // list is SmartFlow, even if an article pager sits above it.
            @Override
            public void onArticleClosed(Article article) {
                NativeSmartFlow.this.listener.onArticleHidden(article, false, true);
                if (getMode() == Flow.Mode.SmartFlow) {
                    NativeSmartFlow.this.close();
                }
            }

            @Override
            public void onOpenIssue(Article article) {
                NativeSmartFlow.this.openIssue(article);
            }

            @Override
            public void onShowMenu(Article article, View imageView) {
                NativeSmartFlow.this.showArticleMenu(article, imageView);
            }

            @Override
            public void onCommentsChanged(String feed, int offset) {
                // The feed and offset arguments are not used. Every direct child that is a list is
                // redrawn, and every direct child that is an ArticleDetailsView is rebound with
                // its own current fields, so comment counts refresh across the whole stack at
                // once.
                for (int i = 0; i < getChildCount(); i++) {
                    View childView = getChildAt(i);
                    if (childView instanceof FlowBlockListView) {
                        FlowBlockListView fblv = (FlowBlockListView) childView;
                        fblv.recyclerView.getAdapter().notifyDataSetChanged();
                    } else if (childView instanceof ArticleDetailsView) {
                        ArticleDetailsView adv = (ArticleDetailsView) childView;
                        adv.bind(adv.article, adv.articleService, adv.flowMode, adv.pdfController, adv.articleListener, adv.translation);
                    }
                }
            }

            @Override
            public void onOpenOpinion(OpinionItem opinionItem) {
                NativeSmartFlow.this.showOpinion(opinionItem);
            }
        };
    }

    /**
     * updateTracking(false) runs before super.addView, so it pauses the session of the child that
     * is about to be covered, not the new one.
     */
    @Override
    public void addView(View childView) {
        updateTracking(false);
        if (childView instanceof FlowBlockListView) {
            FlowBlockListView featureView = (FlowBlockListView) childView;
            // Each list child gets a submit handler that runs a search through this container, so
            // a query typed in any feed's search box opens search results.
            final SearchView svFlow = featureView.getSearchView();
            svFlow.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    NativeSmartFlow.this.search(new SearchQuery(query));
                    // On a view that is not a results list, the box is emptied, because the query
                    // moves to the results view. In SearchResultsView the text stays so the user
                    // can refine it.
                    if (!(childView instanceof SearchResultsView)) {
                        svFlow.setQuery((String) null, false);
                    }

                    // Returning true marks the submit as handled, so the SearchView does not apply
                    // its default submit action.
                    return true;
                }
            });
        }
        // Every child fills the container.
        childView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        super.addView(childView);
        // Runs after the child is attached, so the mode scan in updateMode already sees the new
        // child.
        updateMode();
    }

    @Override
    public void removeView(View view) {
        // Detaches the view, frees its subscriptions and players, then reports the mode of what is
        // now on top. The slide animations call this when they end.
        super.removeView(view);
        releaseView(view);
        updateMode();
    }

    @Override
    public void setListener(ArticleHtmlWebViewRoot.SmartFlowListener listener) {
        this.listener = listener;
    }

    /**
     * No-op in this implementation.
     */
    @Override
    public void setMyLibraryClickFinish(boolean finish) {

    }

    /**
     * Releases children from top to bottom and disposes both subscription bags, but leaves the
     * children attached. It also deletes any temporary camera file. This is terminal: neither bag
     * accepts new work afterwards.
     */
    @Override
    public void release() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            releaseView(getChildAt(i));
        }
        disposables.dispose();
        articleDisposables.dispose();
        flowHelper.release();
        if (photoUri != null) {
            new File(photoUri.getPath()).delete();
        }
    }

    @Override
    public void setPdfController(PdfDocumentController controller) {
        pdfController = controller;
    }

    /**
     * This view provides no image server, so callers get null.
     */
    @Override
    public ImageServer getImageServer() {
        return null;
    }

    /**
     * The pause, resume and destroy host hooks do nothing here.
     */
    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The popup opened last from a section menu always sees the result first, whatever the
        // request code.
        FlowPopup popup = flowHelper.popup;
        if (popup != null) {
            popup.onActivityResult(requestCode, resultCode, data);
        }
        // Needs at least two children and the top child must contain an add_comment_view. The
        // picked image's Uri is then attached to that comment form.
        if (requestCode == 30001 && data != null && data.getData() != null && getChildCount() > 1) {
            View commentView = getChildAt(getChildCount() - 1).findViewById(R.id.add_comment_view);
            if (commentView != null && commentView instanceof AddCommentView) {
                ((AddCommentView) commentView).attachImage(data.getData());
            }
        } else if (requestCode == 10002 && data != null && data.getData() != null) {
            // Code 10002 is what pickImage starts the picker with. The chosen image goes to the
            // profile view only when it is still on top.
            View lastChild = getLastChild();
            if (lastChild != null && lastChild instanceof ProfileView) {
                ((ProfileView) lastChild).uploadImage(data.getData());
            }
        } else if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            // Code 10003 is what onTakePhoto starts the camera with. photoUri must still hold the
            // file created there.
            View lastChild = getLastChild();
            if (lastChild != null && lastChild instanceof ProfileView) {
                File photoFile = new File(photoUri.getPath());
                // A non-empty file is uploaded at once. An empty file means the camera has not
                // finished writing it yet.
                if (photoFile.length() > 0L) {
                    ((ProfileView) lastChild).uploadImage(photoUri);
                } else {
                    // Wait for the camera to finish writing the photo
                    new CountDownTimer(7000L, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Checks once a second for up to seven seconds. The first tick on
                            // which the file decodes as a bitmap uploads it and cancels the timer.
                            // If it never decodes, onFinish does nothing and no upload happens.
                            if (BitmapFactory.decodeFile(photoFile.getAbsolutePath()) != null) {
                                ((ProfileView) lastChild).uploadImage(NativeSmartFlow.this.photoUri);
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    }.start();
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 20004 && data != null && getLastChild() instanceof FlowBlockListView) {
            // Code 20004 and the back_command extra come from requestSignIn. Command 1 reopens the
            // create-opinion form. Command 0 calls openAfterSignIn if the user is now signed in,
            // and asks for sign-in again otherwise. A missing extra gives -1, which matches
            // neither and does nothing.
            int backCommand = data.getIntExtra("back_command", -1);
            if (backCommand != 0) {
                if (backCommand == 1) {
                    showCreateOpinion();
                }
            } else {
                Service service = this.service;
                if (service != null && !service.isAnonymous()) {
                    getPageController().openAfterSignIn(getDialogRouter(), (String) null);
                } else {
                    requestSignIn(0);
                }
            }
        }
    }

    /**
     * Keeps the text scale within -3..3. For example, a scale of -2 becomes -3, while at -3
     * nothing is stored and no event is posted. The new value is written straight to preferences,
     * and a TextScaleChanged event goes out on the EventBus so open views can re-layout.
     */
    public void decreaseTextSize() {
        UserSettings settings = ServiceLocator.instance.userSettings;
        int scale = settings.getTextViewScale();
        if (scale > -3) {
            scale--;
            settings.preferences.edit().putInt("text_view_scale_native", scale).apply();
            EventBus bus = EventBus.instance;
            FlowLayoutEvents.TextScaleChanged event = new FlowLayoutEvents.TextScaleChanged();
            bus.subject.onNext(event);
        }
    }

    /**
     * The mirror of decreaseTextSize: a scale of 2 becomes 3, and at 3 nothing changes and no
     * event is posted.
     */
    public void increaseTextSize() {
        UserSettings settings = ServiceLocator.instance.userSettings;
        int scale = settings.getTextViewScale();
        if (scale < 3) {
            scale++;
            settings.preferences.edit().putInt("text_view_scale_native", scale).apply();
            EventBus bus = EventBus.instance;
            FlowLayoutEvents.TextScaleChanged event = new FlowLayoutEvents.TextScaleChanged();
            bus.subject.onNext(event);
        }
    }

    @Override
    public void resetIssuePosition(boolean saveVisibility) {
        View lastChild = getLastChild();
        if (lastChild instanceof IssueTextView) {
            IssueTextView issueTextView = (IssueTextView) lastChild;
            issueTextView.scrollToItem((Article) null);
        }
    }

    @Override
    public Completable onItemsUpdated(List<FlowItem> items) {
        return Completable.complete();
    }

    @Override
    public void openProfile(String userId) {
        showProfile(userId, null);
    }

    @Override
    public void openProfileFromQuery(SearchQuery query) {
        // A null query gives a null profile id, which showProfile treats as the signed-in user's
        // own profile.
        showProfile(query != null ? query.params.optString("profileId") : null,
                query != null ? query.params.optString("bookmarkId") : null);
    }

    @Override
    public void showProfile(String userId, String domainId) {
        // Goes ahead when online, when userId is null (own profile), or when it equals the current
        // service's user id. Any other profile opened while offline does nothing.
        if (DeviceUtils.isOnline() || userId == null || userId.equals(Clock.getCurrentService().getUserId())) {
            // Clearing here also drops an earlier authorization watcher, so at most one such
            // subscription is alive.
            disposables.clear();
            if (userId == null) {
                // For the own profile, each authorized AuthorizationChangedEvent rebuilds the
                // whole stack on the main thread. Every child is released and removed, and a fresh
                // profile view is pushed.
                disposables.add(EventBus.instance.observe(AuthorizationChangedEvent.class)
                        .filter((Predicate<AuthorizationChangedEvent>) event -> event.state.authorized)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(event -> {
                            for (int i = getChildCount() - 1; i >= 0; i--) {
                                releaseView(getChildAt(i));
                            }
                            removeAllViews();
                            addProfileView(userId, domainId);
                        }));
            }

            View lastView = getLastChild();
            // If the top profile already shows this user, nothing is pushed, so repeated taps do
            // not stack copies of the same profile.
            if (lastView instanceof ProfileView) {
                ProfileView pv = (ProfileView) lastView;
                if (((ProfileFeedSource) pv.adapter.source).isSameUser(userId)) {
                    return;
                }
            }

            addProfileView(userId, domainId);
        }
    }

    /**
     * Pushes the ProfileView first and then configures it. Because of that, the updateMode inside
     * addView runs while the adapter is still null and cannot report Profile. The updateMode call
     * at the end reports it once the adapter is set.
     */
    public final void addProfileView(String userId, String domainId) {
        ProfileView pv = new ProfileView(this, callback, pdfController, flowHost);
        addView(pv);
        Service service = this.service;

        // TextUtils.isEmpty treats both null and "" as the own profile, and that profile gets a
        // settings icon in place of navigation.
        boolean self = TextUtils.isEmpty(userId);
        if (self) {
            pv.setNavigationIcon(R.drawable.ic_settings_black_24dp, false, false, new ProfileSettingsClickListener(pv));
        }

        UserInfo user = service.userInfo;
        // Editable for the own profile, or when userId matches the signed-in user. When self is
        // false, userId is non-empty, so the equals call has a receiver.
        pv.editable = self || (user != null && userId.equals(user.userId));
        pv.changeCoverButton.setVisibility(pv.editable ? VISIBLE : GONE);
        pv.toolbar.setBackgroundResource(R.color.transparent);
        pv.recyclerView.setPadding(0, 0, 0, 0);

        ProfileFeedSource flowSource = new ProfileFeedSource(service, userId, domainId);
        pv.adapter = new FlowBlockAdapter(flowSource, pv.callback, pv.flowSource, pv.flowHost, pv.flowMode);
        pv.recyclerView.setAdapter(pv.adapter);
        pv.menuButton.setVisibility(VISIBLE);
        show();
        updateMode();
    }

    /**
     * Hides the soft keyboard from whichever view has focus, and does so before the state check,
     * so it happens even when a show or hide animation is already running.
     */
    @Override
    public void hide(boolean animated, boolean dialog) {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // getActivity must resolve to an activity here, or getCurrentFocus throws.
        View v = ContextUtils.getActivity(getContext()).getCurrentFocus();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // Does nothing while a show or hide animation is running, so a hide cannot cut into a
        // fade-in.
        if (!hiding && !showing) {
            hiding = true;
            if (listener != null) {
                listener.onArticleHidden(currentArticle, animated, dialog);
            }

            // With animated false, the whole container fades out over 100 ms and then goes GONE.
            // With animated true, only the hiding flag is reset and visibility is left unchanged
            // here.
            if (!animated) {
                AlphaAnimation anim = new AlphaAnimation(1, 0);
                anim.setDuration(100);
                anim.setInterpolator(new LinearInterpolator());
                anim.setAnimationListener(new AlphaAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clears the flag before the visibility change, so a show triggered from
                        // onContentChanged is not blocked.
                        hiding = false;
                        setVisibility(GONE);
                        if (listener != null) {
                            listener.onContentChanged();
                        }
                    }
                });
                this.clearAnimation();
                this.startAnimation(anim);
            } else {
                hiding = false;
            }
        }
    }

    @Override
    public void goBack() {
        closeTop(true, true);
    }

    /**
     * Pops the top child. An animated pop first lets an AddCommentViewFlow's form consume the
     * back. isHide picks slideDown, otherwise slideUp. When only one child, or none, is left, the
     * listener's onClosed is also called.
     */
    public final void closeTop(boolean animated, boolean isHide) {
        View flowBlockListView = getLastChild();

        if (getChildCount() > 1) {
            if (animated && flowBlockListView instanceof AddCommentViewFlow) {
                AddCommentViewFlow v = (AddCommentViewFlow) flowBlockListView;
                if (v.commentForm.handleBack()) {
                    return;
                }
            }

            if (isHide) {
                slideDown(flowBlockListView);
            } else {
                slideUp(flowBlockListView);
            }

            // Removal waits for the slide to end, so the child beneath is still at count - 2. With
            // three children, index 2 slides out and index 1 resumes tracking.
            setTracking(getChildAt(getChildCount() - 2), true);
        } else {
            // With zero children nothing slides, but onClosed still fires.
            if (getChildCount() == 1) {
                if (isHide) {
                    slideDown(flowBlockListView);
                } else {
                    slideUp(flowBlockListView);
                }
            }

            if (listener != null) {
                listener.onClosed();
            }
        }
    }

    @Override
    public void close() {
        View flowBlockListView = getLastChild();

        if (flowBlockListView instanceof FlowBlockListView) {
            ((FlowBlockListView) flowBlockListView).trackingSession.stop();
        }

        hide(false, false);
    }

    @Override
    public void search(SearchQuery query) {
        // Reuses a SearchResultsView already on top, or pushes a new one. Either way it gets a
        // fresh adapter over a new SearchFeedSource.
        SearchResultsView featureView = obtainFlowView(Flow.Mode.Search);

        final Service dataSource = service;

        // Passing false sets the text without submitting, so the submit handler from addView does
        // not fire again.
        featureView.searchView.setQuery(query.getText(), false);

        SearchFeedSource source = new SearchFeedSource(dataSource, query);
        FlowBlockAdapter adapter = new FlowBlockAdapter(source, featureView.callback, featureView.flowSource, featureView.flowHost, featureView.flowMode, true, null);
        featureView.adapter = adapter;
        featureView.recyclerView.setAdapter(adapter);

        Context context = featureView.getContext();
        featureView.setTitleText(context.getString(R.string.search_results), null);

        // Keeps the search field expanded in place of the collapsed icon.
        featureView.searchView.setIconifiedByDefault(false);

        show();

        // Search analytics are sent only when an activity can be found from the context.
        Activity activity = ContextUtils.getActivity(getContext());
        if (activity != null) {
            ServiceLocator.instance.analytics.trackSearch(activity, query.getText(), SearchOrigin.ForYou);
        }
    }

    /**
     * Always pushes a new list. Its position indicator is hidden and the adapter is attached after
     * the title is set.
     */
    public void showSimilar(final Article article) {
        FlowBlockListView flowBlockListView = new DataProviderView(this, Flow.Mode.Similar, callback, pdfController, flowHost, true);
        this.addView(flowBlockListView);

        BaseFeedSource articleSource = new SimilarArticlesFeedSource(article);

        FlowBlockAdapter adapter = new FlowBlockAdapter(articleSource, flowBlockListView.callback, flowBlockListView.flowSource, flowBlockListView.flowHost, flowBlockListView.flowMode, true, null);
        flowBlockListView.adapter = adapter;
        flowBlockListView.setTitleText(articleSource.getTitle(), null);
        flowBlockListView.positionView.setVisibility(GONE);

        flowBlockListView.recyclerView.setAdapter(adapter);
        show();
    }

    /**
     * Uses the service named by the article's library item. If the article, the issue or the item
     * is missing, null is passed and the service manager decides.
     */
    public final Service getServiceFor(Article article) {
        ArticleIssue issue;
        String serviceName;
        if (article != null && (issue = article.issue) != null && issue.getMyLibraryItem() != null) {
            serviceName = article.issue.getMyLibraryItem().serviceName;
        } else {
            serviceName = null;
        }
        return ServiceLocator.instance.getServiceManager().getService(serviceName);
    }

    /**
     * Sets the current service first if none is set yet. A BookmarksView already on top is reused
     * without calling show. Otherwise a new one is pushed and shown. Analytics run on every call.
     */
    public final void showBookmarks(final String url, final List<Collection> folders, final Collection selectedFolder) {
        View child = getLastChild();
        if (service == null) {
            setService(Clock.getCurrentService());
        }
        if (child instanceof BookmarksView) {
            BookmarksView bv = (BookmarksView) child;
            bv.showCollection(service, url, folders, selectedFolder);
        } else {
            BookmarksView bv = new BookmarksView(this, callback, pdfController, flowHost);
            this.addView(bv);
            bv.showCollection(service, url, folders, selectedFolder);
            show();
        }

        ServiceLocator.instance.analytics.trackCollectionOpened(ContextUtils.getActivity(getContext()), selectedFolder);
    }

    /**
     * A non-null article opens in an article pager. A null article opens the whole issue as a text
     * list, except when the top list is SmartFlow. With an empty stack getMode is null, so the
     * issue list is built, and myLibraryItem must then be non-null.
     */
    @Override
    public void showArticle(final Article article) {
        currentArticle = article;
        show();

        if (article != null) {
            openArticle(article, false);
        } else if (getMode() != Flow.Mode.SmartFlow) {
            MyLibraryItem issue = myLibraryItem;

            IssueTextView issueTextView = new IssueTextView(this, callback, pdfController, flowHost);
            addView(issueTextView);

            issueTextView.flowState = issue;

            // Issue details load asynchronously and are bound on the main thread. The subscription
            // lives in the issue view's own bag, so releasing that view cancels it.
            issueTextView.disposables.add(
                    ServiceLocator.instance.getIssueRepository().getIssueDetails(issue.getIssueId())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    (Consumer<IssueDetails>) tempIssue -> {
                                        issueTextView.bindIssue(issue, tempIssue);
                                    },
                                    ErrorHandlers.DEFAULT));


            Service dataSource = ServiceLocator.instance.getServiceManager().getService(issue.serviceName);

            IssueReference reference = issue.issueReference;

            IssueFeedSource articleSource = new IssueFeedSource(dataSource, reference);
            // The adapter's refresh hook reloads this same issue through the view.
            FlowBlockAdapter adapter = new FlowBlockAdapter(articleSource, issueTextView.callback, issueTextView.flowSource, issueTextView.flowHost, issueTextView.flowMode, true, () -> issueTextView.refreshIssue(issue));
            issueTextView.adapter = adapter;
            issueTextView.recyclerView.setAdapter(adapter);
            issueTextView.setTitleText(issue.title, v -> {
                IssueTextView.onTitleClick(v);
            });

            issueTextView.tocButton.setVisibility(VISIBLE);
            issueTextView.tocButton.setOnClickListener(v -> {
                issueTextView.onPageSliderClick(v);
            });

            // The masthead is tried only if the view has an image slot and the file exists.
            // requireNonNull turns a failed decode (null bitmap) into an exception, which swaps
            // back to the text title. If the slot or the file is missing, both views keep their
            // state.
            if (issueTextView.mastheadImage != null && issueTextView.flowState.getMastheadFile().exists()) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(issueTextView.flowState.getMastheadFile().getAbsolutePath());
                    issueTextView.mastheadImage.setImageBitmap(Objects.requireNonNull(bitmap));

                    issueTextView.mastheadImage.setVisibility(VISIBLE);
                    issueTextView.titleView.setVisibility(GONE);
                } catch (Throwable ignored) {
                    issueTextView.mastheadImage.setVisibility(GONE);
                    issueTextView.titleView.setVisibility(VISIBLE);
                }
            }

            // The title is the issue date, formatted with the date_format_1 pattern in the
            // device's default locale.
            issueTextView.title = issueTextView.flowState.formatDate(issueTextView.getResources().getString(R.string.date_format_1), Locale.getDefault());

            if (listener != null) {
                listener.onBack();
            }
        }
    }

    @Override
    public void openComments(Article article) {
        FlowHelper helper = flowHelper;
        (helper.articleActions = helper.createArticleActions(article, (FlowViewHolderHandler) null)).openComments(article, (String) null);
    }

    @Override
    public void shareArticle(Article article, ArticleShareDetails details) {
        flowHelper.createArticleActions(article, (FlowViewHolderHandler) null).share(article, details);
    }

    /**
     * If a HomeFeedView is on top, it scrolls to the issue that HomeFeedLoader emits, and load
     * errors go to HomeFeedView.ignoreError. The feed argument is used only when a new home feed
     * is pushed.
     */
    public void showTopNews(String feed, boolean reload) {
        View child = getLastChild();
        if (child instanceof HomeFeedView) {
            HomeFeedView hfw = (HomeFeedView) child;

            hfw.disposables.add(
                    HomeFeedLoader
                            .load()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    issue -> hfw.scrollToArticle(issue),
                                    (Consumer<Throwable>) HomeFeedView::ignoreError));

            // reload loads the feed again; the scroll to the loaded issue happens in either
            // case.
            if (reload) {
                hfw.loadFeed((String) null);
            }
            return;
        }
        // No home feed yet: one is pushed and its feed loaded.
        HomeFeedView homeFeedView = new HomeFeedView(this, callback, pdfController, flowHost);
        addView(homeFeedView);
        homeFeedView.loadFeed(feed);
        show();
    }

    @Override
    public void refreshFeed(String feed) {
        View child = getLastChild();
        if (child instanceof FlowBlockListView) {
            ((FlowBlockListView) child).adapter.notifyDataSetChanged();
        }
    }

    /**
     * currentArticle changes only when the reporting view is the top child, so pages reporting
     * from under other views are ignored. An issue list on top also moves its position marker.
     */
    public void setLastArticleDisplayed(View v, Article article) {
        View child = getLastChild();
        if (child == v) {
            currentArticle = article;
        }

        if (child instanceof IssueTextView) {
            IssueTextView issueTextView = (IssueTextView) child;
            issueTextView.showPosition(article, true);
        }
    }

    @Override
    public void showOpinion(final OpinionItem opinionItem) {
        // Reuses an OpinionView already on top or pushes one. Each call builds a new
        // OpinionFeedSource, so the latest item replaces the shown one.
        OpinionView opinionView = obtainFlowView(Flow.Mode.Opinion);
        Service service = this.service;
        opinionView.toolbar.setBackgroundResource(R.color.transparent);
        opinionView.recyclerView.setPadding(0, 0, 0, 0);
        OpinionFeedSource flowSource = new OpinionFeedSource(opinionItem, service);
        FlowBlockAdapter adapter = new FlowBlockAdapter(flowSource, opinionView.callback, opinionView.flowSource, opinionView.flowHost, opinionView.flowMode);
        opinionView.adapter = adapter;
        opinionView.recyclerView.setAdapter(adapter);
        show();
    }

    /**
     * Returns the top list when its mode matches, with an unchecked cast to the caller's type.
     * Otherwise only Search and Opinion can build a fresh view, so callers must pass one of those
     * two.
     */
    public final <T extends FlowBlockListView> T obtainFlowView(Flow.Mode mode) {
        View lastChild = getLastChild();
        if (lastChild instanceof FlowBlockListView) {
            FlowBlockListView lastView = (FlowBlockListView) lastChild;
            if (lastView.getMode() == mode) {
                return (T) lastView;
            }
        }
        T featureView = null;
        if (mode == Flow.Mode.Search) {
            featureView = (T) new SearchResultsView(this, callback, pdfController, flowHost);
        } else if (mode == Flow.Mode.Opinion) {
            featureView = (T) new OpinionView(this, callback, pdfController, flowHost);
        }
        this.addView(featureView);
        return featureView;
    }

    /**
     * Each call pushes a new ArticlesView in newspaper mode. mode is read before the push, because
     * once the pager is on top getMode() returns null: it is not a FlowBlockListView.
     */
    public final void openArticle(final Article article, boolean animate) {
        currentArticle = article;
        getLastChild();

        ArticlesView articlesView = new ArticlesView(getContext(), null);
        articlesView.setNewspaperMode(true);
        Flow.Mode mode = getMode();

        this.addView(articlesView);
        ArticleListener listener = new ArticleListener(this);
        // When a feed list lies below, the pager pages through that feed's adapter and scrolls the
        // list to each page it shows. Otherwise topAdapter is used, and its callback repeats the
        // setLastArticleDisplayed logic for the pager.
        FlowBlockListView feedView = getTopFeedView();
        if (feedView != null) {
            Service dataSource = getServiceFor(article);
            PdfDocumentController controller = pdfController;
            articlesView.bind(feedView.adapter,
                    issue -> ArticlesView.scrollToArticle(feedView, issue), article, dataSource, controller, mode, listener, null, disposables);
        } else {
            articlesView.bind(topAdapter, tempArticle -> {
                View child = getLastChild();
                if (child == articlesView) {
                    currentArticle = tempArticle;
                }

                if (child instanceof IssueTextView) {
                    IssueTextView issueTextView = (IssueTextView) child;
                    issueTextView.showPosition(tempArticle, true);
                }
            }, article, getServiceFor(article), pdfController, getMode(), listener, null, disposables);
        }

        // Before the first layout getHeight is 0, so the display height is used. On a 1920 px
        // display, the pager starts 1920 px down and slides to 0 over 350 ms.
        if (animate) {
            int height = articlesView.getHeight();
            if (height == 0) {
                height = ((WindowManager) articlesView.getContext().getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getHeight();
            }

            ObjectAnimator slideAnim = ObjectAnimator.ofFloat(articlesView, "translationY", height, 0f);
            slideAnim.setDuration(350).setInterpolator(new AccelerateDecelerateInterpolator());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(slideAnim);
            animatorSet.start();
        }

    }

    /**
     * Interest mode applies when the source has a follow state. That branch hides the plain title,
     * shows the interest name in the collapsing header, and offsets the name by titleOffset. It
     * ends with the follow button GONE.
     */
    public final void showCategory(CategoryFeedSource source) {
        CategoryView categoryView = new CategoryView(this, callback, pdfController, flowHost);
        addView(categoryView);

        categoryView.interestMode = source instanceof CategoryFeedSource && source.followState != null;
        categoryView.adapter = new FlowBlockAdapter(source, categoryView.callback, categoryView.flowSource, categoryView.flowHost, categoryView.flowMode, true, () -> {
            categoryView.reload();
        });

        boolean isInterest = categoryView.interestMode;
        if (isInterest) {
            categoryView.setTitleText(null, null);
            AppBarLayout appBarLayout = (AppBarLayout) categoryView.findViewById(R.id.article_flow_appbar);
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) categoryView.findViewById(R.id.article_flow_collapsing_toolbar_layout);
            Button button = (MaterialButton) categoryView.findViewById(R.id.follow_button);

            collapsingToolbarLayout.setTitle(source.interestName);
            button.setVisibility(VISIBLE);

            AppBarLayout.LayoutParams lp =
                    (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();

            // The flags scroll the header away until it reaches its collapsed height, and snap it
            // fully open or shut when a scroll stops halfway.
            lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);

            String text = source.interestName;
            ViewGroup interestTitleContainer = (ViewGroup) categoryView.findViewById(R.id.interest_title_container);
            TextView interestTitle = (TextView) interestTitleContainer.findViewById(R.id.interest_title);
            interestTitle.setText(text);
            interestTitleContainer.setVisibility(VISIBLE);

            // throw null raises a NullPointerException, so both InterestsManager statics must be
            // set before an interest category opens.
            if (InterestsManager.followed == null) {
                throw null;
            }
            if (InterestsManager.repository == null) {
                throw null;
            }

            interestTitle.setTranslationX(categoryView.titleOffset);

            source.followState.intValue();

            if (InterestsManager.followed == null) {
                throw null;
            }
            if (InterestsManager.repository == null) {
                throw null;
            }

            button.setVisibility(GONE);
        } else {
            categoryView.setTitleText(source.getTitle(), null);
        }

        categoryView.recyclerView.setAdapter(categoryView.adapter);
        show();
    }

    @Override
    public Article getArticle() {
        return currentArticle;
    }

    private ContextUtils getPageController() {
        return ServiceLocator.instance.pageController;
    }

    @Override
    public boolean canGoBack() {
        return getChildCount() > 1;
    }

    @Override
    public Flow.Mode getMode() {
        // Looks only at the top child. It returns null for an empty stack or when an article pager
        // or form is on top.
        View flowBlockListView = getLastChild();

        if (flowBlockListView instanceof FlowBlockListView) {
            return ((FlowBlockListView) flowBlockListView).getMode();
        }

        return null;
    }

    /**
     * Skips non-list children on top, so an open article still reports the mode of the feed
     * beneath it.
     */
    public Flow.Mode getLastFlowBlockMode() {
        FlowBlockListView flowBlockListView = getLastFlowBlockListView();
        if (flowBlockListView != null) {
            return flowBlockListView.getMode();
        }

        return null;
    }

    private View getLastChild() {
        View child = null;
        // Returns null when the stack is empty.
        if (getChildCount() > 0) {
            child = getChildAt(getChildCount() - 1);
        }
        return child;
    }

    private FlowBlockListView getLastFlowBlockListView() {
        // Scans from the top down and returns the first list found, or null.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View flowBlockListView = getChildAt(i);
            if (flowBlockListView instanceof FlowBlockListView) {
                return (FlowBlockListView) flowBlockListView;
            }
        }
        return null;
    }

    private FlowBlockListView getTopFeedView() {
        // Finds the feed list nearest the top, which openArticle and openArticleDetails use as the
        // source of articles.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View flowBlockListView = getChildAt(i);
            if (flowBlockListView instanceof FlowBlockListView) {
                return (FlowBlockListView) flowBlockListView;
            }
        }
        return null;
    }

    /**
     * Keeps the helper's copy of the library item in step with this view's copy.
     */
    private void setMyLibraryItem(final SmartFlowArgs args) {
        myLibraryItem = args.myLibraryItem;
        flowHelper.myLibraryItem = myLibraryItem;
    }

    /**
     * Keeps the helper's copy of the service in step with this view's copy.
     */
    private void setService(final Service service) {
        this.service = service;
        flowHelper.service = service;
    }

    private Router getDialogRouter() {
        return ContextUtils.getRouter(getContext());
    }

    /**
     * With reading locked, opens subscriptions. Otherwise it pops an article view that sits on
     * top, then decides on the mode. A SmartFlow or null mode closes the container. Any other mode
     * opens the article's newspaper.
     */
    public void openIssue(Article article) {
        if (ServiceLocator.instance.getConfig().reading.locked) {
            getPageController().openSubscriptions(getContext());
        } else {
            listener.onArticleHidden(article, false, true);
            View lastChild = getLastChild();
            Flow.Mode mode;
            if (!(lastChild instanceof FlowBlockListView)) {
                if (lastChild instanceof ArticleDetailsView || lastChild instanceof ArticlesView) {
                    removeView(lastChild);
                }
                mode = null;
                // The loop keeps overwriting mode as it walks down, so the result is the mode of
                // the lowest list. For children [HomeFeed, Search] it ends with the HomeFeed mode.
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    View childAt = getChildAt(i);
                    if (childAt instanceof FlowBlockListView) {
                        mode = ((FlowBlockListView) childAt).getMode();
                    }
                }
            } else {
                mode = getMode();
            }
            if (mode != Flow.Mode.SmartFlow && mode != null) {
                // The newspaper comes from the issue's cid and the article's issue date, with
                // openArticle and fromSmartFlow both set on the request.
                NewspaperInfo info = NewspaperInfo.fromCid(article.issue.cid);
                info.issueDate = article.getIssueDate();
                BaseActivity activity = (BaseActivity) ContextUtils.getActivity(getContext());
                NewspaperOpener.Request request = new NewspaperOpener.Request(info);
                request.openArticle = true;
                request.fromSmartFlow = true;
                DeviceUtils.openNewspaper(activity, request, null);
            } else {
                close();
            }
        }
    }

    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.PICK");
        intent.putExtra("return-data", true);
        try {
            // The result returns to onActivityResult as 10002. Catching NullPointerException
            // covers a context with no activity.
            ContextUtils.getActivity(getContext()).startActivityForResult(intent, 10002);
        } catch (ActivityNotFoundException | NullPointerException err) {
            Toast.makeText(getContext(), R.string.complete_action_faild, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a connection error when the device is offline.
     *
     * @return true if there is no internet connection
     */
    public boolean isOffline() {
        boolean offline;
        if (!DeviceUtils.isOnline()) {
            Context context = getContext();
            // The message text comes from the locator's application context, and the toast is
            // shown with this view's context.
            String message = ServiceLocator.instance.context.getString(R.string.error_problem_internet_connection);
            offline = true;
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            offline = false;
        }
        return offline;
    }

    @Override
    public void init(final Flow.Mode mode, final ViewGroup parent, final SmartFlowArgs args) {
        // Built first, so any view the mode branches below construct receives a non-null callback.
        callback = new FlowViewCallback() {
            @Override
            public void onOpenSubscriptions() {
                getPageController().openSubscriptions(getContext());
            }

            @Override
            public void onShowSimilar(Article article) {
                NativeSmartFlow.this.showSimilar(article);
            }

            @Override
            public void onArticleGalleryClicked(Article article, View imageView) {
                // The gallery click and the image click below differ only in the last boolean
                // passed to openGallery.
                flowHelper.openGallery(article, 0, 0, imageView, false, true);
            }

            @Override
            public void onOpenProfile(String userId) {
                NativeSmartFlow.this.showProfile(userId, null);
            }

            @Override
            public void onArticleButtonClicked(Article article, ArticleButton button) {
                NativeSmartFlow.this.openArticleDetails(article, button, null);
            }

            @Override
            public void onShareArticle(Article article, ArticleShareDetails shareArticleContentDetails) {
                // When offline, isOffline has already shown a toast, so the listener is not
                // called.
                if (!NativeSmartFlow.this.isOffline()) {
                    listener.onArticleDetailsLoaded(article, shareArticleContentDetails);
                }
            }

            @Override
            public void onArticleImageClicked(Article article, View imageView) {
                flowHelper.openGallery(article, 0, 0, imageView, false, false);
            }

            @Override
            public void onShowSectionMenu(FeedSectionBlock feedSectionBlock, View anchor) {
                // Builds a section-only popup, with no header or footer, anchored to the tapped
                // view. It is stored in helper.popup so that onActivityResult forwards later
                // results to it.
                FlowHelper helper = flowHelper;
                FlowViewHolderHandler flowViewHolderHandler = FlowViewHolderHandler.create(helper.service, null);

                FlowPopupHandler handler = new FlowPopupHandler(helper);
                FlowPopupBuilder builder = new FlowPopupBuilder(ContextUtils.getActivity(helper.context));
                builder.service = helper.service;
                builder.holderHandler = flowViewHolderHandler;
                builder.mode = helper.listener.getMode();
                builder.handler = handler;
                FlowPopup popup = builder.build();
                helper.popup = popup;
                popup.setAnchor(anchor);
                popup.getOptions().showHeader = false;
                popup.getOptions().showFooter = false;
                popup.getOptions().sectionMode = true;
                popup.show(null, feedSectionBlock, 0, 0, null, 0);
            }

            @Override
            public void onOpenOpinion(OpinionItem opinionItem) {
                NativeSmartFlow.this.showOpinion(opinionItem);
            }

            @Override
            public void onOpenBookmarks(String url, List<Collection> folders, Collection selectedFolder) {
                NativeSmartFlow.this.showBookmarks(url, folders, selectedFolder);
            }

            @Override
            public void onPickImage() {
                NativeSmartFlow.this.pickImage();
            }

            @Override
            public void onCreateOpinion() {
                NativeSmartFlow.this.showCreateOpinion();
            }

            @Override
            public void onBack() {
                // Same as goBack: an animated pop that slides downward.
                closeTop(true, true);
            }

            @Override
            public void setLastArticleDisplayed(FlowBlockListView view, Article article) {
                NativeSmartFlow.this.setLastArticleDisplayed(view, article);
            }

            @Override
            public void onOpenArticle(Article article) {
                flowHelper.openArticle(article);
            }

            @Override
            public void onOpenComments(Article article, String blockId) {
                FlowHelper helper = flowHelper;
                (helper.articleActions = helper.createArticleActions(article, (FlowViewHolderHandler) null)).openComments(article, blockId);
            }

            @Override
            public void onOpenNewspaper(NewspaperInfo info, boolean openArticle) {
                BaseActivity activity = (BaseActivity) ContextUtils.getActivity(getContext());
                NewspaperOpener.Request request = new NewspaperOpener.Request(info);
                request.openArticle = openArticle;
                request.fromSmartFlow = true;
                DeviceUtils.openNewspaper(activity, request, null);
            }

            @Override
            public void onTakePhoto() {
                // Reset first so a failed temp-file creation leaves null rather than an older
                // file. On that failure nothing is launched.
                photoUri = null;
                try {
                    photoUri = Uri.fromFile(File.createTempFile("cover", ".jpg", FileStorage.getDirectory("temp")));
                } catch (Throwable err) {
                    err.printStackTrace();
                    return;
                }
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera writes to the temp file. The result comes back as 10003 and is
                // uploaded from photoUri.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.putExtra("return-data", true);

                try {
                    Activity activity = ContextUtils.getActivity(getContext());
                    // Any failure, including a missing activity or camera app, is caught and shown
                    // as a short toast.
                    activity.startActivityForResult(intent, 10003);
                } catch (Throwable err) {
                    Toast.makeText(getContext(),
                            R.string.complete_action_faild, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVisibilityChanged(boolean animated) {
                listener.onVisibilityChanged(animated);
            }

            @Override
            public void onOpenPublication(String feed) {
                // The feed string is used as a cid, and the paper opens without jumping to an
                // article.
                onOpenNewspaper(NewspaperInfo.fromCid(feed), false);
            }

            @Override
            public void onBlockClicked(FeedBlock model) {
                // Top news and readers' choice use fixed category ids, and a category uses the
                // block's own id. Any other type is ignored.
                switch (model.type) {
                    case FeedBlock.TOP_NEWS:
                        showCategory(new CategoryFeedSource(service, model, "topnews"));
                        break;
                    case FeedBlock.READERS_CHOICE:
                        showCategory(new CategoryFeedSource(service, model, "readerschoice"));
                        break;
                    case FeedBlock.CATEGORY:
                        showCategory(new CategoryFeedSource(service, model, model.id));
                        break;
                    case FeedBlock.COLLECTION:
                        // The collection number is the second "_"-separated part of the id: "c_42"
                        // gives 42. A missing part or a non-numeric part throws.
                        String[] id = model.id.split("_");
                        BaseFeedSource collectionSource = new CollectionFeedSource(service, new CollectionInfo(Long.parseLong(id[1]), model.title));
                        FlowBlockListView view = new BookmarksView(NativeSmartFlow.this, callback, pdfController, flowHost);
                        addView(view);
                        view.adapter = new FlowBlockAdapter(collectionSource, view.callback, view.flowSource, view.flowHost, view.flowMode);
                        view.setTitleText(collectionSource.getTitle(), null);
                        view.recyclerView.setAdapter(view.adapter);
                        show();
                        break;
                }
            }
        };

        // SmartFlow only records the library item. TopNews pushes the home feed, and Bookmarks
        // opens the default folder. Any other mode adds no child here.
        if (mode == Flow.Mode.SmartFlow) {
            setMyLibraryItem(args);
        } else if (mode == Flow.Mode.TopNews) {
            showTopNews(args.feedId, false);
        } else if (mode == Flow.Mode.Bookmarks) {
            // The signed-in user's id is passed as the url argument of showBookmarks.
            final String archiveId = Clock.getCurrentService().getUserId();
            final String defaultFolderName = "All";
            Collection selectedFolder = new Collection();
            selectedFolder.id = "all";
            selectedFolder.name = defaultFolderName;
            selectedFolder.type = 1;
            showBookmarks(archiveId, null, selectedFolder);
        }
        // Runs after the mode branches, so showTopNews and showBookmarks run before this
        // assignment. With a library item the service matches its serviceName. Otherwise the
        // current service is used.
        setService(myLibraryItem != null ? ServiceLocator.instance.getServiceManager().getService(myLibraryItem.serviceName) : Clock.getCurrentService());
    }

    @Override
    public void showArticleMenu(Article article, View v) {
        // When a pager is on top, its current page is the view that may be translated.
        View child = getLastChild();
        if (child instanceof ArticlesView) {
            child = ((ArticlesView) child).getCurrentView();
        }
        TranslationLanguage translation = null;
        if (child instanceof TranslationTarget && article != null) {
            TranslationTarget target = (TranslationTarget) child;

            String language = article.language;
            // Offers a way back to the original only when the view is translated into another
            // language. For an article in "fr" shown in English, the label reads like "French
            // (Show original)" under an English default locale.
            if (target.getTranslatedLanguageIso() != null &&
                    !target.getTranslatedLanguageIso().equals(language)) {

                Locale locale = new Locale(language);
                String availableLanguage = locale.getDisplayName() +
                        String.format(" (%s)", getContext().getString(R.string.show_original));

                translation = new TranslationLanguage(language, availableLanguage, new String[0]);
            }
        }
        ArticleOptionsMenu optionsMenu = new ArticleOptionsMenu(getContext(), translation);

        optionsMenu.article = article;
        optionsMenu.mode = getMode();
        optionsMenu.myLibraryItem = myLibraryItem;

        optionsMenu.onTranslationSelected = o -> {

            // The top view is resolved again when the option is picked, because the stack may have
            // changed since the menu opened.
            View child2 = getLastChild();
            if (child2 instanceof ArticlesView) {
                child2 = ((ArticlesView) child2).getCurrentView();
            }

            if (child2 instanceof TranslationTarget) {
                // From a feed list, the article opens in details with the chosen translation. A
                // pager page or details view translates in place.
                if (article != null && child2 instanceof FlowBlockListView) {
                    openArticleDetails(article, article.button, o);
                } else {
                    ((TranslationTarget) child2).applyTranslation(o);
                }
            }
        };

        optionsMenu.show();
    }

    /**
     * The command returns as back_command with request 20004. Command 1 reopens the opinion form
     * and command 0 retries a sign-in-only path.
     */
    public final void requestSignIn(int command) {
        Bundle bundle = new Bundle();
        bundle.putInt("back_command", command);
        Router router = getDialogRouter();
        getPageController().openSignIn(router, bundle, 20004);
    }

    public final void openArticleDetails(Article article, ArticleButton button, TranslationLanguage translation) {
        // With the details screen disabled, the article opens in the in-container pager, with
        // animation.
        if (ServiceLocator.instance.getConfig().article.detailsScreenEnabled) {

            FlowBlockListView flowBlockListView = getTopFeedView();

            FeedSource articleSource;
            // The feed source comes from the nearest list, then from topAdapter, then from a
            // default source, so details can always page through something.
            if (flowBlockListView != null) {
                articleSource = flowBlockListView.adapter.source;
            } else {
                if (topAdapter != null) {
                    articleSource = topAdapter.source;
                } else {
                    articleSource = DefaultFeedSource.Companion.create();
                }
            }

            ServiceLocator.instance.pageController.openArticleDetails(ContextUtils.getRouter(getContext()), article, button, articleSource, pdfController, translation, () -> {});
        } else {
            openArticle(article, true);
        }
    }

    @Override
    public void updateTracking(boolean refresh) {
        setTracking(getLastChild(), refresh);
    }

    /**
     * Slides the view up by the container height while fading it out, both over 350 ms, and
     * removes it when the slide ends. Removal is tied to the slide's end, so a cancelled slide
     * leaves the view attached.
     */
    public final void slideUp(View v) {
        ObjectAnimator alphaAnimatorEnd = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.0f);
        alphaAnimatorEnd.setDuration(350).setInterpolator(new LinearInterpolator());

        ObjectAnimator slideAnimatorEnd = ObjectAnimator.ofFloat(v, "translationY", 0, -getHeight());
        slideAnimatorEnd.setDuration(350).setInterpolator(new AccelerateInterpolator());
        slideAnimatorEnd.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(v);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnimatorEnd).with(alphaAnimatorEnd);
        animatorSet.start();
    }

    /**
     * Slides the view down by the container height over 350 ms and removes it when the slide ends.
     */
    public final void slideDown(final View v) {

        ObjectAnimator alphaAnimatorEnd = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.0f);
        alphaAnimatorEnd.setDuration(350).setInterpolator(new LinearInterpolator());

        ObjectAnimator slideAnimatorEnd = ObjectAnimator.ofFloat(v, "translationY", 0, getHeight());
        slideAnimatorEnd.setDuration(350).setInterpolator(new AccelerateInterpolator());
        slideAnimatorEnd.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(v);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnimatorEnd);
        animatorSet.start();
    }

    /**
     * For a pager, the session of its current page is used, if it has one. For a list, the list's
     * own session is used. Other views are ignored.
     */
    public final void setTracking(View view, boolean resume) {
        if (view instanceof ArticlesView) {
            ArticlesView articlesView = (ArticlesView) view;
            ArticleDetailsView detailsView = articlesView.currentView;
            if (detailsView != null) {
                TrackingSession tracker = detailsView.trackingSession;
                if (resume) {
                    tracker.resume();
                } else {
                    tracker.pause();
                }
            }
        } else if (view instanceof FlowBlockListView) {
            TrackingSession tracker = ((FlowBlockListView) view).trackingSession;
            if (resume) {
                tracker.resume();
            } else {
                tracker.pause();
            }
        }
    }

    /**
     * Lists release themselves. For an article details view, all of its subscription bags are
     * cleared, including those of the media controller and the comments. Each image is passed to
     * isSafeToLoad, and any video player is released. Other view types are left as they are.
     */
    public final void releaseView(View v) {
        if (v instanceof FlowBlockListView) {
            ((FlowBlockListView) v).release();
        } else if (v instanceof ArticleDetailsView) {
            ArticleDetailsView articleView = (ArticleDetailsView) v;
            articleView.disposables.clear();
            articleView.commentsDisposables.clear();
            articleView.translationDisposables.clear();
            articleView.imageDisposables.clear();
            ArticleMediaController mediaController = articleView.mediaController;
            if (mediaController != null) {
                mediaController.disposables.clear();
            }
            articleView.commentsSection.disposables.clear();
            List<ImageView> images = articleView.images;
            if (images != null) {
                for (ImageView imageView : images) {
                    PRAppGlideModule.isSafeToLoad(articleView.getContext(), imageView);
                }
            }
            ArticleVideoPlayer videoPlayer = articleView.videoPlayer;
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        }
    }

    public final void show() {
        // Runs only when no animation is running and the container is not already VISIBLE. A
        // second show while visible therefore does not restart tracking.
        if (!showing && !hiding) {
            if (getVisibility() != View.VISIBLE) {
                View v = getLastChild();
                if (v instanceof FlowBlockListView) {
                    ((FlowBlockListView) v).trackingSession.start();
                }

                showing = true;
                setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onContentChanged();
                }

                // A 500 ms fade-in. Focus is requested only after it ends, and the showing flag is
                // reset then as well.
                AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setDuration(500);
                anim.setInterpolator(new LinearInterpolator());
                anim.setAnimationListener(new AlphaAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showing = false;
                        requestFocus();
                    }
                });


                this.clearAnimation();
                this.startAnimation(anim);
            }
        }
    }

    public final void showCreateOpinion() {
        // Anonymous users are sent to sign-in with command 1, and on success onActivityResult
        // calls this again.
        if (service != null && !service.isAnonymous()) {

            CreateOpinionView opinionView = new CreateOpinionView(getContext());
            final Handler handler = messageHandler;
            final AddOpinionView addOpinionView = (AddOpinionView) opinionView.findViewById(R.id.add_opinion_view);
            // The listener and the close button receive messageHandler, which opens an OpinionItem
            // sent with code 100006.
            addOpinionView.listener = new CreateOpinionListener(opinionView, handler, this);
            addOpinionView.init();

            View btnClose = opinionView.findViewById(R.id.dialog_back);
            btnClose.setOnClickListener(new CloseOpinionClickListener(opinionView, this, handler));

            View btnConfirm = opinionView.findViewById(R.id.create_opinion);
            btnConfirm.setOnClickListener(new PublishOpinionClickListener(opinionView, addOpinionView));

            this.addView(opinionView);
        } else {
            requestSignIn(1);
        }
    }

    /**
     * Reports the first bookmarks list, home feed or own-profile view found from the top down.
     * Search, category and other profiles are passed over. For example, [HomeFeed, Search] reports
     * the HomeFeed mode. If none is found, nothing is reported.
     */
    public final void updateMode() {
        if (listener == null) {
            return;
        }

        for (int i = getChildCount() - 1; i >= 0; i--) {
            View flowBlockListView = getChildAt(i);

            if (flowBlockListView instanceof FlowBlockListView) {
                if (flowBlockListView instanceof BookmarksView) {

                    BookmarksView view = ((BookmarksView) flowBlockListView);
                    listener.onModeChanged(view.getMode());
                    return;
                } else if (flowBlockListView instanceof HomeFeedView) {

                    HomeFeedView homeFeedView = ((HomeFeedView) flowBlockListView);
                    listener.onModeChanged(homeFeedView.getMode());
                    return;
                } else if (flowBlockListView instanceof ProfileView) {
                    ProfileView profileView = (ProfileView) flowBlockListView;
                    // The adapter and source checks matter because addProfileView pushes the view
                    // before it sets the adapter.
                    if (profileView.adapter != null &&
                            profileView.adapter.source != null &&
                            ((ProfileFeedSource) profileView.adapter.source).isSameUser(null)) {
                        listener.onModeChanged(Flow.Mode.Profile);
                        return;
                    }
                }
            }
        }
    }

}
