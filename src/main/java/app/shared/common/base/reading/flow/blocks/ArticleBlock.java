/*
 * Wraps an article as a flow item; its id in the flow is the article's own id.
 */
package app.shared.common.base.reading.flow.blocks;

import com.evsanor.pressreader.android.reader.model.article.Article;

import app.modules.shared.core.reading.flow.items.FlowItem;

/** An article in a flow. */
public class ArticleBlock extends FlowItem {
    public final Article article;

    public ArticleBlock(Article article) {
        this.article = article;
    }

    @Override
    public String getId() {
        // A null article passes the constructor but fails here.
        return article.getId();
    }
}
