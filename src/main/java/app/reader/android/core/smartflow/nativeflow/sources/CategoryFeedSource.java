package app.reader.android.core.smartflow.nativeflow.sources;

import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;

import app.reader.android.core.smartflow.nativeflow.model.FeedBlock;

/** The articles of a category of the feed (feed/Category): top news, readers' choice or a section. */
public class CategoryFeedSource extends BaseFeedSource {
    public final FeedBlock block;
    public final String categoryId;
    /** The follow state of a category that is an interest of the user; null for others. */
    public Integer followState;
    public String interestName;

    public CategoryFeedSource(Service service, FeedBlock block, String categoryId) {
        super(service);
        this.block = block;
        this.categoryId = categoryId;
        this.interestName = block.title;
    }

    @Override
    public String getTitle() {
        return block.title;
    }

    @Override
    protected JsonRequestHelper createRequest() {
        return new JsonRequestHelper(service, "feed/Category").param("id", categoryId);
    }
}
