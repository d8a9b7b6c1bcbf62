package app.reader.android.core.smartflow.nativeflow.sources;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.ArrayList;
import java.util.List;

import app.modules.shared.core.reading.flow.items.FlowItem;
import app.reader.android.core.data.IssueRepository;
import app.reader.android.core.data.model.IssueReference;
import app.shared.common.base.reading.flow.blocks.ArticleBlock;
import app.shared.common.base.reading.flow.blocks.PageBlock;
import io.reactivex.Single;

/** An issue's text: each page's head, then its articles (issue/Layout). */
public class IssueFeedSource extends FeedSource {
    public final IssueReference reference;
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
        return IssueRepository.layout(service, reference.cid, reference.date).map(json -> {
            title = json.getJSONObject("issue").optString("title");
            List<FlowItem> items = new ArrayList<>();
            int page = 0;
            for (Article article : IssueRepository.parseArticles(json, null)) {
                if (article.page.number != page) {
                    page = article.page.number;
                    items.add(new PageBlock(page));
                }
                items.add(new ArticleBlock(article));
            }
            return items;
        });
    }
}
