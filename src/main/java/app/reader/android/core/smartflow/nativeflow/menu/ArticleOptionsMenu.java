/*
 * Builds a one-level dialog of languages: the article's own language comes first when one is
 * given, then one entry per translation code of the article. The picked language goes to
 * onTranslationSelected. article, context and the consumer must be set before show, and dialog
 * keeps the shown dialog.
 */
package app.reader.android.core.smartflow.nativeflow.menu;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import app.reader.android.core.data.library.MyLibraryItem;
import app.reader.android.core.data.translation.model.TranslationLanguage;
import app.reader.android.core.smartflow.model.Flow;

/**
 * An article's options: the languages it can be translated into, and the way back to its own
 * language when a translation is shown (the translation given).
 */
public class ArticleOptionsMenu {
    private final Context context;
    private final TranslationLanguage original;
    public Article article;
    public Flow.Mode mode;
    public MyLibraryItem myLibraryItem;
    public Consumer<TranslationLanguage> onTranslationSelected;
    public AlertDialog dialog;

    public ArticleOptionsMenu(Context context, TranslationLanguage original) {
        this.context = context;
        this.original = original;
    }

    public void show() {
        List<TranslationLanguage> languages = new ArrayList<>();
        if (original != null) {
            languages.add(original);
        }
        // Without an article, only the original entry can appear; a code equal to the original's
        // language is skipped so it is not listed twice.
        for (String iso : article != null ? article.translations : new String[0]) {
            if (original == null || !iso.equals(original.language)) {
                // These entries have no targets. Their name puts the platform's display name for
                // the code, in the default locale, into the translate_into string, so "fr" gives
                // French in an English locale.
                languages.add(new TranslationLanguage(iso, context.getString(R.string.translate_into, new Locale(iso).getDisplayLanguage()), new String[0]));
            }
        }
        CharSequence[] names = new CharSequence[languages.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = languages.get(i).name;
        }
        // The names are built in the same order as the languages, so which indexes both.
        dialog = new AlertDialog.Builder(context).setTitle(R.string.article_options)
                .setItems(names, (d, which) -> onTranslationSelected.accept(languages.get(which)))
                .show();
    }
}
