/*
 * Holds filter rows as key, title and count items and shows each as one inflated TextView.
 * setItems replaces the whole list, refreshes every row and then calls the onItemsChanged hook,
 * and a click on a row hands its item to onItemClicked. Both hooks do nothing here, so a subclass
 * supplies the reaction.
 */
package app.core.shared.common.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a store filter list, each a title with the count of issues it holds; a click on a
 * row picks it.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    public static class Item {
        public final String key;
        public final String title;
        /**
         * Goes into the row's text beside the title.
         */
        public final int count;

        public Item(String key, String title, int count) {
            this.key = key;
            this.title = title;
            this.count = count;
        }
    }

    public final Context context;
    public final List<Item> items = new ArrayList<>();
    /** The width of a row; 0: as wide as its text. */
    public int itemWidth;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears before copying, so newItems must be a different list from items, or the rows end up
     * empty.
     */
    public void setItems(List<? extends Item> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
        onItemsChanged();
    }

    /** Called after the rows changed. */
    public void onItemsChanged() {
    }

    /** Called when the user picks a row. */
    public void onItemClicked(Item item) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false);
        // A width of 0 or less keeps the width set in the inflated layout.
        if (itemWidth > 0) {
            view.getLayoutParams().width = itemWidth;
        }
        // The listener is set once per holder here rather than at each bind, because holders are
        // reused for other positions.
        Holder holder = new Holder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time because rows may have moved since binding;
            // NO_POSITION means the row was removed or a refresh is still waiting for layout, so
            // the click is dropped.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClicked(items.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Item item = items.get(position);
        // The row text comes from R.string.filter_item, with the title as first argument and the
        // count as second.
        holder.text.setText(context.getString(R.string.filter_item, item.title, item.count));
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView text;

        public Holder(TextView view) {
            super(view);
            text = view;
        }
    }
}
