/*
 * Stand-in for the WordPress site and its JSON API, which cannot be had on this machine. It
 * answers the requests that JsonAPI builds from the small site in site.json beside it, and serves
 * that folder's images. The app reaches it as an HTTP proxy (http.proxyHost and http.proxyPort),
 * so the request targets are absolute URLs and the app's site URL stays as it is.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer {

    private final Path folder;
    private final JSONObject site;
    private final HttpServer server;

    /**
     * Reads the site from dataFile and serves it on 127.0.0.1 at port, 0 for any free port.
     */
    public SiteServer(String dataFile, int port) throws IOException, JSONException {
        Path file = Paths.get(dataFile);
        folder = file.toAbsolutePath().getParent();
        site = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String base = uri.getScheme() != null ? uri.getScheme() + "://" + uri.getRawAuthority()
                : "http://" + exchange.getRequestHeaders().getFirst("Host");
        int status = 200;
        byte[] body;
        if (uri.getPath().startsWith("/images/")) {
            Path image = folder.resolve(Paths.get(uri.getPath()).getFileName().toString());
            if (Files.isRegularFile(image)) {
                body = Files.readAllBytes(image);
                // Every image is sent as image/png in this stub, whatever its file holds, whereas
                // a WordPress site serves each upload with the type of its file.
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                status = 404;
                body = new byte[0];
            }
        } else {
            try {
                body = answer(query(uri.getRawQuery()), base).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery == null) return q;
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private JSONObject answer(Map<String, String> q, String base) throws JSONException {
        String method = q.containsKey("controllers") ? "controllers" : q.getOrDefault("json", "");
        JSONArray items = site.getJSONArray("page".equals(q.get("post_type")) ? "pages" : "posts");
        String type = "page".equals(q.get("post_type")) ? "page" : "post";
        int id = parseInt(q.get("id"));
        switch (method) {
            case "controllers":
                return ok().put("json_api_version", "1.1.1").put("controllers", new JSONArray().put("core"));
            case "get_posts":
                return list(q, base, items, type, p -> true);
            case "get_post": {
                JSONObject post = byId(items, id);
                if (post == null) return error("Not found.");
                return ok().put("post", fields(q, post(post, type, q, base)));
            }
            case "get_category_index": {
                JSONArray categories = new JSONArray();
                for (int i = 0; i < site.getJSONArray("categories").length(); i++) {
                    categories.put(category(site.getJSONArray("categories").getJSONObject(i)));
                }
                return ok().put("count", categories.length()).put("categories", categories);
            }
            case "get_category_posts":
                if (byId(site.getJSONArray("categories"), id) == null) return error("Not found.");
                return list(q, base, items, type, p -> inCategory(p, id));
            case "get_author_index": {
                JSONArray authors = new JSONArray();
                for (int i = 0; i < site.getJSONArray("authors").length(); i++) {
                    authors.put(author(site.getJSONArray("authors").getJSONObject(i)));
                }
                return ok().put("count", authors.length()).put("authors", authors);
            }
            case "get_author_posts":
                if (byId(site.getJSONArray("authors"), id) == null) return error("Not found.");
                return list(q, base, items, type, p -> p.optInt("author") == id);
            case "get_date_index":
                return ok().put("tree", dateTree(items));
            case "get_date_posts": {
                String date = q.getOrDefault("date", "").replaceAll("[^0-9]", "");
                if (date.isEmpty()) return error("Include 'date' var in your request.");
                return list(q, base, items, type, p -> p.optString("date").replaceAll("[^0-9]", "").startsWith(date));
            }
            case "get_search_results": {
                String search = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
                if (search.isEmpty()) return error("Include 'search' var in your request.");
                List<String> words = Arrays.asList(search.split("\\s+"));
                return list(q, base, items, type, p -> {
                    String text = (p.optString("title") + " " + p.optString("content")).toLowerCase(Locale.ROOT);
                    return words.stream().allMatch(text::contains);
                });
            }
            default:
                return error("Unknown method '" + method + "'.");
        }
    }

    /**
     * The posts that pass the filter, ordered by date, one page of count of them.
     */
    private JSONObject list(Map<String, String> q, String base, JSONArray items, String type,
                            Predicate<JSONObject> filter) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            if (filter.test(items.getJSONObject(i))) found.add(items.getJSONObject(i));
        }
        Comparator<JSONObject> byDate = Comparator.comparing(p -> p.optString("date"));
        found.sort("asc".equalsIgnoreCase(q.get("order")) ? byDate : byDate.reversed());
        int count = Math.max(1, parseInt(q.getOrDefault("count", "10")));
        int page = Math.max(1, parseInt(q.getOrDefault("page", "1")));
        JSONArray posts = new JSONArray();
        for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) {
            posts.put(fields(q, post(found.get(i), type, q, base)));
        }
        return ok().put("count", posts.length()).put("count_total", found.size())
                .put("pages", (found.size() + count - 1) / count).put("posts", posts);
    }

    private JSONObject post(JSONObject p, String type, Map<String, String> q, String base) throws JSONException {
        String format = q.getOrDefault("date_format", "Y-m-d H:i:s");
        JSONArray categories = new JSONArray();
        JSONArray ids = p.getJSONArray("categories");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject category = byId(site.getJSONArray("categories"), ids.getInt(i));
            if (category != null) categories.put(category(category));
        }
        JSONArray comments = new JSONArray();
        JSONArray given = p.getJSONArray("comments");
        for (int i = 0; i < given.length(); i++) {
            JSONObject c = given.getJSONObject(i);
            // Comment ids are made up from the post id times 100 plus the comment's place from
            // one, so post 7's second comment gets 702. The parent is fixed at 0, so this stub has
            // no threaded replies, unlike WordPress, where a reply names the comment it answers.
            JSONObject comment = new JSONObject().put("id", p.getInt("id") * 100 + i + 1)
                    .put("name", c.getString("name")).put("date", formatDate(c.getString("date"), format))
                    .put("content", c.getString("content")).put("parent", 0);
            JSONObject author = byId(site.getJSONArray("authors"), c.optInt("author"));
            if (author != null) comment.put("author", author(author));
            comments.put(comment);
        }
        // Tags and attachments are always empty arrays, status is always "publish" and
        // comment_status is always "open" in this stub, whatever site.json holds. WordPress gives
        // each post its own tags, attachments and statuses.
        JSONObject post = new JSONObject().put("id", p.getInt("id")).put("type", type)
                .put("url", base + (type.equals("page") ? "/?page_id=" : "/?p=") + p.getInt("id"))
                .put("status", "publish").put("title", p.getString("title"))
                .put("content", p.getString("content")).put("excerpt", p.getString("excerpt"))
                .put("date", formatDate(p.getString("date"), format)).put("categories", categories)
                .put("tags", new JSONArray()).put("author", author(byId(site.getJSONArray("authors"), p.getInt("author"))))
                .put("comments", comments).put("attachments", new JSONArray())
                .put("comment_count", comments.length()).put("comment_status", "open");
        if (p.has("thumbnail")) {
            String url = base + "/images/" + p.getString("thumbnail");
            JSONObject image = new JSONObject().put("url", url);
            post.put("thumbnail", url).put("thumbnail_images", new JSONObject().put("thumbnail", image)
                    .put("medium", image).put("large", image).put("full", image));
        } else {
            post.put("thumbnail", JSONObject.NULL);
        }
        return post;
    }

    /**
     * include keeps only the listed fields, exclude drops the listed ones.
     */
    private static JSONObject fields(Map<String, String> q, JSONObject post) {
        String include = q.getOrDefault("include", "");
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = post.keys(); it.hasNext(); ) keys.add(it.next());
        for (String key : keys) {
            if ((!include.isEmpty() && !Arrays.asList(include.split(",")).contains(key))
                    || Arrays.asList(q.getOrDefault("exclude", "").split(",")).contains(key)) {
                post.remove(key);
            }
        }
        return post;
    }

    private JSONObject category(JSONObject c) throws JSONException {
        int id = c.getInt("id");
        int count = 0;
        JSONArray posts = site.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (inCategory(posts.getJSONObject(i), id)) count++;
        }
        // Description is always empty and parent is always 0 in this stub, so categories never
        // nest, unlike WordPress, where a category can have a parent and a description. post_count
        // counts only entries under "posts", never pages.
        return new JSONObject().put("id", id).put("slug", c.getString("slug")).put("title", c.getString("title"))
                .put("description", "").put("parent", 0).put("post_count", count);
    }

    private static JSONObject author(JSONObject a) throws JSONException {
        // The url and description are always empty strings in this stub, whatever the author has,
        // unlike WordPress, which returns an author's own profile URL and biography.
        return new JSONObject().put("id", a.getInt("id")).put("slug", a.getString("slug"))
                .put("name", a.getString("name")).put("first_name", a.getString("first_name"))
                .put("last_name", a.getString("last_name")).put("nickname", a.getString("nickname"))
                .put("url", "").put("description", "");
    }

    /**
     * Years and months, the latest first, each month with its number of posts.
     */
    private static JSONObject dateTree(JSONArray items) throws JSONException {
        TreeMap<String, TreeMap<String, Integer>> tree = new TreeMap<>(Comparator.reverseOrder());
        for (int i = 0; i < items.length(); i++) {
            String date = items.getJSONObject(i).getString("date");
            tree.computeIfAbsent(date.substring(0, 4), y -> new TreeMap<>(Comparator.reverseOrder()))
                    .merge(date.substring(5, 7), 1, Integer::sum);
        }
        JSONObject years = new JSONObject();
        for (Map.Entry<String, TreeMap<String, Integer>> year : tree.entrySet()) {
            JSONObject months = new JSONObject();
            for (Map.Entry<String, Integer> month : year.getValue().entrySet()) {
                months.put(month.getKey(), month.getValue());
            }
            years.put(year.getKey(), months);
        }
        return years;
    }

    private static boolean inCategory(JSONObject post, int id) {
        JSONArray ids = post.optJSONArray("categories");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == id) return true;
        }
        return false;
    }

    private static JSONObject byId(JSONArray items, int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) return items.getJSONObject(i);
        }
        return null;
    }

    /**
     * The letters Y, m, d, H, i and s of the PHP date format, from a "YYYY-MM-DD HH:MM:SS" date.
     */
    private static String formatDate(String date, String format) {
        // Only the letters Y, m, d, H, i and s are read in this stub. Any other format letter,
        // such as j or D, is copied as it stands, and so is a backslash. PHP's date() gives those
        // letters a meaning and uses a backslash to escape the next character. For example,
        // "d/m/Y" turns "2020-03-07 10:00:00" into "07/03/2020".
        int[] starts = {0, 5, 8, 11, 14, 17};
        StringBuilder out = new StringBuilder();
        for (char c : format.toCharArray()) {
            int at = "YmdHis".indexOf(c);
            if (at < 0) out.append(c);
            else out.append(date, starts[at], starts[at] + (at == 0 ? 4 : 2));
        }
        return out.toString();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("error", message);
    }
}
