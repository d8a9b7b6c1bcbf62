package app.reader.android.core.smartflow.nativeflow.sources;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.ArrayList;
import java.util.List;

import app.modules.shared.core.reading.flow.items.FlowItem;
import app.shared.common.base.reading.flow.blocks.ArticleBlock;
import io.reactivex.Single;

/**
 * The items a flow lists, loaded from the content server, and the articles among them, each once
 * (the order the article pager pages in).
 */
public abstract class FeedSource {
    public final Service service;
    public final List<FlowItem> items = new ArrayList<>();
    public final List<Article> articles = new ArrayList<>();
    /** Set while the server has more items after the loaded ones. */
    public boolean hasMore;

    protected FeedSource(Service service) {
        this.service = service;
    }

    public abstract String getTitle();

    /**
     * Loads the items from the offset-th on; language, when not null, asks for them translated.
     */
    public abstract Single<List<FlowItem>> load(int offset, String language);

    /** Takes loaded items: from offset 0 they replace the ones held, else they are added. */
    public void setItems(int offset, List<FlowItem> loaded) {
        if (offset == 0) {
            items.clear();
            articles.clear();
        }
        items.addAll(loaded);
        for (FlowItem item : loaded) {
            // An article that several sections list stands here once.
            if (item instanceof ArticleBlock && indexOf(((ArticleBlock) item).article) < 0) {
                articles.add(((ArticleBlock) item).article);
            }
        }
    }

    /** The article's place among the articles (the pager's pages), matched by id; -1 if absent. */
    public int indexOf(Article article) {
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getId().equals(article.getId())) {
                return i;
            }
        }
        return -1;
    }
}
