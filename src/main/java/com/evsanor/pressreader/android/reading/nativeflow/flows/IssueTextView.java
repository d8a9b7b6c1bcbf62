/*
 * Shows an issue's text flow in SmartFlow mode, with a toolbar that hides search and the menu and
 * offers a favourite toggle, a table-of-contents button and an animated page preview. bindIssue
 * sets the favourite icon from the issue and wires the toggle to add or remove the newspaper on
 * the issue's service. selectPage uses scrollToItem to find and scroll to the first list entry at
 * or after the stored reading page, then takes that page's first article from the layout and hands
 * it to showPosition. showPosition animates the preview only when the page changes, keeps the last
 * page in currentPage and updates the position label. The two static click handlers only post
 * navigation events on the shared event bus.
 */
package com.evsanor.pressreader.android.reading.nativeflow.flows;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.reading.nativeflow.views.AnimatedPagePreview;

import app.base.shared.core.rx.handlers.ErrorHandlers;
import app.modules.shared.core.Drawables;
import app.modules.shared.core.Ids;
import app.shared.core.base.accounts.Strings;
import com.evsanor.pressreader.android.util.EventBus;
import app.reader.android.core.data.IssueDetails;
import app.core.base.common.data.issue.IssueItem;
import app.modules.shared.core.services.events.NavigationEvent;
import app.reader.android.core.data.library.MyLibraryItem;
import com.evsanor.pressreader.android.reader.model.article.Article;
import app.reader.android.core.data.model.Page;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import app.shared.common.base.data.network.NewspaperFavourites;
import app.reader.android.core.smartflow.model.Flow;
import app.shared.common.base.reading.flow.blocks.ArticleBlock;
import app.shared.common.base.reading.flow.blocks.PageBlock;
import app.modules.shared.core.reading.flow.entries.ArticleListItem;
import app.modules.shared.core.reading.flow.entries.FlowEntry;
import app.reader.android.core.smartflow.nativeflow.callbacks.FlowViewCallback;
import app.modules.shared.core.reading.flow.views.FlowHost;
import app.modules.shared.core.reading.flow.views.adapters.FlowBlockAdapter;

import com.evsanor.pressreader.android.reading.PdfDocumentController;
import com.evsanor.pressreader.android.app.App;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class IssueTextView extends FlowBlockListView {

    public final ImageView mastheadImage;
    public final View tocButton;
    public AnimatedPagePreview pagePreview;
    public ImageView favouriteButton;
    public String title;
    /**
     * Starts at -1 so that the first showPosition call, for any page number other than -1, passes
     * the same-page check and animates; after that it holds the page last shown.
     */
    public int currentPage = -1;
    /**
     * Read by scrollToItem and showPosition; nothing in this class assigns it, and the methods
     * that take a MyLibraryItem parameter of the same name use that parameter instead.
     */
    public MyLibraryItem flowState;

    public IssueTextView(NativeSmartFlow smartFlow, FlowViewCallback callback, PdfDocumentController pdfDocumentController, FlowHost host) {
        super(smartFlow, Flow.Mode.SmartFlow, callback, pdfDocumentController, host);
        tocButton = toolbar.findViewById(Ids.toolbar_menu_toc);

        pagePreview = (AnimatedPagePreview) findViewById(Ids.page_preview);
        pagePreview.setPdfDocumentController(pdfDocumentController);
        searchView.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        toolbar.findViewById(Ids.iconsWithSearch).setVisibility(View.GONE);
        favouriteButton = (ImageView) findViewById(Ids.toolbar_favourite);
        // The favourite toggle shows only when favourites are enabled and a service is registered.
        if (App.instance.getSettings().favourites.enabled && !App.instance.getServiceManager().getServices().isEmpty()) {
            favouriteButton.setVisibility(View.VISIBLE);
        } else {
            favouriteButton.setVisibility(View.GONE);
        }
        mastheadImage = toolbar.findViewById(Ids.toolbar_spinner_masthead);
    }

    public static void onTitleClick(View view) {
        EventBus.instance.subject.onNext(new NavigationEvent(NavigationEvent.Target.Title));
    }

    /**
     * SetCurrentPage is posted before PageSlider, so subscribers see the two events in that order,
     * and only the second carries the clicked view.
     */
    public static void onPageSliderClick(View view) {
        EventBus.instance.subject.onNext(new NavigationEvent(NavigationEvent.Target.SetCurrentPage));
        EventBus.instance.subject.onNext(new NavigationEvent(NavigationEvent.Target.PageSlider, view));
    }

    /**
     * The first icon reflects isFavourite at bind time, while the click handler reads the flag
     * again on each click. For example, isFavourite false gives add true and the AddByCid method,
     * and on completion the flag becomes true with the filled icon, so the next click sends
     * DeleteMyNewspaper.
     */
    public void bindIssue(MyLibraryItem flowState, IssueDetails issueResult) throws Exception {
        IssueItem issueItem = issueResult.data;
        favouriteButton.setImageResource(issueItem.isFavourite ? Drawables.ic_favorite_white : Drawables.ic_favorite_empty_white);
        // Adds the newspaper to the user's list or removes it, then flips the icon
        favouriteButton.setOnClickListener(v -> {
            // The service comes from the flowState argument given to bindIssue, not from the field
            // of the same name.
            Service service = App.instance.getServiceManager().getService(flowState.serviceName);
            boolean add = !issueItem.isFavourite;
            String method = add ? "mynewspapers/AddByCid" : "mynewspapers/DeleteMyNewspaper";
            JsonRequestHelper request = new JsonRequestHelper(service, method);
            String cid = issueItem.cid;
            // A null cid is still sent, as an empty cid parameter.
            request.uriBuilder.appendQueryParameter("cid", cid == null ? "" : cid);
            Single<Boolean> response = request.execute().map(new NewspaperFavourites.ResponseMapper(add, issueItem, service));
            // Wrapping the call as a Completable drops the mapped value, so the subscriber sees
            // only completion or error.
            Completable completable = Completable.fromSingle(response);
            // The flag and icon flip only after the request completes, so they stay unchanged
            // until then, and a failed request leaves them. The subscription is held in
            // disposables.
            disposables.add(completable.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                issueItem.isFavourite = !issueItem.isFavourite;
                favouriteButton.setImageResource(issueItem.isFavourite ? Drawables.ic_favorite_white : Drawables.ic_favorite_empty_white);
            }, ErrorHandlers.DEFAULT));
        });
    }

    /**
     * Returns the adapter index it scrolled to, or -1 when there is no adapter or nothing matches.
     * Given an article, the match is the first article block holding that same instance, compared
     * by reference. Given null, the target is the first page block or article block whose page
     * number is at least the reading page, which is flowState.currentPage, or 1 when the field is
     * null. For reading page 3 and entries page block 1, an article on page 2, then page block 3,
     * it returns 2.
     */
    public int scrollToItem(Article pos) {
        if (adapter == null)
        {
            return -1;
        }
        int position = -1;
        int page = flowState != null ? flowState.currentPage : 1;
        // View type 1 holds a page block, view type 2 an article block
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            int type = adapter.getItemViewType(i);
            if (pos != null) {
                if (type == FlowBlockAdapter.TYPE_ARTICLE && ((ArticleBlock) adapter.getItem(i).item).article == pos) {
                    position = i;
                    break;
                }
            } else if (type == FlowBlockAdapter.TYPE_PAGE && ((PageBlock) adapter.getItem(i).item).pageNumber >= page
                    || type == FlowBlockAdapter.TYPE_ARTICLE && ((ArticleBlock) adapter.getItem(i).item).article.page.number >= page) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
            // A LinearLayoutManager pins the entry to the top with offset 0; other managers only
            // bring it into view.
            if (layout instanceof LinearLayoutManager)
                ((LinearLayoutManager) layout).scrollToPositionWithOffset(position, 0);
            else
                layout.scrollToPosition(position);
        }

        return position;
    }

    /**
     * The page number is read from the entry's article or page block, or is -1 when the block is
     * neither. The first article of that page in the argument's layout is then shown without
     * closing. The search uses the flowState field, while the layout comes from the argument.
     */
    public void selectPage(MyLibraryItem flowState) {
        int position = scrollToItem(null);
        if (position != -1) {
            FlowEntry item = adapter.getItem(position);
            int page;
            if (item instanceof ArticleListItem) {
                page = ((ArticleBlock) ((ArticleListItem) item).item).article.page.number;
            } else {
                Object block = item.item;
                if (block instanceof PageBlock) {
                    page = ((PageBlock) block).pageNumber;
                } else {
                    page = block instanceof ArticleBlock ? ((ArticleBlock) block).article.page.number : -1;
                }
            }

            Article pos = flowState.layout.findPage(page).articles.get(0);
            showPosition(pos, false);
        }
    }

    /** Once the issue's text is listed, goes to the page the reader is on. */
    public void refreshIssue(MyLibraryItem issue) {
        selectPage(issue);
    }

    /**
     * Returning on an unchanged page also skips the label update. forward is worked out against
     * the previous page before currentPage is overwritten, so going from page 3 to page 5 gives
     * true and from 5 back to 3 gives false.
     */
    public void showPosition(Article pos, boolean close) {
        int page = pos.page.number;
        if (currentPage == page)
            return;

        boolean forward = page > currentPage;
        currentPage = page;
        pagePreview.animateTo(pos, "", forward, close);

        if (positionView != null && flowState != null) {
            if (flowState.layout == null) {
                positionView.setText(title);
            } else {
                // The label uses the flowState's 1-based currentPage, not the page of pos:
                // currentPage 4 reads getPages().get(3), and the text joins title and the
                // formatted page name with a middle dot.
                Page currentItem = flowState.layout.getPages().get(flowState.currentPage - 1);
                String pageName = String.format(getContext().getString(Strings.title_page), currentItem.number, flowState.pageCount);
                positionView.setText(String.format("%1$s · %2$s", title, pageName));
            }
        }
    }
}
