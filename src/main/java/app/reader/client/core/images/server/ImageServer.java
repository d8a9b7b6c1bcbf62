package app.reader.client.core.images.server;

/** Serves an article view's images. */
public class ImageServer {
}
