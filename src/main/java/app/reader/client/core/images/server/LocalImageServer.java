package app.reader.client.core.images.server;

import android.net.Uri;

import com.bumptech.glide.Glide;
import com.evsanor.pressreader.android.app.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.client.android.shared.core.graphics.glide.models.image.ImageModel;

/**
 * Serves the HTML view's images on a loopback socket: GET /ID?width=W answers the content
 * server's image ID at that width, through the app's image cache.
 */
public class LocalImageServer extends ImageServer {
    public ServerSocket serverSocket;

    public void start() throws IOException {
        ServerSocket socket = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        serverSocket = socket;
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    serve(client);
                } catch (IOException e) {
                    // closed, or the page went away
                }
            }
        }, "LocalImageServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The address the page finds the images under, or null while the server is not running. */
    public String getUrl() {
        ServerSocket socket = serverSocket;
        return socket == null ? null : "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    private static void serve(Socket client) throws IOException {
        String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII)).readLine();
        OutputStream out = client.getOutputStream();
        try {
            Uri uri = Uri.parse(line.split(" ")[1]);
            String width = uri.getQueryParameter("width");
            File file = Glide.with(App.instance.context).downloadOnly()
                    .load(new ImageModel(uri.getLastPathSegment(), width == null ? 0 : Integer.parseInt(width))).submit().get();
            byte[] data = Files.readAllBytes(file.toPath());
            out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(data);
        } catch (Exception e) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        out.flush();
    }
}
