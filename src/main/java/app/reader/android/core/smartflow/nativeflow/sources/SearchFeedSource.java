/*
 * Pages through search results with the base paging; the query text is both the title and the q
 * parameter.
 */
package app.reader.android.core.smartflow.nativeflow.sources;

import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;

import app.reader.android.core.search.SearchQuery;

/** The articles a search finds (search/Articles). */
public class SearchFeedSource extends BaseFeedSource {
    public final SearchQuery query;

    public SearchFeedSource(Service service, SearchQuery query) {
        super(service);
        this.query = query;
    }

    @Override
    public String getTitle() {
        return query.getText();
    }

    @Override
    protected JsonRequestHelper createRequest() {
        // Offset, count and lang are added by BaseFeedSource.load.
        return new JsonRequestHelper(service, "search/Articles").param("q", query.getText());
    }
}
