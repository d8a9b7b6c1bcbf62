/*
 * Wraps an opinion item as a flow item; getId returns the opinion's id field, read on each call
 * rather than stored.
 */
package app.shared.common.base.reading.flow.blocks;

import app.modules.shared.core.reading.flow.items.FlowItem;
import app.reader.android.core.opinion.OpinionItem;

/** A reader's opinion in a flow. */
public class OpinionBlock extends FlowItem {
    public final OpinionItem opinion;

    public OpinionBlock(OpinionItem opinion) {
        this.opinion = opinion;
    }

    @Override
    public String getId() {
        return opinion.id;
    }
}
