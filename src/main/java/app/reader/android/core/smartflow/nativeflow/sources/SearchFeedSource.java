package app.reader.android.core.smartflow.nativeflow.sources;

import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;

import java.util.List;

import app.modules.shared.core.reading.flow.items.FlowItem;
import app.modules.shared.core.reading.flow.search.SearchResultsCache;
import app.reader.android.core.search.SearchQuery;
import io.reactivex.Single;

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
        return new JsonRequestHelper(service, "search/Articles").param("q", query.getText());
    }

    @Override
    public Single<List<FlowItem>> load(int offset, String language) {
        return super.load(offset, language).doOnSuccess(items -> {
            SearchResultsCache.lastQuery = query.getText();
            SearchResultsCache.lastResults = items;
        });
    }
}
