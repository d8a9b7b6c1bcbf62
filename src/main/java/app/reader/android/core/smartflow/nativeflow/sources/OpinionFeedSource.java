/*
 * Loads one opinion by id with opinions/Get and lists, in order, the opinion as the server returns
 * it, the article it refers to when present, then the other opinions. Offset and language are not
 * sent, so everything comes in one load.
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
import app.reader.android.core.opinion.OpinionItem;
import app.shared.common.base.reading.flow.blocks.ArticleBlock;
import app.shared.common.base.reading.flow.blocks.OpinionBlock;
import io.reactivex.Single;

/** An opinion, the article it is about and the other opinions on it (opinions/Get). */
public class OpinionFeedSource extends FeedSource {
    public final OpinionItem opinion;

    public OpinionFeedSource(OpinionItem opinion, Service service) {
        super(service);
        this.opinion = opinion;
    }

    @Override
    public String getTitle() {
        // Taken from the opinion passed in, so it is there before any load.
        return opinion.userName;
    }

    @Override
    public Single<List<FlowItem>> load(int offset, String language) {
        return new JsonRequestHelper(service, "opinions/Get").param("id", opinion.id).execute().map(json -> {
            List<FlowItem> items = new ArrayList<>();
            // The block is built from the answer's "opinion", not the held one; getJSONObject
            // fails the Single when it is absent.
            items.add(new OpinionBlock(new OpinionItem(json.getJSONObject("opinion"))));
            JSONObject article = json.optJSONObject("article");
            if (article != null) {
                items.add(new ArticleBlock(Article.fromJson(article, null)));
            }
            // A missing "opinions" array just gives no further blocks.
            JSONArray others = json.optJSONArray("opinions");
            for (int i = 0; others != null && i < others.length(); i++) {
                items.add(new OpinionBlock(new OpinionItem(others.getJSONObject(i))));
            }
            return items;
        });
    }
}
