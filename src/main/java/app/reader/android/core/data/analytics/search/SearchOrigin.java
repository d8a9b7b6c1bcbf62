package app.reader.android.core.data.analytics.search;

/** Where a search was started, for analytics. */
public enum SearchOrigin {
    ForYou,
    Library
}
