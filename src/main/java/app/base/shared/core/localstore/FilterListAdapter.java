package app.base.shared.core.localstore;

import android.content.Context;
import android.os.AsyncTask;

import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;

import java.util.List;

import app.core.shared.common.store.FilterAdapter;
import app.core.shared.common.store.LayoutCalculator;
import app.core.shared.common.store.LocalStoreConfig;
import app.core.shared.common.util.device.DeviceUtils;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The store's filter panel: the sections (categories) of the list's filter, each with its count,
 * loaded by a RefreshTask. Picking one tells the listener.
 */
public class FilterListAdapter extends FilterAdapter {

    public interface OnSectionSelectedListener {
        void onSelected(Section section);
    }

    /** A section and the filter of its list. */
    public static class Section extends FilterAdapter.Item {
        public final NewspaperFilter filter;

        public Section(String key, String title, int count, NewspaperFilter filter) {
            super(key, title, count);
            this.filter = filter;
        }
    }

    /** A copy of the list's filter; the list pushes its search text into it. */
    public final NewspaperFilter filter;
    public OnSectionSelectedListener listener;
    public AsyncTask<Void, Void, List<Section>> refreshTask;

    public FilterListAdapter(Context context, NewspaperFilter filter, LayoutCalculator layoutCalculator, LocalStoreConfig toolbarHolder,
                             CompositeDisposable subscriptions) {
        super(context);
        this.filter = filter.clone();
        // A tablet's panel lists its sections down its width.
        if (DeviceUtils.isTablet()) {
            itemWidth = layoutCalculator.panelWidth;
        }
        refreshTask = new RefreshTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onItemClicked(FilterAdapter.Item item) {
        if (listener != null) {
            listener.onSelected((Section) item);
        }
    }
}
