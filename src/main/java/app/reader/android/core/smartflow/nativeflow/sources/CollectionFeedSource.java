package app.reader.android.core.smartflow.nativeflow.sources;

import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reading.nativeflow.model.Collection;

import app.reader.android.core.smartflow.nativeflow.interests.model.CollectionInfo;

/**
 * The articles of a collection: an editors' collection (collections/Articles) or a folder of a
 * user's bookmarks (bookmarks/Articles).
 */
public class CollectionFeedSource extends BaseFeedSource {
    private final String title;
    private final String method;
    private final String[] params;

    public CollectionFeedSource(Service service, CollectionInfo info) {
        super(service);
        title = info.title;
        method = "collections/Articles";
        params = new String[]{"id", String.valueOf(info.id)};
    }

    /** The folder of the bookmarks of the user whose archive id is given. */
    public CollectionFeedSource(Service service, String archiveId, Collection folder) {
        super(service);
        title = folder.name;
        method = "bookmarks/Articles";
        params = new String[]{"archive", archiveId, "folder", folder.id};
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    protected JsonRequestHelper createRequest() {
        JsonRequestHelper request = new JsonRequestHelper(service, method);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return request;
    }
}
