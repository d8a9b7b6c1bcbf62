package app.reader.client.core.articles;

import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.reader.model.article.Article;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.reader.android.core.smartflow.model.Flow;
import app.reader.client.core.search.HistoryEntry;
import io.reactivex.Single;

/**
 * Where the HTML article view takes its content from: the current service, asked for what an
 * entry of the view names (a search, a profile, an opinion) or the entry's own article.
 */
public class ArticleSource {

    /** The content of an entry, as the content server answers it. */
    public Single<JSONObject> load(Flow.Mode mode, HistoryEntry entry) {
        if (entry.article != null) {
            return Single.fromCallable(() -> new JSONObject().put("article", toJson(entry.article)));
        }
        JsonRequestHelper request;
        if (mode == Flow.Mode.Profile) {
            request = new JsonRequestHelper(Clock.getCurrentService(), "profile/Get").param("id", entry.getData().optString("profileId"));
        } else if (mode == Flow.Mode.Opinion) {
            request = new JsonRequestHelper(Clock.getCurrentService(), "opinions/Get").param("id", entry.getData().optJSONObject("opinion").optString("id"));
        } else {
            request = new JsonRequestHelper(Clock.getCurrentService(), "search/Articles").param("q", entry.getQuery());
        }
        return request.execute();
    }

    /** An article in the fields the server gives it. */
    public static JSONObject toJson(Article article) throws org.json.JSONException {
        return new JSONObject().put("id", article.id).put("title", article.title).put("author", article.author)
                .putOpt("authorId", article.authorId).putOpt("image", article.image).put("text", article.text)
                .put("issueTitle", article.issue.title).put("cid", article.issue.cid)
                .putOpt("date", article.issue.date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(article.issue.date));
    }
}
