/*
 * Records read articles as a set of ids in SharedPreferences and answers, on subscription, whether
 * an article's id is in that set.
 */
package app.modules.shared.core.services.analytics.reads;

import android.content.SharedPreferences;

import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.HashSet;
import java.util.Set;

import io.reactivex.Single;

/** Which articles the user has read, kept on the device by id. */
public class ReadingHistory {
    static final String READ = "read_articles";
    private final SharedPreferences preferences;

    public ReadingHistory(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void markRead(Article article) {
        // The set from getStringSet must not be modified, so a copy is edited and written back;
        // apply saves it asynchronously.
        Set<String> read = new HashSet<>(preferences.getStringSet(READ, new HashSet<>()));
        read.add(article.getId());
        preferences.edit().putStringSet(READ, read).apply();
    }

    public Single<Boolean> fetchReadState(Article article) {
        // Reads the preferences each time it is subscribed, so it sees marks made after the Single
        // was built.
        return Single.fromCallable(() -> preferences.getStringSet(READ, new HashSet<>()).contains(article.getId()));
    }

    public static void applyReadState(Article article, Boolean read) {
        article.read = read;
    }
}
