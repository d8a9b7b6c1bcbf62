/*
 * Pages articles similar to one article, asking articles/Similar with that article's id.
 */
package app.reader.android.core.smartflow.nativeflow.sources;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.reader.model.article.Article;

/** Articles like one article (articles/Similar). */
public class SimilarArticlesFeedSource extends BaseFeedSource {
    public final Article article;

    public SimilarArticlesFeedSource(Article article) {
        // Takes whichever service is current when the source is built and keeps it for later
        // loads.
        super(Clock.getCurrentService());
        this.article = article;
    }

    @Override
    public String getTitle() {
        // A fixed localized title, not the article's, read from the app's resources on each call.
        return App.instance.context.getString(R.string.similar_articles);
    }

    @Override
    protected JsonRequestHelper createRequest() {
        return new JsonRequestHelper(service, "articles/Similar").param("id", article.getId());
    }
}
