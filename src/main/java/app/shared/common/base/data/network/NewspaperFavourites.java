package app.shared.common.base.data.network;

import com.evsanor.pressreader.android.core.Service;

import org.json.JSONObject;

import java.io.IOException;

import app.core.base.common.data.issue.IssueItem;
import io.reactivex.functions.Function;

/** The user's favourite titles (mynewspapers) on the server. */
public final class NewspaperFavourites {

    /** Reads the answer to adding (or deleting) the item's title: whether the title is now a favourite. */
    public static class ResponseMapper implements Function<JSONObject, Boolean> {
        private final boolean add;
        private final IssueItem item;
        private final Service service;

        public ResponseMapper(boolean add, IssueItem item, Service service) {
            this.add = add;
            this.item = item;
            this.service = service;
        }

        @Override
        public Boolean apply(JSONObject answer) throws Exception {
            if (!answer.optBoolean("result")) {
                throw new IOException("mynewspapers: " + item.cid + " not " + (add ? "added" : "deleted") + " for " + service.getUserId());
            }
            return add;
        }
    }
}
