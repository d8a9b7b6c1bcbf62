/*
 * Starts from the position passed in and, each time scrolling goes idle, asks the SnapHelper which
 * view is snapped and reads that view's position from the layout manager. When that is a real
 * position different from the stored one, the stored position is updated first and then
 * listener.onPageChanged gets the old and new values.
 */
package app.client.mobile.common.widgets.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/** Tells when a snapping list settles on another page than the one it was on. */
public class SnapPageChangeListener extends RecyclerView.OnScrollListener {
    private final SnapHelper helper;
    private final Listener listener;
    /**
     * The last page reported; it changes only when a new page is reported.
     */
    private int position;

    public SnapPageChangeListener(SnapHelper helper, int position, RecyclerView.Adapter<?> adapter, Listener listener) {
        this.helper = helper;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        View snapped = helper.findSnapView(recyclerView.getLayoutManager());
        int current = snapped == null ? RecyclerView.NO_POSITION : recyclerView.getLayoutManager().getPosition(snapped);
        if (current != RecyclerView.NO_POSITION && current != position) {
            int from = position;
            position = current;
            listener.onPageChanged(from, current);
        }
    }

    public interface Listener {
        void onPageChanged(int fromPosition, int toPosition);
    }
}
