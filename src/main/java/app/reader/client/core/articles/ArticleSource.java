package app.reader.client.core.articles;

/** Where the HTML article view takes its articles from: a service's issue or feed. */
public class ArticleSource {
    public final String serviceName;

    public ArticleSource(String serviceName) {
        this.serviceName = serviceName;
    }
}
