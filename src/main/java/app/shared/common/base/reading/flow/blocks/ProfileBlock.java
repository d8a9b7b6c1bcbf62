package app.shared.common.base.reading.flow.blocks;

import app.modules.shared.core.reading.flow.items.FlowItem;

/** The head of a profile: the user's name and cover image. */
public class ProfileBlock extends FlowItem {
    public final String userId;
    public final String name;
    /** The server's image id of the cover, or null. */
    public final String cover;

    public ProfileBlock(String userId, String name, String cover) {
        this.userId = userId;
        this.name = name;
        this.cover = cover;
    }

    @Override
    public String getId() {
        return null;
    }
}
