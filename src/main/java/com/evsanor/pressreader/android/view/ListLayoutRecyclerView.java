package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsanor.pressreader.android.R;

/**
 * A list with its parts: a header above it (headerParent), pull-to-refresh, and over it the state
 * views (an empty hint once loaded data turns out empty). The list lays its items down by default.
 */
public class ListLayoutRecyclerView extends LinearLayout {

    /** Hears that the list's items changed. */
    public interface ChangeListener {
        void onChanged();
    }

    /** Makes the list's adapter, and hears whenever that adapter's items changed. */
    public interface AdapterProvider {
        RecyclerView.Adapter createAdapter();

        void onChanged(RecyclerView.Adapter adapter);
    }

    private final RecyclerViewEx list;
    private final SwipeRefreshLayout refreshLayout;
    private final ViewGroup stateParent;
    private final TextView emptyView;
    private ChangeListener listener;
    private AdapterProvider adapterProvider;
    private boolean loaded;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            changed();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            changed();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            changed();
        }
    };

    public ListLayoutRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.list_layout_recycler_view, this);
        list = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        stateParent = findViewById(R.id.stateParent);
        emptyView = findViewById(R.id.emptyHint);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Pull-to-refresh works once someone hears it.
        refreshLayout.setEnabled(false);
    }

    public RecyclerView getCurrentList() {
        return list;
    }

    /** The parent of the state views, laid over the list. */
    public View getStateParent() {
        return stateParent;
    }

    public RecyclerView.Adapter getAdapter() {
        return list.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = list.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        list.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        changed();
    }

    /** Sets the provider's adapter on the list; the provider hears each change of it. */
    public void setAdapterProvider(AdapterProvider provider) {
        adapterProvider = provider;
        setAdapter(provider.createAdapter());
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public void setEmptyHint(String hint) {
        emptyView.setText(hint);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setEnabled(refreshListener != null);
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    /** The list's data has come: the refresh ends, and an empty list says so. */
    public void onDataLoaded() {
        loaded = true;
        refreshLayout.setRefreshing(false);
        changed();
    }

    private void changed() {
        RecyclerView.Adapter adapter = list.getAdapter();
        emptyView.setVisibility(loaded && adapter != null && adapter.getItemCount() == 0 ? VISIBLE : GONE);
        if (adapterProvider != null && adapter != null) {
            adapterProvider.onChanged(adapter);
        }
        if (listener != null) {
            listener.onChanged();
        }
    }
}
