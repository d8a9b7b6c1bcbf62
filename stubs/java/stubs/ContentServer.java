/*
 * Serves the app's server requests over HTTP on the loopback address. The constructor maps each
 * path to a handler method and starts the server. dispatch then parses the query string and body
 * into a Request, calls the handler registered for that exact path and writes its Response. A path
 * with no handler gets 404, and a parse error or a handler's RuntimeException or IOException gets
 * 400 with the exception's text. Answers are built from tab-separated tables and PNG images under
 * the data folder. table and find reread a file on every call, while rows keeps one in-memory copy
 * of each table, made on first use. The favourite, opinion, comment and cover requests change
 * those copies, and later reads through where and one see the changes. Uploads are likewise held
 * only in memory, so a new server starts again from the files alone. Answers go out as JSON built
 * by Response.json, plain text, PNG, WAV, or an upload's own bytes.
 */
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
        public final Map<String, String> query;
        public final byte[] body;

        Request(Map<String, String> query, byte[] body) {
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
        requests.put("/issues", this::issues);
        requests.put("/sections", this::sections);
        requests.put("/feed/Home", this::homeFeed);
        requests.put("/feed/Category", this::category);
        requests.put("/collections/Articles", this::collectionArticles);
        requests.put("/bookmarks/Articles", this::bookmarkArticles);
        requests.put("/search/Articles", this::search);
        requests.put("/articles/Similar", this::similar);
        requests.put("/articles/Translate", this::translate);
        requests.put("/issue/Layout", this::issueLayout);
        requests.put("/issue/Details", this::issueDetails);
        requests.put("/mynewspapers/AddByCid", this::addFavourite);
        requests.put("/mynewspapers/DeleteMyNewspaper", this::deleteFavourite);
        requests.put("/profile/Get", this::profile);
        requests.put("/profile/SaveImageSettings", this::saveImageSettings);
        requests.put("/upload/File", this::upload);
        requests.put("/opinions/Get", this::opinion);
        requests.put("/opinions/Create", this::createOpinion);
        requests.put("/comments/List", this::comments);
        requests.put("/comments/Add", this::addComment);
        requests.put("/autodelivery/Issues", this::autodelivery);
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
            Request request = new Request(parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestBody().readAllBytes());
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
        byte[] uploaded = uploads.get(request.get("id"));
        if (uploaded != null) return new Response(200, "image/jpeg", uploaded);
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
     * issues?mode=all|featured|recently&order=default[&type=T][&category=C][&search=TEXT]: the latest
     * issue of each title the store filter takes, most popular title first.
     */
    private Response issues(Request request) throws IOException {
        if (!"default".equals(request.get("order"))) return Response.text(400, "unknown order " + request.get("order"));
        List<Map<String, String>> titles = titles(request);
        titles.sort((a, b) -> Integer.parseInt(b.get("rate")) - Integer.parseInt(a.get("rate")));
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, String> title : titles) {
            Map<String, Object> issue = new LinkedHashMap<>();
            issue.put("issue", title.get("issue"));
            issue.put("cid", title.get("cid"));
            issue.put("name", title.get("name"));
            issue.put("type", title.get("type"));
            issue.put("date", title.get("date"));
            issue.put("rate", Integer.parseInt(title.get("rate")));
            answer.add(issue);
        }
        return Response.json(answer);
    }

    /**
     * sections?(the store filter, as for issues): the categories of the filter's titles, by name,
     * each with its count of titles; the filter's own category is no section of it.
     */
    private Response sections(Request request) throws IOException {
        Map<String, Integer> counts = new java.util.TreeMap<>();
        for (Map<String, String> title : titles(request)) {
            if (!title.get("category").equals(request.get("category"))) counts.merge(title.get("category"), 1, Integer::sum);
        }
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("key", e.getKey());
            section.put("title", e.getKey());
            section.put("count", e.getValue());
            answer.add(section);
        }
        return Response.json(answer);
    }

    /** The titles a store filter takes, each with its latest issue's id and date. */
    private List<Map<String, String>> titles(Request request) throws IOException {
        String mode = request.get("mode");
        if (!List.of("all", "featured", "recently").contains(mode)) throw new IllegalArgumentException("unknown mode " + mode);
        String search = request.get("search") == null ? "" : request.get("search").toLowerCase(java.util.Locale.ROOT);
        Map<String, Map<String, String>> latest = new HashMap<>();
        String newest = "";
        for (Map<String, String> issue : table("issues")) {
            Map<String, String> known = latest.get(issue.get("cid"));
            if (known == null || issue.get("date").compareTo(known.get("date")) > 0) latest.put(issue.get("cid"), issue);
            if (issue.get("date").compareTo(newest) > 0) newest = issue.get("date");
        }
        List<Map<String, String>> titles = new ArrayList<>();
        for (Map<String, String> title : table("newspapers")) {
            Map<String, String> issue = latest.get(title.get("cid"));
            if (issue == null
                    || request.get("type") != null && !title.get("type").equals(request.get("type"))
                    || request.get("category") != null && !title.get("category").equals(request.get("category"))
                    || !title.get("name").toLowerCase(java.util.Locale.ROOT).contains(search)
                    || mode.equals("featured") && !title.get("featured").equals("1")
                    || mode.equals("recently") && !issue.get("date").equals(newest)) {
                continue;
            }
            title.put("issue", issue.get("issue"));
            title.put("date", issue.get("date"));
            titles.add(title);
        }
        return titles;
    }

    /**
     * autodelivery/Issues?user=USER: the latest issue of each title the user has on auto-delivery
     * (none for no user), in the table's order.
     */
    private Response autodelivery(Request request) throws IOException {
        List<Object> issues = new ArrayList<>();
        for (Map<String, String> row : where("autodelivery", "user", String.valueOf(request.get("user")))) {
            Map<String, String> latest = issueOf(row.get("cid"), null);
            if (latest == null) continue;
            Map<String, String> title = one("newspapers", "cid", row.get("cid"));
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("issue", latest.get("issue"));
            json.put("cid", row.get("cid"));
            json.put("name", title.get("name"));
            json.put("type", title.get("type"));
            json.put("date", latest.get("date"));
            issues.add(json);
        }
        return Response.json(Map.of("issues", issues));
    }

    /**
     * radio/Audio?issue=ID&article=ID: the recording of an article of an issue with an audio edition
     * (data/radio.tsv), as a WAV file: a short tone for each word of its title and text, at the
     * edition's pace.
     */
    private Response radioAudio(Request request) throws IOException {
        Map<String, String> edition = one("radio", "issue", request.get("issue"));
        Map<String, String> article = one("articles", "id", request.get("article"));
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

    // ---- the reading flow: feeds, articles, issues, favourites, profiles, opinions, comments ----
    // A signed-in user comes as "user"; what the requests change is kept in memory.

    private final Map<String, List<Map<String, String>>> live = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** The rows of a table as the requests have changed them. */
    private synchronized List<Map<String, String>> rows(String name) throws IOException {
        List<Map<String, String>> rows = live.get(name);
        if (rows == null) live.put(name, rows = new ArrayList<>(table(name)));
        return rows;
    }

    private List<Map<String, String>> where(String table, String column, String value) throws IOException {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            if (row.get(column).equals(value)) found.add(row);
        }
        return found;
    }

    /** The first row of a table (as changed) whose column has the value, or null. */
    private Map<String, String> one(String table, String column, String value) throws IOException {
        List<Map<String, String>> found = where(table, column, String.valueOf(value));
        return found.isEmpty() ? null : found.get(0);
    }

    /** All articles, the latest issue's first, each issue's in page order. */
    private List<Map<String, String>> allArticles() throws IOException {
        List<Map<String, String>> all = new ArrayList<>(rows("articles"));
        all.sort(java.util.Comparator.comparing((Map<String, String> a) -> a.get("issue").substring(5)).reversed()
                .thenComparing(a -> a.get("issue")).thenComparingInt(a -> Integer.parseInt(a.get("page"))));
        return all;
    }

    /** An article as the app reads it, in lang where it has a translation into lang. */
    private Map<String, Object> article(Map<String, String> row, String lang) throws IOException {
        Map<String, String> issue = one("issues", "issue", row.get("issue"));
        Map<String, Object> article = new LinkedHashMap<>();
        String title = row.get("title"), text = row.get("text"), language = row.get("language");
        for (Map<String, String> translation : where("translations", "article", row.get("id"))) {
            if (translation.get("lang").equals(lang)) {
                title = translation.get("title");
                text = translation.get("text");
                language = lang;
            }
        }
        article.put("id", row.get("id"));
        article.put("title", title);
        article.put("author", row.get("author"));
        if (!row.get("authorId").isEmpty()) article.put("authorId", row.get("authorId"));
        if (!row.get("image").isEmpty()) article.put("image", row.get("image"));
        article.put("language", language);
        article.put("text", text.replace("\\n", "\n"));
        article.put("cid", issue.get("cid"));
        article.put("issueTitle", one("newspapers", "cid", issue.get("cid")).get("name"));
        article.put("date", issue.get("date"));
        article.put("page", Integer.parseInt(row.get("page")));
        article.put("comments", where("comments", "article", row.get("id")).size());
        article.put("translations", row.get("translations").isEmpty() ? List.of() : List.of(row.get("translations").split(",")));
        return article;
    }

    /** The articles from offset on, count of them (20 without one), and whether more follow. */
    private Response articlePage(List<Map<String, String>> rows, Request request) throws IOException {
        int offset = request.getInt("offset", 0), end = Math.min(rows.size(), offset + request.getInt("count", 20));
        List<Object> articles = new ArrayList<>();
        for (Map<String, String> row : rows.subList(Math.min(offset, end), end)) articles.add(article(row, request.get("lang")));
        return Response.json(Map.of("articles", articles, "more", end < rows.size()));
    }

    private List<Map<String, String>> inSection(String section) throws IOException {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : allArticles()) {
            if (section == null || section.isEmpty() || row.get("section").equals(section)) found.add(row);
        }
        return found;
    }

    /** Articles with opinions, the most discussed first. */
    private List<Map<String, String>> readersChoice() throws IOException {
        Map<String, Integer> opinions = new HashMap<>();
        for (Map<String, String> row : rows("opinions")) opinions.merge(row.get("article"), 1, Integer::sum);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : allArticles()) {
            if (opinions.containsKey(row.get("id"))) found.add(row);
        }
        found.sort(java.util.Comparator.comparingInt(a -> -opinions.get(a.get("id"))));
        return found;
    }

    private List<Map<String, String>> byIds(String ids) throws IOException {
        List<Map<String, String>> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            Map<String, String> row = one("articles", "id", id);
            if (row != null) found.add(row);
        }
        return found;
    }

    private Map<String, Object> section(int type, String id, String title, List<?> items) {
        Map<String, Object> section = new LinkedHashMap<>();
        section.put("type", type);
        section.put("id", id);
        section.put("title", title);
        section.put("items", items);
        return section;
    }

    private List<Object> first(List<Map<String, String>> rows, int count, String lang) throws IOException {
        List<Object> items = new ArrayList<>();
        for (Map<String, String> row : rows.subList(0, Math.min(count, rows.size()))) items.add(article(row, lang));
        return items;
    }

    /** feed/Home?feed=SECTION: top news (of the section, if one is named), readers' choice, the sections, opinions, collections, publications. */
    private Response homeFeed(Request request) throws IOException {
        String lang = request.get("lang");
        List<Object> sections = new ArrayList<>();
        sections.add(section(0, "topnews", "Top news", first(inSection(request.get("feed")), 4, lang)));
        sections.add(section(4, "readerschoice", "Readers' choice", first(readersChoice(), 2, lang)));
        for (Map<String, String> row : rows("sections")) {
            Map<String, Object> section = section(6, row.get("id"), row.get("title"), first(inSection(row.get("id")), 2, lang));
            section.put("topics", List.of(row.get("topics").split(",")));
            sections.add(section);
        }
        List<Object> opinions = new ArrayList<>();
        for (Map<String, String> row : rows("opinions")) opinions.add(0, opinionJson(row));
        sections.add(section(8, "opinions", "Opinions", opinions.subList(0, Math.min(3, opinions.size()))));
        for (Map<String, String> row : rows("collections")) {
            sections.add(section(7, "c_" + row.get("id"), row.get("title"), first(byIds(row.get("articles")), 2, lang)));
        }
        List<Object> publications = new ArrayList<>();
        for (Map<String, String> row : rows("newspapers")) {
            publications.add(Map.of("kind", "publication", "type", 3, "id", row.get("cid"), "title", row.get("name")));
        }
        sections.add(section(10, "publications", "Newspapers", publications));
        return Response.json(Map.of("sections", sections));
    }

    /** feed/Category?id=topnews|readerschoice|SECTION */
    private Response category(Request request) throws IOException {
        String id = request.get("id");
        return articlePage("readerschoice".equals(id) ? readersChoice() : inSection("topnews".equals(id) ? null : id), request);
    }

    /** collections/Articles?id=ID */
    private Response collectionArticles(Request request) throws IOException {
        Map<String, String> collection = one("collections", "id", request.get("id"));
        return collection == null ? Response.notFound("collection " + request.get("id")) : articlePage(byIds(collection.get("articles")), request);
    }

    /** bookmarks/Articles?archive=USER&folder=all|FOLDER */
    private Response bookmarkArticles(Request request) throws IOException {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : where("bookmarks", "user", request.get("archive"))) {
            if ("all".equals(request.get("folder")) || row.get("folder").equals(request.get("folder"))) found.add(one("articles", "id", row.get("article")));
        }
        return articlePage(found, request);
    }

    /** search/Articles?q=TEXT: articles whose title or text holds the text, in any case. */
    private Response search(Request request) throws IOException {
        String text = request.get("q").toLowerCase(java.util.Locale.ROOT);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : allArticles()) {
            if ((row.get("title") + " " + row.get("text")).toLowerCase(java.util.Locale.ROOT).contains(text)) found.add(row);
        }
        return articlePage(found, request);
    }

    /** articles/Similar?id=ID: the other articles of its section. */
    private Response similar(Request request) throws IOException {
        Map<String, String> article = one("articles", "id", request.get("id"));
        if (article == null) return Response.notFound("article " + request.get("id"));
        List<Map<String, String>> found = inSection(article.get("section"));
        found.remove(article);
        return articlePage(found, request);
    }

    /** articles/Translate?id=ID&lang=LANG */
    private Response translate(Request request) throws IOException {
        Map<String, String> article = one("articles", "id", request.get("id"));
        if (article == null) return Response.notFound("article " + request.get("id"));
        Map<String, Object> translated = article(article, request.get("lang"));
        if (!request.get("lang").equals(translated.get("language"))) return Response.notFound("translation into " + request.get("lang"));
        return Response.json(Map.of("article", translated));
    }

    private Map<String, Object> issueJson(Map<String, String> issue) throws IOException {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", issue.get("issue"));
        json.put("cid", issue.get("cid"));
        json.put("title", one("newspapers", "cid", issue.get("cid")).get("name"));
        json.put("date", issue.get("date"));
        json.put("pages", Integer.parseInt(issue.get("pages")));
        json.put("audio", one("radio", "issue", issue.get("issue")) != null);
        return json;
    }

    /** The title's issue of the date (yyyy-MM-dd), its latest without a date; null if it has none. */
    private Map<String, String> issueOf(String cid, String date) throws IOException {
        Map<String, String> issue = null;
        for (Map<String, String> row : where("issues", "cid", cid)) {
            if (row.get("date").equals(date) || date == null && (issue == null || row.get("date").compareTo(issue.get("date")) > 0)) issue = row;
        }
        return issue;
    }

    /** issue/Layout?cid=CID[&date=yyyy-MM-dd]: the issue (the title's latest without a date) and its articles in page order. */
    private Response issueLayout(Request request) throws IOException {
        Map<String, String> issue = issueOf(request.get("cid"), request.get("date"));
        if (issue == null) return Response.notFound("issue of " + request.get("cid") + " on " + request.get("date"));
        List<Object> articles = new ArrayList<>();
        for (Map<String, String> row : allArticles()) {
            if (row.get("issue").equals(issue.get("issue"))) articles.add(article(row, null));
        }
        return Response.json(Map.of("issue", issueJson(issue), "articles", articles));
    }

    private boolean favourite(String user, String cid) throws IOException {
        for (Map<String, String> row : where("favourites", "user", String.valueOf(user))) {
            if (row.get("cid").equals(cid)) return true;
        }
        return false;
    }

    /** issue/Details?issue=ID: the issue, and whether its title is among the user's favourites. */
    private Response issueDetails(Request request) throws IOException {
        Map<String, String> issue = one("issues", "issue", request.get("issue"));
        if (issue == null) return Response.notFound("issue " + request.get("issue"));
        Map<String, Object> json = issueJson(issue);
        json.put("favourite", favourite(request.get("user"), issue.get("cid")));
        return Response.json(Map.of("issue", json));
    }

    /** mynewspapers/AddByCid?cid=CID: adds the title to the user's favourites. */
    private Response addFavourite(Request request) throws IOException {
        if (request.get("user") == null || one("newspapers", "cid", request.get("cid")) == null) return Response.json(Map.of("result", false));
        if (!favourite(request.get("user"), request.get("cid"))) rows("favourites").add(Map.of("user", request.get("user"), "cid", request.get("cid")));
        return Response.json(Map.of("result", true));
    }

    /** mynewspapers/DeleteMyNewspaper?cid=CID: takes the title off the user's favourites. */
    private Response deleteFavourite(Request request) throws IOException {
        boolean removed = rows("favourites").removeIf(row -> row.get("user").equals(request.get("user")) && row.get("cid").equals(request.get("cid")));
        return Response.json(Map.of("result", removed));
    }

    private Map<String, Object> opinionJson(Map<String, String> row) throws IOException {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("kind", "opinion");
        json.put("id", row.get("id"));
        json.put("userId", row.get("user"));
        json.put("userName", one("users", "id", row.get("user")).get("name"));
        if (!row.get("article").isEmpty()) json.put("articleId", row.get("article"));
        json.put("text", row.get("text"));
        return json;
    }

    /** profile/Get?id=USER[&folder=FOLDER]: the profile, the user's opinions and bookmarked articles (of the folder). */
    private Response profile(Request request) throws IOException {
        Map<String, String> user = one("users", "id", request.get("id"));
        if (user == null) return Response.notFound("user " + request.get("id"));
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("id", user.get("id"));
        profile.put("name", user.get("name"));
        if (!user.get("cover").isEmpty()) profile.put("cover", user.get("cover"));
        List<Object> opinions = new ArrayList<>();
        for (Map<String, String> row : where("opinions", "user", user.get("id"))) opinions.add(opinionJson(row));
        List<Object> articles = new ArrayList<>();
        for (Map<String, String> row : where("bookmarks", "user", user.get("id"))) {
            if (request.get("folder") == null || row.get("folder").equals(request.get("folder"))) articles.add(article(one("articles", "id", row.get("article")), null));
        }
        return Response.json(Map.of("profile", profile, "opinions", opinions, "articles", articles));
    }

    /** upload/File?type=TYPE, the file as the body: keeps it as an image; gives its id. */
    private synchronized Response upload(Request request) {
        if (request.get("user") == null || request.body.length == 0) return Response.text(403, "no user or no file");
        String id = request.get("type") + "-" + (uploads.size() + 1);
        uploads.put(id, request.body);
        return Response.json(Map.of("id", id));
    }

    /** profile/SaveImageSettings?image=ID&settings=JSON: makes the upload the user's cover. */
    private Response saveImageSettings(Request request) throws IOException {
        Map<String, String> user = one("users", "id", String.valueOf(request.get("user")));
        if (user == null || !uploads.containsKey(request.get("image"))) return Response.notFound("upload " + request.get("image"));
        Map<String, String> changed = new LinkedHashMap<>(user);
        changed.put("cover", request.get("image"));
        rows("users").set(rows("users").indexOf(user), changed);
        return Response.json(Map.of("result", request.get("image")));
    }

    /** opinions/Get?id=ID: the opinion, its article and the other opinions on that article. */
    private Response opinion(Request request) throws IOException {
        Map<String, String> opinion = one("opinions", "id", request.get("id"));
        if (opinion == null) return Response.notFound("opinion " + request.get("id"));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("opinion", opinionJson(opinion));
        List<Object> others = new ArrayList<>();
        if (!opinion.get("article").isEmpty()) {
            json.put("article", article(one("articles", "id", opinion.get("article")), null));
            for (Map<String, String> row : where("opinions", "article", opinion.get("article"))) {
                if (row != opinion) others.add(opinionJson(row));
            }
        }
        json.put("opinions", others);
        return Response.json(json);
    }

    /** opinions/Create[?article=ID], the text as the body: the signed-in user's new opinion. */
    private Response createOpinion(Request request) throws IOException {
        if (one("users", "id", String.valueOf(request.get("user"))) == null) return Response.text(403, "not signed in");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", "o" + (rows("opinions").size() + 1));
        row.put("user", request.get("user"));
        row.put("article", request.get("article") == null ? "" : request.get("article"));
        row.put("text", new String(request.body, StandardCharsets.UTF_8));
        rows("opinions").add(row);
        return Response.json(Map.of("opinion", opinionJson(row)));
    }

    /** comments/List?article=ID */
    private Response comments(Request request) throws IOException {
        List<Object> comments = new ArrayList<>();
        for (Map<String, String> row : where("comments", "article", request.get("article"))) {
            comments.add(Map.of("userName", one("users", "id", row.get("user")).get("name"), "text", row.get("text")));
        }
        return Response.json(Map.of("comments", comments));
    }

    /** comments/Add?article=ID, the text as the body: the signed-in user's comment; gives the article's comments. */
    private Response addComment(Request request) throws IOException {
        if (one("users", "id", String.valueOf(request.get("user"))) == null) return Response.text(403, "not signed in");
        rows("comments").add(Map.of("article", request.get("article"), "user", request.get("user"), "text", new String(request.body, StandardCharsets.UTF_8)));
        return comments(request);
    }
}
