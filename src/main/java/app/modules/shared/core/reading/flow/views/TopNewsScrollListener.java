/*
 * A scroll listener for the home feed's RecyclerView. Once scrolling settles, it finds the first
 * visible row whose item has an id, starting at the top row, and hands that id to
 * HomeFeedLoader.save.
 */
package app.modules.shared.core.reading.flow.views;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.modules.shared.core.reading.flow.items.FlowItem;
import app.modules.shared.core.reading.flow.views.adapters.FlowBlockAdapter;
import app.reader.android.core.data.feed.HomeFeedLoader;

/** Keeps the home feed's position: the first visible item with an id, when scrolling stops. */
public class TopNewsScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the idle state counts, so positions are not saved on every frame of a fling; lists
        // with any other adapter are ignored.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(recyclerView.getAdapter() instanceof FlowBlockAdapter)) {
            return;
        }
        FlowBlockAdapter adapter = (FlowBlockAdapter) recyclerView.getAdapter();
        // The layout manager must be a LinearLayoutManager (GridLayoutManager is one).
        // findFirstVisibleItemPosition gives -1 when nothing is shown, which Math.max turns into
        // 0.
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // Rows with a null id are skipped forward: a header at 3 and an article at 4 saves the
        // article's id. If no row from here on has an id, nothing is saved.
        for (int i = Math.max(0, first); i < adapter.getItemCount(); i++) {
            FlowItem item = adapter.getItem(i).item;
            if (item.getId() != null) {
                HomeFeedLoader.save(item.getId());
                return;
            }
        }
    }
}
