package app.core.common.base.library;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.core.catalog.LibraryCatalog;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import com.evsanor.pressreader.android.mylibrary.MyLibraryView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.base.shared.core.localstore.IssueEntry;
import app.base.shared.core.localstore.IssueListAdapter;
import app.core.base.common.data.items.LibraryItem;
import app.core.base.common.library.BindParams;
import app.core.base.common.library.ViewOptions;
import app.core.shared.common.store.LayoutCalculator;
import app.core.shared.common.store.LocalStoreAdapter;
import app.core.shared.common.store.ViewMode;
import app.core.shared.common.util.device.DeviceUtils;
import app.reader.client.base.data.model.NewspaperIssue;
import app.reader.client.base.library.MyLibraryGroupItem;

/**
 * The library's tiles (MyLibraryView) for a filter: one for each title, showing its newest issue,
 * or one for each issue of the filter's title. A tap opens the title or the issue; in edit mode it
 * selects the tile (its issues), which the edit actions lock, unlock or delete.
 */
public class LibraryAdapter extends LocalStoreAdapter {

    /** The views of the list's state. */
    public static class State {
        public View refreshView;
    }

    public final State state = new State();
    public final LibraryFilter filter;
    public final LibrarySelectionCallback selectionCallback;
    public final List<MyLibraryGroupItem> groups = new ArrayList<>();
    private final ViewOptions viewOptions = new ViewOptions();
    private int imageWidth;
    private int imageHeight;

    public LibraryAdapter(Context context, RecyclerView recyclerView, LayoutCalculator layoutCalculator, LibraryFilter filter,
                          LibrarySelectionCallback selectionCallback, ViewMode viewMode) {
        super(context, recyclerView, layoutCalculator, viewMode);
        this.filter = filter;
        this.selectionCallback = selectionCallback;
        applyViewMode();
    }

    protected LibraryCatalog catalog() {
        return ServiceLocator.getInstance().myLibraryCatalog;
    }

    /** Reads the library's issues for the filter again; they show by order date, newest first. */
    public void reload() {
        List<NewspaperIssue> issues = filter.cid == null ? catalog().getTitles() : catalog().getIssues(filter.cid);
        List<IssueEntry> entries = new ArrayList<>();
        for (NewspaperIssue issue : issues) {
            entries.add(new IssueEntry(issue, Clock.now()));
        }
        setItems(entries, NewspaperFilter.SortType.Date);
    }

    /** Shows the entries (library issues) in the sort's order; the tiles selected stay selected. */
    @Override
    public void setItems(List<IssueEntry> items, NewspaperFilter.SortType sortType) {
        Set<String> selected = new HashSet<>();
        for (NewspaperIssue issue : getSelectedIssues()) {
            selected.add(issue.cid + (filter.cid == null ? "" : issue.issueId));
        }
        List<IssueEntry> sorted = new ArrayList<>(items);
        sorted.sort(IssueListAdapter.comparator(sortType));
        entries = sorted;
        groups.clear();
        for (IssueEntry entry : sorted) {
            NewspaperIssue issue = (NewspaperIssue) entry.item;
            MyLibraryGroupItem group = new MyLibraryGroupItem(issue);
            group.isHighlighted = selected.contains(issue.cid + (filter.cid == null ? "" : issue.issueId));
            groups.add(group);
        }
        notifyDataSetChanged();
        selectionChanged();
    }

    /**
     * Sizes the tiles for the view mode. Until the list is laid out its calculator has no size; the
     * screen's stands in for it then (a tile sized to nothing cannot lay its title out).
     */
    public void applyViewMode() {
        if (layoutCalculator.width == 0) {
            DisplayMetrics screen = context.getResources().getDisplayMetrics();
            layoutCalculator.measure(screen.widthPixels, screen.heightPixels, DeviceUtils.isTablet() ? 0 : 1);
        }
        imageWidth = layoutCalculator.getImageWidth(viewMode);
        imageHeight = layoutCalculator.getImageHeight(viewMode);
    }

    /** The issues of the tiles selected: a title's tile stands for all its issues. */
    public List<NewspaperIssue> getSelectedIssues() {
        List<NewspaperIssue> issues = new ArrayList<>();
        for (MyLibraryGroupItem group : groups) {
            if (group.isHighlighted) {
                issues.addAll(filter.cid == null ? catalog().getIssues(group.newspaper.cid) : Collections.singletonList(group.newspaper));
            }
        }
        return issues;
    }

    public void setAllSelected(boolean selected) {
        for (MyLibraryGroupItem group : groups) {
            group.isHighlighted = selected;
        }
        notifyDataSetChanged();
        selectionChanged();
    }

    /** Locks the issues selected, so that a cleanup keeps them, or unlocks them. */
    public void setLocked(boolean locked) {
        catalog().setLocked(getSelectedIssues(), locked);
    }

    /** Deletes the issues selected from the library. */
    public void deleteSelected() {
        catalog().delete(getSelectedIssues());
        reload();
    }

    private void selectionChanged() {
        if (selectionCallback.getSelectionListener() != null) {
            selectionCallback.getSelectionListener().setItems(getSelectedIssues());
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(context).inflate(R.layout.my_library_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        MyLibraryGroupItem group = groups.get(position);
        MyLibraryView tile = (MyLibraryView) holder.tile;
        LibraryItem item = new LibraryItem(group);
        item.rowWidth = imageWidth;
        item.thumbnailWidth = ViewMode.List.equals(viewMode) ? layoutCalculator.getListThumbnailWidth() : imageWidth;
        viewOptions.showExtras = selectionCallback.isEditMode();
        tile.setViewMode(viewMode);
        tile.bind(imageWidth, imageHeight, item, viewOptions, new BindParams());
        holder.itemView.setOnClickListener(v -> {
            if (selectionCallback.isEditMode()) {
                group.isHighlighted = !group.isHighlighted;
                notifyItemChanged(holder.getAdapterPosition());
                selectionChanged();
            } else if (filter.cid == null) {
                selectionCallback.onItemClick(group);
            } else {
                selectionCallback.openIssue(group.newspaper);
            }
        });
    }
}
