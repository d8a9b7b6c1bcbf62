/*
 * Tells the home feed's list to scroll back to a saved article after each reload. The constructor
 * builds the list's source from the state, so the state must be a TopNewsState or the cast throws.
 * The adapter remembers the RecyclerView it is attached to, reload adds restorePosition to the
 * onReload callback, and restorePosition finds the row whose item id matches the state's restoreId
 * and scrolls to it.
 */
package app.modules.shared.core.reading.flow.views.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.reading.PdfDocumentController;

import app.modules.shared.core.reading.flow.states.FlowState;
import app.modules.shared.core.reading.flow.states.TopNewsState;
import app.modules.shared.core.reading.flow.views.FlowHost;
import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.callbacks.FlowViewCallback;
import app.reader.android.core.smartflow.nativeflow.sources.DefaultFeedSource;

/** The home feed's list: the feed its TopNewsState names; after a load it goes back to restoreId. */
public class HomeFeedAdapter extends FlowBlockAdapter {
    /**
     * Set only while attached and cleared on detach, so restorePosition skips scrolling when no
     * list is shown.
     */
    private RecyclerView recyclerView;

    public HomeFeedAdapter(FlowState state, FlowViewCallback callback, PdfDocumentController flowSource, FlowHost host, Flow.Mode mode,
                           Boolean hasHeader, Runnable initializeCallback) {
        super(state, new DefaultFeedSource((TopNewsState) state), callback, flowSource, host, mode, hasHeader, initializeCallback);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void reload() {
        // Chaining keeps any callback already set, which runs first, with restorePosition after
        // it.
        onReload = chain(onReload, this::restorePosition);
        super.reload();
    }

    private void restorePosition() {
        TopNewsState topNewsState = (TopNewsState) state;
        String restoreId = topNewsState.restoreId;
        // Cleared before the search, so a saved id is used at most once, even when no row matches
        // or no list is attached.
        topNewsState.restoreId = null;
        for (int i = 0; restoreId != null && recyclerView != null && i < items.size(); i++) {
            if (restoreId.equals(items.get(i).item.getId())) {
                recyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Runs first if it is not null, then then; with a null first only then runs.
     */
    private static Runnable chain(Runnable first, Runnable then) {
        return () -> {
            if (first != null) {
                first.run();
            }
            then.run();
        };
    }
}
