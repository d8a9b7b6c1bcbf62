package app.modules.shared.core.reading.flow.search;

import java.util.ArrayList;
import java.util.List;

import app.modules.shared.core.reading.flow.items.FlowItem;

/** The last search the flow ran and what it found. */
public final class SearchResultsCache {
    public static String lastQuery = "";
    public static List<FlowItem> lastResults = new ArrayList<>();
}
