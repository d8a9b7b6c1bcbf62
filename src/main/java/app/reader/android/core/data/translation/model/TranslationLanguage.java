package app.reader.android.core.data.translation.model;

/** A language an article can be shown in: its ISO code, its name and the codes it translates to. */
public class TranslationLanguage {
    public final String language;
    public final String name;
    public final String[] targets;

    public TranslationLanguage(String language, String name, String[] targets) {
        this.language = language;
        this.name = name;
        this.targets = targets;
    }
}
