/*
 * Holds a copy of the given issues, one row each, inflated from the filter_item layout as a
 * TextView. Each bind asks the library catalog how many issues share the row's cid and formats the
 * name and that count into the row's text. setItems replaces the contents and then calls
 * onItemsChanged, an empty hook here; the adapter itself sends no change notification.
 */
package app.core.common.base.library;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import app.reader.client.base.data.model.NewspaperIssue;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The library's filters: its titles, each by its newest issue, with the count of its issues
 * (loaded by a FilterItemsLoader). A pick goes to onFilterSelected when a popup set it, else to the
 * listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    public interface Listener {
        void onItemSelected(NewspaperIssue issue);
    }

    public final Context context;
    public final LibraryFilter filter;
    /**
     * Owned by the adapter: setItems copies the elements into this list, so later changes to the
     * caller's list do not reach it.
     */
    public final List<NewspaperIssue> items = new ArrayList<>();
    public Listener listener;
    public Function1<? super NewspaperIssue, Unit> onFilterSelected;
    public AsyncTask<Void, Void, List<NewspaperIssue>> loadTask;

    public FilterAdapter(Context context, LibraryFilter filter) {
        this.context = context;
        this.filter = filter;
    }

    public void setItems(List<NewspaperIssue> newItems) {
        items.clear();
        items.addAll(newItems);
        onItemsChanged();
    }

    /** Called when the items changed; the items are drawn again by whoever hears it. */
    public void onItemsChanged() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder gets its own click handler when it is created, and the handler reads the
        // position at tap time, so a recycled holder still picks the issue it currently shows.
        Holder holder = new Holder((TextView) LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false));
        holder.text.setOnClickListener(v -> {
            // While the data is changing, the holder may have no adapter position; NO_POSITION
            // then drops the tap instead of indexing into items.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            NewspaperIssue issue = items.get(position);
            if (onFilterSelected != null) {
                onFilterSelected.invoke(issue);
            } else if (listener != null) {
                listener.onItemSelected(issue);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        NewspaperIssue issue = items.get(position);
        // The count is read from the catalog at each bind rather than stored in items, so it
        // reflects the catalog when the row is drawn.
        int count = ServiceLocator.getInstance().myLibraryCatalog.getIssues(issue.cid).size();
        holder.text.setText(context.getString(R.string.filter_item, issue.name, count));
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView text;

        public Holder(TextView view) {
            super(view);
            text = view;
        }
    }
}
