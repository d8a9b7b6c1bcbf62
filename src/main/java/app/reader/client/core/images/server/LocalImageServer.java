package app.reader.client.core.images.server;

import java.net.ServerSocket;

/** Serves the HTML view's images on a loopback socket. */
public class LocalImageServer extends ImageServer {
    public ServerSocket serverSocket;
}
