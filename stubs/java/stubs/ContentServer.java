package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the content server, which cannot be had: a loopback HTTP server that answers the
 * requests the app makes, each computed from the request and the data files in stubs/data (tables
 * as tab-separated files with a header line, images as files).
 *
 * Start: {@code java stubs/java/stubs/ContentServer.java [port [data dir]]} from the project root
 * (no port or 0: a free one; it prints its address), or {@code ContentServer.start()} in a test. The
 * app's server address is its "server_url" setting (Settings.SERVER_URL), pointed at {@link #url()}.
 *
 * A request: a method taking a {@link Request} and giving a {@link Response}, registered in the
 * constructor under its path.
 */
public final class ContentServer implements Closeable {

    public interface Handler {
        Response answer(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String get(String name) {
            return query.get(name);
        }

        public int getInt(String name, int fallback) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }
    }

    public static final class Response {
        public final int status;
        public final String type;
        public final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response notFound(String what) {
            return text(404, "not found: " + what);
        }

        /** A JSON answer: maps, lists, strings, numbers, booleans and null, nested as they come. */
        public static Response json(Object value) {
            StringBuilder out = new StringBuilder();
            writeJson(out, value);
            return new Response(200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        }

        private static void writeJson(StringBuilder out, Object value) {
            if (value instanceof Map) {
                out.append('{');
                String comma = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    out.append(comma);
                    writeJson(out, String.valueOf(e.getKey()));
                    out.append(':');
                    writeJson(out, e.getValue());
                    comma = ",";
                }
                out.append('}');
            } else if (value instanceof Iterable) {
                out.append('[');
                String comma = "";
                for (Object item : (Iterable<?>) value) {
                    out.append(comma);
                    writeJson(out, item);
                    comma = ",";
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }
    }

    private final Path data;
    private final Map<String, Handler> requests = new LinkedHashMap<>();
    private final HttpServer http;

    public ContentServer(int port, Path data) throws IOException {
        this.data = data;
        // The requests the app makes: path -> method.
        requests.put("/thumbnail", this::thumbnail);
        requests.put("/page", this::page);
        requests.put("/image", this::image);
        requests.put("/issue-file", this::issueFile);
        requests.put("/plans", this::plans);
        requests.put("/radio/Audio", this::radioAudio);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    /** A server on a free loopback port over stubs/data (the project root is the working directory). */
    public static ContentServer start() throws IOException {
        return new ContentServer(0, Paths.get("stubs", "data"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        System.out.println(new ContentServer(port, data).url());
    }

    /** The address the app's server setting takes, ending in a slash. */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = requests.get(path);
            Request request = new Request(exchange.getRequestMethod(), path,
                    parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestBody().readAllBytes());
            response = handler == null ? Response.notFound(path) : handler.answer(request);
        } catch (RuntimeException | IOException e) {
            response = Response.text(400, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    // ---- data ----

    /** The rows of data/NAME.tsv, each a map from the header's column names to the row's values. */
    public List<Map<String, String>> table(String name) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve(name + ".tsv"), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) continue;
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < values.length ? values[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** The first row of a table whose column has the value, or null. */
    public Map<String, String> find(String table, String column, String value) throws IOException {
        for (Map<String, String> row : table(table)) {
            if (row.get(column).equals(value)) return row;
        }
        return null;
    }

    // ---- the requests ----

    /** thumbnail?issue=ID&width=W: the cover of the issue's title, scaled to the width (0: as stored). */
    private Response thumbnail(Request request) throws IOException {
        Map<String, String> issue = find("issues", "issue", request.get("issue"));
        if (issue == null) return Response.notFound("issue " + request.get("issue"));
        return png(find("newspapers", "cid", issue.get("cid")).get("image"), request.getInt("width", 0));
    }

    /** page?issue=ID&page=N&width=W: page N (from 1) of the issue; its first page is the cover. */
    private Response page(Request request) throws IOException {
        Map<String, String> issue = find("issues", "issue", request.get("issue"));
        int page = request.getInt("page", 0);
        if (issue == null || page < 1 || page > Integer.parseInt(issue.get("pages"))) {
            return Response.notFound("page " + page + " of issue " + request.get("issue"));
        }
        String image = page == 1 ? find("newspapers", "cid", issue.get("cid")).get("image") : "page";
        return png(image, request.getInt("width", 0));
    }

    /** image?id=NAME&width=W: the image data/images/NAME.png, scaled to the width. */
    private Response image(Request request) throws IOException {
        return png(request.get("id"), request.getInt("width", 0));
    }

    /** issue-file?issue=ID&name=FILE: one of the files an issue's features need on the device. */
    private Response issueFile(Request request) throws IOException {
        Map<String, String> issue = find("issues", "issue", request.get("issue"));
        if (issue == null) return Response.notFound("issue " + request.get("issue"));
        Map<String, String> newspaper = find("newspapers", "cid", issue.get("cid"));
        return Response.text(200, "file=" + request.get("name") + "\nissue=" + issue.get("issue")
                + "\ntitle=" + newspaper.get("name") + "\ndate=" + issue.get("date") + "\npages=" + issue.get("pages") + "\n");
    }

    /** plans: the subscription plans on sale, in the table's order; trial days above 0 make a trial offer. */
    private Response plans(Request request) throws IOException {
        List<Map<String, Object>> plans = new ArrayList<>();
        for (Map<String, String> row : table("plans")) {
            Map<String, Object> plan = new LinkedHashMap<>();
            plan.put("id", row.get("id"));
            plan.put("title", row.get("title"));
            plan.put("backIssues", row.get("back_issues"));
            plan.put("autoDownloads", row.get("auto_downloads"));
            plan.put("price", row.get("price"));
            plan.put("popular", Boolean.parseBoolean(row.get("popular")));
            int days = Integer.parseInt(row.get("trial_days"));
            plan.put("trialOffer", days > 0 ? Map.of("days", days) : null);
            plans.add(plan);
        }
        return Response.json(plans);
    }

    /**
     * radio/Audio?issue=ID&article=ID: the recording of an article of an issue with an audio edition
     * (data/radio.tsv), as a WAV file: a short tone for each word of its title and text, at the
     * edition's pace.
     */
    private Response radioAudio(Request request) throws IOException {
        Map<String, String> edition = find("radio", "issue", request.get("issue"));
        Map<String, String> article = find("articles", "id", request.get("article"));
        if (edition == null || article == null || !article.get("issue").equals(edition.get("issue"))) {
            return Response.notFound("recording of " + request.get("article") + " in " + request.get("issue"));
        }
        int words = (article.get("title") + " " + article.get("text").replace("\\n", " ")).trim().split("\\s+").length;
        int rate = 8000;
        int perWord = rate * 60 / Integer.parseInt(edition.get("words_per_minute"));
        byte[] pcm = new byte[words * perWord];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i % perWord < perWord * 7 / 10 ? 128 + 24 * Math.sin(2 * Math.PI * 220 * i / rate) : 128);
        }
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length).put(pcm);
        return new Response(200, "audio/wav", wav.array());
    }

    private Response png(String name, int width) throws IOException {
        Path file = data.resolve("images").resolve(name + ".png");
        if (name == null || name.contains("/") || !Files.exists(file)) return Response.notFound("image " + name);
        if (width <= 0) return new Response(200, "image/png", Files.readAllBytes(file));
        BufferedImage source = ImageIO.read(file.toFile());
        int height = Math.max(1, Math.round(source.getHeight() * (float) width / source.getWidth()));
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        scaled.createGraphics().drawImage(source, 0, 0, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", out);
        return new Response(200, "image/png", out.toByteArray());
    }
}
