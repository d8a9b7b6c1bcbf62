/*
 * A RecyclerView adapter that pages items in from a FeedSource, rebuilds a flat list of FlowEntry
 * rows after each load, and binds each row type to its layout, sending taps to a FlowViewCallback.
 * Making the adapter starts the first load, and loadMore appends from the current article count.
 * Each result is checked against the FlowState version taken when its load started, so invalidate
 * drops stale results. After each accepted load it publishes progress, and after a load from
 * offset 0 it runs the one-shot onReload and initializeCallback hooks. Span sizes assume a
 * two-column grid.
 */
package app.modules.shared.core.reading.flow.views.adapters;

import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.PdfDocumentController;

import java.util.ArrayList;
import java.util.List;

import app.client.android.shared.core.graphics.glide.models.image.ImageModel;
import app.client.android.shared.core.logging.Logger;
import app.modules.shared.core.reading.flow.entries.ArticleListItem;
import app.modules.shared.core.reading.flow.entries.FlowEntry;
import app.modules.shared.core.reading.flow.items.FlowItem;
import app.modules.shared.core.reading.flow.states.FlowState;
import app.modules.shared.core.reading.flow.views.FlowHost;
import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.callbacks.FlowViewCallback;
import app.reader.android.core.smartflow.nativeflow.model.FeedBlock;
import app.reader.android.core.smartflow.nativeflow.model.FeedSectionBlock;
import app.reader.android.core.smartflow.nativeflow.sources.FeedSource;
import app.shared.common.base.reading.flow.blocks.ArticleBlock;
import app.shared.common.base.reading.flow.blocks.OpinionBlock;
import app.shared.common.base.reading.flow.blocks.PageBlock;
import app.shared.common.base.reading.flow.blocks.ProfileBlock;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

/**
 * A flow's list: loads its source when made and on reload, and shows each item in its row.
 * Row types: 0 a feed block or the list's head, 1 a page head, 2 an article, 3 a publication,
 * 4 an opinion, 5 a profile's head.
 */
public class FlowBlockAdapter extends RecyclerView.Adapter<FlowBlockAdapter.Holder> {
    /**
     * These values double as indexes into the layout array in onCreateViewHolder, so their order
     * must match it.
     */
    public static final int TYPE_BLOCK = 0, TYPE_PAGE = 1, TYPE_ARTICLE = 2, TYPE_PUBLICATION = 3, TYPE_OPINION = 4, TYPE_PROFILE = 5;

    public final FeedSource source;
    public final FlowState state;
    /**
     * Cleared and refilled by rebuild. Positions here are adapter positions and include the
     * optional header row.
     */
    public final List<FlowEntry> items = new ArrayList<>();
    /** After each load: the articles loaded, and their total (-1 while more are to come). */
    public final PublishSubject<Pair<Integer, Integer>> progressUpdates = PublishSubject.create();
    /** Run once, when the next reload ends. */
    public Runnable onReload;
    protected final FlowViewCallback callback;
    protected final PdfDocumentController flowSource;
    protected final FlowHost host;
    protected final Flow.Mode mode;
    protected final boolean hasHeader;
    /**
     * Set to null after the first offset-0 load completes, so it runs once even across later
     * reloads.
     */
    private Runnable initializeCallback;
    /**
     * Holds every load subscription, so detaching can cancel them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stops loadMore from starting a second page while a load is running; reload does not check
     * it.
     */
    private boolean loading;

    public FlowBlockAdapter(FeedSource source, FlowViewCallback callback, PdfDocumentController flowSource, FlowHost host, Flow.Mode mode) {
        this(source, callback, flowSource, host, mode, false, null);
    }

    /** hasHeader puts the source's title above its items; initializeCallback runs when the first load ends. */
    public FlowBlockAdapter(FeedSource source, FlowViewCallback callback, PdfDocumentController flowSource, FlowHost host, Flow.Mode mode,
                            boolean hasHeader, Runnable initializeCallback) {
        // Each adapter made this way gets its own new FlowState; the protected constructor lets a
        // subclass supply its own state instead.
        this(new FlowState(), source, callback, flowSource, host, mode, hasHeader, initializeCallback);
    }

    protected FlowBlockAdapter(FlowState state, FeedSource source, FlowViewCallback callback, PdfDocumentController flowSource, FlowHost host,
                               Flow.Mode mode, boolean hasHeader, Runnable initializeCallback) {
        this.state = state;
        this.source = source;
        this.callback = callback;
        this.flowSource = flowSource;
        this.host = host;
        this.mode = mode;
        this.hasHeader = hasHeader;
        this.initializeCallback = initializeCallback;
        // The first load starts here, before the caller can set onReload. Its result comes through
        // observeOn(mainThread), so a hook set on the main thread right after construction is in
        // place when that result arrives.
        reload();
    }

    public void reload() {
        // Offset 0 loads from the start. Unlike loadMore, this does not wait for a running load.
        load(0);
    }

    /** Loads the next page of the source, if it has one and no load is running. */
    public void loadMore() {
        if (!loading && source.hasMore) {
            // The next offset is the number of articles already held: 20 loaded gives load(20).
            load(source.articles.size());
        }
    }

    private void load(int offset) {
        loading = true;
        // The version and language are captured now, so the result is judged against the state as
        // it was when the load was asked for.
        int version = state.getVersion();
        String language = state.translationLanguage;
        disposables.add(source.load(offset, language).observeOn(AndroidSchedulers.mainThread()).subscribe(loaded -> {
            loading = false;
            // If invalidate ran in the meantime, the result is dropped and the list stays as it
            // was; loading was already cleared above, so more loads can start.
            if (version != state.getVersion()) {
                return;
            }
            // setItems is given the offset, so a first page and a later page take the same path;
            // how they merge is decided by the source.
            source.setItems(offset, loaded);
            rebuild();
            // The total is -1 while the source has more, else the loaded count: 30 loaded with
            // more to come gives (30, -1), and the last page reaching 42 gives (42, 42).
            progressUpdates.onNext(new Pair<>(source.articles.size(), source.hasMore ? -1 : source.articles.size()));
            // Only loads from offset 0 run the hooks. Each hook is set to null after it runs, so
            // it fires once.
            if (offset == 0) {
                run(onReload);
                onReload = null;
                run(initializeCallback);
                initializeCallback = null;
            }
        }, error -> {
            // An error only resets loading and logs it: the rows stay as they were, no hook runs,
            // and onReload waits for the next successful reload.
            loading = false;
            Logger.instance.error("FlowBlockAdapter", error);
        }));
    }

    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    private void rebuild() {
        // The whole list is rebuilt on each load, which is why notifyDataSetChanged is used below
        // rather than range updates.
        items.clear();
        String title = source.getTitle();
        // The header is a full-width FeedBlock of type HEADER. It appears only with hasHeader and
        // a non-empty title.
        if (hasHeader && title != null && !title.isEmpty()) {
            items.add(new FlowEntry(new FeedBlock(FeedBlock.HEADER, null, title), 2));
        }
        // On a wide host (at least 600dp, per FlowHost) an article takes one of the two columns;
        // otherwise, or with no host, it takes both.
        int articleSpan = host != null && host.isWide() ? 1 : 2;
        for (FlowItem item : source.items) {
            if (item instanceof ArticleBlock) {
                items.add(new ArticleListItem((ArticleBlock) item, articleSpan));
            } else {
                // Publications always take one column, whatever the width; every other item that
                // is not an article spans both.
                items.add(new FlowEntry(item, item instanceof FeedBlock && ((FeedBlock) item).type == FeedBlock.PUBLICATION ? 1 : 2));
            }
        }
        notifyDataSetChanged();
    }

    public FlowEntry getItem(int position) {
        return items.get(position);
    }

    /** The article's place among the source's articles (the pager's pages), matched by id; -1 if absent. */
    public int indexOf(Article article) {
        // Delegates to the source, so the index counts only the source's articles; it is not an
        // adapter position and ignores the header row.
        return source.indexOf(article);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        FlowItem item = items.get(position).item;
        if (item instanceof PageBlock) {
            return TYPE_PAGE;
        } else if (item instanceof ArticleBlock) {
            return TYPE_ARTICLE;
        } else if (item instanceof OpinionBlock) {
            return TYPE_OPINION;
        } else if (item instanceof ProfileBlock) {
            return TYPE_PROFILE;
        }
        // Any other item must be a FeedBlock or the cast throws. The header row ends up here as
        // TYPE_BLOCK.
        return ((FeedBlock) item).type == FeedBlock.PUBLICATION ? TYPE_PUBLICATION : TYPE_BLOCK;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Indexed by view type, so this order mirrors the TYPE_ constants.
        int[] layouts = {R.layout.flow_item_block, R.layout.flow_item_page, R.layout.flow_item_article,
                R.layout.flow_item_publication, R.layout.flow_item_opinion, R.layout.flow_item_profile};
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layouts[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FlowItem item = items.get(position).item;
        View view = holder.itemView;
        // The scale is read on every bind, so a text size change shows in rows bound after it;
        // rows already on screen keep their old size until they are bound again.
        int scale = ServiceLocator.instance.userSettings.getTextViewScale();
        switch (getItemViewType(position)) {
            case TYPE_ARTICLE:
                bindArticle(view, ((ArticleBlock) item).article, scale);
                break;
            case TYPE_PAGE:
                holder.title.setText(view.getContext().getString(R.string.page_number, ((PageBlock) item).pageNumber));
                break;
            case TYPE_OPINION:
                OpinionBlock opinion = (OpinionBlock) item;
                holder.title.setText(opinion.opinion.text);
                TextView author = view.findViewById(R.id.author);
                author.setText(opinion.opinion.userName);
                author.setOnClickListener(v -> callback.onOpenProfile(opinion.opinion.userId));
                view.setOnClickListener(v -> callback.onOpenOpinion(opinion.opinion));
                break;
            case TYPE_PROFILE:
                holder.title.setText(((ProfileBlock) item).name);
                loadImage(view.findViewById(R.id.cover), ((ProfileBlock) item).cover);
                break;
            default:
                FeedBlock block = (FeedBlock) item;
                holder.title.setText(block.title);
                // Publication rows open the publication on a tap anywhere. Header rows get no
                // listeners. Other blocks open on a title tap and show the more button only for
                // section blocks.
                if (block.type == FeedBlock.PUBLICATION) {
                    view.setOnClickListener(v -> callback.onOpenPublication(block.id));
                } else if (block.type != FeedBlock.HEADER) {
                    holder.title.setOnClickListener(v -> callback.onBlockClicked(block));
                    View more = view.findViewById(R.id.more);
                    more.setVisibility(block instanceof FeedSectionBlock ? View.VISIBLE : View.GONE);
                    // This cast runs only for section blocks, since more is GONE for every other
                    // block and can't be tapped.
                    more.setOnClickListener(v -> callback.onShowSectionMenu((FeedSectionBlock) block, v));
                }
        }
    }

    private void bindArticle(View view, Article article, int scale) {
        TextView title = view.findViewById(R.id.title);
        title.setText(article.title);
        // Sizes grow 2sp per scale step: scale 0 gives 18sp titles and 14sp descriptions, and
        // scale 2 gives 22sp and 18sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 + 2 * scale);
        // Read articles are dimmed to 60% opacity.
        title.setAlpha(article.read ? 0.6f : 1f);
        TextView author = view.findViewById(R.id.author);
        author.setText(article.author);
        // With no author id the listener is set to null, which also removes one left over from a
        // recycled row.
        author.setOnClickListener(article.authorId == null ? null : v -> callback.onOpenProfile(article.authorId));
        TextView description = view.findViewById(R.id.description);
        String text = article.text == null ? "" : article.text;
        // Only the first line of the text is shown: "Lead\nBody" shows "Lead", and null text shows
        // nothing.
        description.setText(text.contains("\n") ? text.substring(0, text.indexOf('\n')) : text);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + 2 * scale);
        ImageView image = view.findViewById(R.id.image);
        loadImage(image, article.image);
        image.setOnClickListener(v -> callback.onArticleImageClicked(article, v));
        TextView read = view.findViewById(R.id.read);
        read.setText(article.button.title);
        read.setOnClickListener(v -> callback.onArticleButtonClicked(article, article.button));
        view.findViewById(R.id.similar).setOnClickListener(v -> callback.onShowSimilar(article));
        TextView comments = view.findViewById(R.id.comments);
        comments.setText(view.getContext().getString(R.string.comments_count, article.commentCount));
        comments.setOnClickListener(v -> callback.onOpenComments(article, null));
        view.setOnClickListener(v -> callback.onOpenArticle(article));
    }

    /** Shows the server's picture of that id, or nothing. */
    private static void loadImage(ImageView view, String id) {
        // The image is hidden when there is no id. The request passes the screen width in pixels
        // as the size wanted.
        view.setVisibility(id == null ? View.GONE : View.VISIBLE);
        if (id != null) {
            Glide.with(view).load(new ImageModel(id, view.getResources().getDisplayMetrics().widthPixels)).into(view);
        }
    }

    /** A list that lets the adapter go stops its loads. */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // clear disposes running loads but keeps the container usable, so a re-attached adapter
        // can load again. Resetting loading keeps loadMore from being blocked by a load that will
        // never report back.
        disposables.clear();
        loading = false;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView title;

        public Holder(View view) {
            super(view);
            // Page, opinion, profile and block rows set their text through this field, so those
            // layouts need an R.id.title; article rows look up their views directly.
            title = view.findViewById(R.id.title);
        }
    }
}
