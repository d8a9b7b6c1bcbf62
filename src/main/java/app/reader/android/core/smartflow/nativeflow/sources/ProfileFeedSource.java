package app.reader.android.core.smartflow.nativeflow.sources;

import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.modules.shared.core.reading.flow.items.FlowItem;
import app.reader.android.core.opinion.OpinionItem;
import app.shared.common.base.reading.flow.blocks.OpinionBlock;
import app.shared.common.base.reading.flow.blocks.ProfileBlock;
import io.reactivex.Single;

/**
 * A user's profile (profile/Get): its head, the user's opinions and the articles of the profile
 * (or of one of its bookmark folders, the domain). A null user is the signed-in user.
 */
public class ProfileFeedSource extends FeedSource {
    public final String userId;
    public final String domainId;
    private String title;

    public ProfileFeedSource(Service service, String userId, String domainId) {
        super(service);
        this.userId = userId;
        this.domainId = domainId;
    }

    /** Whether this is the profile of that user; null names the signed-in user's own. */
    public boolean isSameUser(String otherId) {
        return Objects.equals(userId, otherId);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Single<List<FlowItem>> load(int offset, String language) {
        String id = userId != null && !userId.isEmpty() ? userId : service.getUserId();
        if (id == null) {
            // Anonymous: there is no own profile until the user signs in.
            return Single.just(Collections.emptyList());
        }
        JsonRequestHelper request = new JsonRequestHelper(service, "profile/Get").param("id", id);
        if (domainId != null && !domainId.isEmpty()) {
            request.param("folder", domainId);
        }
        return request.execute().map(json -> {
            List<FlowItem> items = new ArrayList<>();
            JSONObject profile = json.getJSONObject("profile");
            title = profile.optString("name");
            items.add(new ProfileBlock(profile.optString("id"), title, profile.optString("cover", null)));
            JSONArray opinions = json.optJSONArray("opinions");
            for (int i = 0; opinions != null && i < opinions.length(); i++) {
                items.add(new OpinionBlock(new OpinionItem(opinions.getJSONObject(i))));
            }
            items.addAll(BaseFeedSource.parseArticles(json));
            return items;
        });
    }
}
