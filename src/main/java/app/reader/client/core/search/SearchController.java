package app.reader.client.core.search;

/** What a search box does with a query or an entry of its history: hands it to its listener. */
public class SearchController {
    public Listener listener;

    /** A query from the box, as a history entry; true when the listener took it. */
    public boolean search(String query) {
        HistoryEntry entry = new HistoryEntry();
        entry.setQuery(query);
        return listener != null && listener.onEntrySelected(entry);
    }

    public interface Listener {
        boolean onEntrySelected(HistoryEntry entry);
    }
}
