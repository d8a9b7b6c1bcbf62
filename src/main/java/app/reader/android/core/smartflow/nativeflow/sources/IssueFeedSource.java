/*
 * Builds an issue's flow from the copy in the library rather than from a request: for each layout
 * page a PageBlock with its number, followed by that page's articles. Offset and language are not
 * used, and the whole issue comes in one load.
 */
package app.reader.android.core.smartflow.nativeflow.sources;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.ArrayList;
import java.util.List;

import app.modules.shared.core.reading.flow.items.FlowItem;
import app.reader.android.core.data.library.MyLibraryItem;
import app.reader.android.core.data.model.Page;
import app.reader.android.core.data.model.IssueReference;
import app.shared.common.base.reading.flow.blocks.ArticleBlock;
import app.shared.common.base.reading.flow.blocks.PageBlock;
import io.reactivex.Single;

/** An issue's text: each page's head, then its articles (issue/Layout). */
public class IssueFeedSource extends FeedSource {
    public final IssueReference reference;
    /**
     * Null until a load has run, since it is copied from the library item then.
     */
    private String title;

    public IssueFeedSource(Service service, IssueReference reference) {
        super(service);
        this.reference = reference;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Single<List<FlowItem>> load(int offset, String language) {
        // fromCallable does the library lookup when subscribed, on the subscribing thread unless a
        // scheduler is added.
        return Single.fromCallable(() -> {
            MyLibraryItem issue = App.instance.getLibrary().findIssue(reference.cid, reference.date);
            title = issue.title;
            List<FlowItem> items = new ArrayList<>();
            for (Page page : issue.layout.getPages()) {
                items.add(new PageBlock(page.number));
                for (Article article : page.articles) {
                    items.add(new ArticleBlock(article));
                }
            }
            return items;
        });
    }
}
