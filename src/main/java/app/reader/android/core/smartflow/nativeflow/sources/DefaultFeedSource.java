/*
 * Loads the whole home feed in one request for the feed id of its TopNewsState and flattens it
 * into one list: for each section a head block, then a block per entry. The offset is not sent and
 * hasMore is never set here, so the feed has no further pages. A section with topics becomes a
 * FeedSectionBlock carrying them, otherwise a plain FeedBlock.
 */
package app.reader.android.core.smartflow.nativeflow.sources;

import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.reader.model.article.Article;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.modules.shared.core.reading.flow.items.FlowItem;
import app.modules.shared.core.reading.flow.states.TopNewsState;
import app.reader.android.core.opinion.OpinionItem;
import app.reader.android.core.smartflow.nativeflow.model.FeedBlock;
import app.reader.android.core.smartflow.nativeflow.model.FeedSectionBlock;
import app.shared.common.base.reading.flow.blocks.ArticleBlock;
import app.shared.common.base.reading.flow.blocks.OpinionBlock;
import io.reactivex.Single;

/**
 * The home feed (feed/Home): its sections, each a head and its articles, opinions or
 * publications.
 */
public class DefaultFeedSource extends FeedSource {
    /**
     * Gives callers a create() that builds a source for the default feed.
     */
    public static final Companion Companion = new Companion();

    public final TopNewsState state;

    public DefaultFeedSource(TopNewsState state) {
        super(Clock.getCurrentService());
        this.state = state;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public Single<List<FlowItem>> load(int offset, String language) {
        JsonRequestHelper request = new JsonRequestHelper(service, "feed/Home").param("feed", state.getFeedId());
        if (language != null) {
            request.param("lang", language);
        }
        return request.execute().map(json -> {
            List<FlowItem> items = new ArrayList<>();
            // getJSONArray throws when "sections" is missing, so such an answer fails the Single
            // instead of giving an empty feed.
            JSONArray sections = json.getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                List<String> topics = new ArrayList<>();
                JSONArray topicList = section.optJSONArray("topics");
                for (int t = 0; topicList != null && t < topicList.length(); t++) {
                    topics.add(topicList.getString(t));
                }
                // Only a non-empty topics array picks FeedSectionBlock; both kinds read type, id
                // and title from the section in the same way.
                items.add(topics.isEmpty() ? FeedBlock.fromJson(section)
                        : new FeedSectionBlock(section.optInt("type"), section.optString("id"), section.optString("title"), topics));
                JSONArray entries = section.optJSONArray("items");
                for (int e = 0; entries != null && e < entries.length(); e++) {
                    JSONObject entry = entries.getJSONObject(e);
                    // optString gives "" for a missing kind, so it falls to default: a section
                    // whose entries have kind "opinion" and no kind yields head, OpinionBlock,
                    // ArticleBlock.
                    switch (entry.optString("kind")) {
                        case "opinion":
                            items.add(new OpinionBlock(new OpinionItem(entry)));
                            break;
                        case "publication":
                            // A publication entry is a FeedBlock read by the same fromJson as a
                            // section head, so its type field tells the two apart.
                            items.add(FeedBlock.fromJson(entry));
                            break;
                        default:
                            items.add(new ArticleBlock(Article.fromJson(entry, null)));
                    }
                }
            }
            return items;
        });
    }

    /** Makes the home feed's source. */
    public static final class Companion {
        /** The default feed. */
        public FeedSource create() {
            return new DefaultFeedSource(new TopNewsState(null));
        }
    }
}
