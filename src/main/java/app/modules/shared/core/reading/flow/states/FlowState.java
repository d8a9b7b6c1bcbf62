package app.modules.shared.core.reading.flow.states;

import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What a flow's list shows its items in: the language they are translated into (null: as
 * written) and the translations it got. invalidate drops any load still running for the
 * state as it was.
 */
public class FlowState {
    public String translationLanguage;
    public final Map<String, Article> translatedArticles = new HashMap<>();
    public final Set<String> translationRequests = new HashSet<>();
    private int version;

    public void invalidate() {
        version++;
    }

    public int getVersion() {
        return version;
    }
}
