package app.core.shared.common.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.localstore.LocalStoreNewspaperView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.base.shared.core.localstore.IssueEntry;
import app.core.base.common.data.issue.IssueItem;
import app.core.shared.common.util.device.DeviceUtils;
import common.app.core.base.data.thumbnails.IssueBinding;

/**
 * Shows a store list's issues as tiles (LocalStoreNewspaperView), sized for the view mode by the
 * list's layout calculator; each tile loads its issue's thumbnail.
 */
public abstract class LocalStoreAdapter extends RecyclerView.Adapter<LocalStoreAdapter.TileHolder> {

    /** How far a newsstand cover reaches over its neighbour. */
    public static final int newsstandOffset = -DeviceUtils.dpToPx(10);

    public final Context context;
    public final RecyclerView recyclerView;
    public final LayoutCalculator layoutCalculator;
    public ViewMode viewMode;
    public List<IssueEntry> entries = new ArrayList<>();
    /** The space before the first tiles, kept free for the filter panel. */
    public int headerWidth;
    /** The space the filter panel takes at the list's left. */
    public int leftOffset;

    public LocalStoreAdapter(Context context, RecyclerView recyclerView, LayoutCalculator layoutCalculator, ViewMode viewMode) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.layoutCalculator = layoutCalculator;
        this.viewMode = viewMode;
        this.leftOffset = this.headerWidth = DeviceUtils.isTablet() ? layoutCalculator.panelWidth : 0;
    }

    /** Shows the entries in the sort's order. */
    public abstract void setItems(List<IssueEntry> items, NewspaperFilter.SortType sortType);

    /** Whether a section of the list ends at the position; an issue list is one section. */
    public boolean isSectionBorder(int position) {
        return false;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(context).inflate(R.layout.local_store_newspaper_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        IssueItem issue = entries.get(position).item;
        IssueBinding binding = new IssueBinding(issue);
        int imageWidth = layoutCalculator.getImageWidth(viewMode);
        binding.rowWidth = imageWidth;
        binding.thumbnailWidth = ViewMode.List.equals(viewMode) ? layoutCalculator.getListThumbnailWidth() : imageWidth;

        LocalStoreNewspaperView tile = holder.tile;
        tile.setViewMode(viewMode);
        SimpleDateFormat format = IssueItem.isDaily(issue.issueType) ? tile.shortDateFormat : tile.monthYearFormat;
        tile.bindItem(imageWidth, layoutCalculator.getImageHeight(viewMode), binding, false, issue.name,
                issue.date == null ? null : format.format(issue.date), null);
    }

    public static class TileHolder extends RecyclerView.ViewHolder {
        public final LocalStoreNewspaperView tile;

        public TileHolder(View view) {
            super(view);
            tile = view.findViewById(R.id.thumbnail);
            tile.bindViews(view);
        }
    }
}
