package app.modules.shared.core.reading.flow.entries;

import app.modules.shared.core.reading.flow.items.FlowItem;

/** A row of a flow's list: one item, over one or both of the list's two columns. */
public class FlowEntry {
    public final FlowItem item;
    private final int spanSize;

    public FlowEntry(FlowItem item, int spanSize) {
        this.item = item;
        this.spanSize = spanSize;
    }

    public int getSpanSize() {
        return spanSize;
    }
}
