package app.modules.shared.core.reading.flow;

import app.reader.android.core.data.translation.model.TranslationLanguage;

/** A view whose articles can be shown translated. */
public interface TranslationTarget {
    /** The language shown, null while as written. */
    String getTranslatedLanguageIso();

    void applyTranslation(TranslationLanguage translation);
}
