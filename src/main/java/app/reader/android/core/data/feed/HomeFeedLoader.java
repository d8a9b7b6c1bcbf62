package app.reader.android.core.data.feed;

import com.evsanor.pressreader.android.app.App;

import io.reactivex.Single;

/** Keeps the home feed's reading position: the id of the article the user last reached. */
public final class HomeFeedLoader {
    static final String POSITION = "home_feed_position";

    /** The saved position; empty when there is none. */
    public static Single<String> load() {
        return Single.fromCallable(() -> App.instance.getSettings().preferences.getString(POSITION, ""));
    }

    public static void save(String articleId) {
        App.instance.getSettings().preferences.edit().putString(POSITION, articleId).apply();
    }
}
