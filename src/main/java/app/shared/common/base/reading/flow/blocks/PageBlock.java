package app.shared.common.base.reading.flow.blocks;

import app.modules.shared.core.reading.flow.items.FlowItem;

/** The start of an issue's page in the text flow. */
public class PageBlock extends FlowItem {
    public final int pageNumber;

    public PageBlock(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public String getId() {
        return null;
    }
}
