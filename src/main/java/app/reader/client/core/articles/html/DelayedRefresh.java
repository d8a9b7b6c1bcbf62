package app.reader.client.core.articles.html;

/** Runs the controller's refresh once its delay ends. */
public class DelayedRefresh implements Runnable {
    private final ArticleController controller;

    public DelayedRefresh(ArticleController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.delayedRefresh = null;
        controller.refreshRunnable.run();
    }
}
