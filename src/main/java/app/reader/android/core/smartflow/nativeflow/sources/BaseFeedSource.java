/*
 * Pages a server feed: subclasses supply the request, and load adds offset, count and an optional
 * language, runs it, records the answer's "more" flag in hasMore and turns its "articles" into
 * article blocks.
 */
package app.reader.android.core.smartflow.nativeflow.sources;

import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reader.model.article.Article;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.modules.shared.core.reading.flow.items.FlowItem;
import app.shared.common.base.reading.flow.blocks.ArticleBlock;
import io.reactivex.Single;

/**
 * A feed of articles from one server request, a page of PAGE_SIZE at a time: the answer holds
 * "articles" and "more".
 */
public abstract class BaseFeedSource extends FeedSource {
    public static final int PAGE_SIZE = 20;

    protected BaseFeedSource(Service service) {
        super(service);
    }

    /** The request for the feed, without its paging and language. */
    protected abstract JsonRequestHelper createRequest();

    @Override
    public Single<List<FlowItem>> load(int offset, String language) {
        // With offset 40 the request asks for items 40 to 59.
        JsonRequestHelper request = createRequest().param("offset", offset).param("count", PAGE_SIZE);
        if (language != null) {
            request.param("lang", language);
        }
        return request.execute().map(json -> {
            // optBoolean gives false when "more" is absent, so an answer without it leaves hasMore
            // false.
            hasMore = json.optBoolean("more");
            return parseArticles(json);
        });
    }

    /**
     * Also used by the profile feed. A missing "articles" array gives an empty list, and each
     * entry becomes an ArticleBlock in the server's order.
     */
    public static List<FlowItem> parseArticles(JSONObject json) {
        List<FlowItem> items = new ArrayList<>();
        JSONArray list = json.optJSONArray("articles");
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(new ArticleBlock(Article.fromJson(list.optJSONObject(i), null)));
        }
        return items;
    }
}
