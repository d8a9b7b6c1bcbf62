package app.modules.shared.core.reading.flow.entries;

import app.shared.common.base.reading.flow.blocks.ArticleBlock;

/** A row that shows an article. */
public class ArticleListItem extends FlowEntry {

    public ArticleListItem(ArticleBlock block, int spanSize) {
        super(block, spanSize);
    }
}
