/*
 * Collects one entry per article a list showed, in the order given. The same id added twice gives
 * two entries.
 */
package app.modules.shared.core.services.analytics.sessions.reports;

import java.util.ArrayList;
import java.util.List;

/** What a list showed of each article: how much was read and how much of the list it filled. */
public class ArticleViewReport {
    public final List<Entry> entries = new ArrayList<>();

    public void addArticle(String id, float time, float readFraction, float visibleFraction, boolean opened, String sourceId, int pageIndex, String contentType) {
        // Keeps the id, both fractions, the source id, the page index and the content type.
        entries.add(new Entry(id, readFraction, visibleFraction, sourceId, pageIndex, contentType));
    }

    /**
     * Counts entries, duplicates included.
     */
    public int size() {
        return entries.size();
    }

    public static class Entry {
        public final String id;
        public final float readFraction;
        public final float visibleFraction;
        public final String sourceId;
        public final int pageIndex;
        public final String contentType;

        Entry(String id, float readFraction, float visibleFraction, String sourceId, int pageIndex, String contentType) {
            this.id = id;
            this.readFraction = readFraction;
            this.visibleFraction = visibleFraction;
            this.sourceId = sourceId;
            this.pageIndex = pageIndex;
            this.contentType = contentType;
        }
    }
}
