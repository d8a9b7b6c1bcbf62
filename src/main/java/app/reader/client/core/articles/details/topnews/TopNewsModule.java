package app.reader.client.core.articles.details.topnews;

import com.evsanor.pressreader.android.app.Settings;

import app.reader.android.core.data.IssueRepository;

/** The parts the HTML view's top news mode uses, once that mode is set up. */
public final class TopNewsModule {
    public static IssueRepository repository;
    public static Settings settings;
}
