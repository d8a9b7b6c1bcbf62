package app.reader.client.core.search;

/** What a search box does with an entry of its history picked by the user. */
public class SearchController {
    public Listener listener;

    public interface Listener {
        boolean onEntrySelected(HistoryEntry entry);
    }
}
