package app.base.shared.core.localstore;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.core.base.common.data.issue.IssueItem;
import app.core.shared.common.store.LayoutCalculator;
import app.core.shared.common.store.LocalStoreAdapter;
import app.core.shared.common.store.LocalStoreConfig;
import app.core.shared.common.store.ViewMode;

/**
 * A store list's issues for its filter, in the list's sort order. A paged list shows a page of
 * issues at first and the next page each time its last tile is shown.
 */
public class IssueListAdapter extends LocalStoreAdapter {

    public static class Options {
        public int pageSize;
        public boolean paging;
    }

    public final NewspaperFilter filter;
    public final Options options;
    /** How many entries are shown. */
    public int shown;

    public IssueListAdapter(Context context, RecyclerView recyclerView, LayoutCalculator layoutCalculator, NewspaperFilter filter,
                            List<IssueEntry> items, Options options, ViewMode viewMode, LocalStoreConfig toolbarHolder) {
        super(context, recyclerView, layoutCalculator, viewMode);
        this.filter = filter;
        this.options = options;
        setItems(items, filter.sortType);
    }

    @Override
    public void setItems(List<IssueEntry> items, NewspaperFilter.SortType sortType) {
        List<IssueEntry> sorted = new ArrayList<>(items);
        sorted.sort(comparator(sortType));
        entries = sorted;
        shown = options.paging ? Math.min(options.pageSize, entries.size()) : entries.size();
        notifyDataSetChanged();
    }

    /** Title: by name; Rate: most popular first; Date: newest first. Ties go by name. */
    public static Comparator<IssueEntry> comparator(NewspaperFilter.SortType sortType) {
        Comparator<IssueEntry> byName = Comparator.comparing(e -> e.item.name == null ? "" : e.item.name, String.CASE_INSENSITIVE_ORDER);
        switch (sortType) {
            case Rate:
                return Comparator.<IssueEntry>comparingInt(e -> -e.item.rate).thenComparing(byName);
            case Date:
                return Comparator.comparing((IssueEntry e) -> e.item.date, Comparator.nullsLast(Comparator.<Date>reverseOrder())).thenComparing(byName);
            default:
                return byName;
        }
    }

    @Override
    public int getItemCount() {
        return shown;
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (options.paging && position == shown - 1 && shown < entries.size()) {
            // Posted: the list cannot change while it lays out.
            recyclerView.post(() -> {
                int from = shown;
                shown = Math.min(entries.size(), shown + options.pageSize);
                notifyItemRangeInserted(from, shown - from);
            });
        }
    }

    public IssueItem getIssue(int position) {
        return entries.get(position).item;
    }

    /** Keeps the space before the first tiles as wide as the filter panel's. */
    public void refreshHeader() {
        if (headerWidth != leftOffset) {
            headerWidth = leftOffset;
            notifyDataSetChanged();
        }
    }
}
