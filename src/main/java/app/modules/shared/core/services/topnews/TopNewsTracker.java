/*
 * Reports an article id as an analytics screen. For example, track("a1").prepare().submit()
 * reports "topnews/a1"; prepare returns the same tracker.
 */
package app.modules.shared.core.services.topnews;

import com.evsanor.pressreader.android.app.App;

/** Reports how far the user got in the home feed. */
public class TopNewsTracker {
    private final String articleId;

    private TopNewsTracker(String articleId) {
        this.articleId = articleId;
    }

    public static TopNewsTracker track(String articleId) {
        return new TopNewsTracker(articleId);
    }

    public TopNewsTracker prepare() {
        return this;
    }

    public void submit() {
        App.instance.analytics.trackScreen("topnews/" + articleId);
    }
}
