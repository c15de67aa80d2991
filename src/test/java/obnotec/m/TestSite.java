/*
 * Test support shared by the screen tests. Each instance runs an HTTP server on the loopback
 * address, and setting the JVM's http.proxy properties routes the app's HTTP requests to it. The
 * server logs every request target in requests and answers from answers by the method name that
 * key() extracts. Tests call answer() before building a screen and count() afterwards. The static
 * helpers run the main looper, build JSON posts and read views, tabs and snackbars.
 */
package obnotec.m;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The site for a test: a server on 127.0.0.1, reached as the app's HTTP proxy, that answers each
 * JSON API method (or image path) with what the test gave it, else with 404, and keeps every
 * request target.
 * It also resets the app's static state, so each test starts as the app does.
 */
public class TestSite {

    /**
     * Copy-on-write because the server's handler thread appends while the test thread reads it in
     * count().
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestSite() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Runs on the server's thread for each request. It records the target before answering, so
        // even 404s are counted.
        server.createContext("/", exchange -> {
            String target = exchange.getRequestURI().toString();
            requests.add(target);
            byte[] body = answers.get(key(target));
            // With no answer, the length -1 sends the 404 without a body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        // Because requests come in as proxy requests, each target is a full absolute URL, which is
        // why key() skips the scheme.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        // Clearing these statics makes each test start as a fresh app launch, with the splash
        // shown again.
        MainActivity.JSON_API = null;
        MainActivity.showedSplash = false;
    }

    /**
     * The method's name, "controllers", or the path of an image.
     */
    private static String key(String target) {
        // Checked first, so any target containing "&controllers" maps to "controllers" even if it
        // also has "json=".
        if (target.contains("&controllers")) return "controllers";
        int at = target.indexOf("json=");
        if (at < 0) return target.substring(target.indexOf('/', "http://".length()));
        int end = target.indexOf('&', at);
        return target.substring(at + 5, end < 0 ? target.length() : end);
    }

    public void answer(String key, String json) {
        answers.put(key, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * null takes the answer back, so the method gets 404.
     */
    public void answer(String key, byte[] bytes) {
        if (bytes == null) answers.remove(key);
        else answers.put(key, bytes);
    }

    /**
     * Plain substring matching, so a part like "id=99" counts every logged target that contains
     * it.
     */
    int count(String part) {
        int n = 0;
        for (String request : requests) if (request.contains(part)) n++;
        return n;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Runs the main looper until done holds, for ten seconds at most.
     */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Builds a post fixed to author id 7 and the date 2016/03/02 14:10. It adds comments numbered
     * 1 up to the count, dated 2016/03/0i. A non-null thumbnail sets both thumbnail and
     * thumbnail_images.large.url.
     */
    static JSONObject post(int id, String title, int comments, String thumbnail) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= comments; i++) {
            list.put(new JSONObject().put("name", "Ali " + i).put("date", "2016/03/0" + i)
                    .put("content", "<p>comment " + i + "</p>"));
        }
        JSONObject post = new JSONObject().put("id", id).put("type", "post").put("title", title)
                .put("url", "http://site.example/?p=" + id).put("date", "2016/03/02 14:10")
                .put("excerpt", "<p>excerpt of " + title + "</p>").put("content", "<p>content of " + title + "</p>")
                .put("author", new JSONObject().put("id", 7).put("name", "sara").put("first_name", "Sara")
                        .put("last_name", "Ahmadi").put("nickname", "sara"))
                .put("comment_count", comments).put("comments", list);
        if (thumbnail != null) {
            post.put("thumbnail", thumbnail)
                    .put("thumbnail_images", new JSONObject().put("large", new JSONObject().put("url", thumbnail)));
        }
        return post;
    }

    /**
     * count is the number of posts given, count_total is always 20, and pages is what the test
     * gives, which drives when paging stops.
     */
    static String posts(int pages, JSONObject... posts) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject post : posts) list.put(post);
        return new JSONObject().put("status", "ok").put("count", posts.length).put("count_total", 20)
                .put("pages", pages).put("posts", list).toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The view of the home screen's tab for that category (-1: all posts), or null while it has none.
     */
    static View tab(FragmentActivity home, int category) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecyListFragment && ((RecyListFragment) f).CATEGORY_ID == category) return f.getView();
        }
        return null;
    }

    /**
     * Pulls the list in that view down, as a user does to refresh it.
     */
    static void pullToRefresh(View view) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view.findViewById(R.id.refresh))).onRefresh();
    }

    /**
     * Counts adapter items, not laid-out children, so rows scrolled off screen still count, and a
     * list without an adapter counts as 0.
     */
    static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * The text of the snackbar shown last in the activity, or null.
     */
    static String snackbar(Activity activity) {
        TextView text = last(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static TextView snackbarAction(Activity activity) {
        return last(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_action);
    }

    /**
     * Searches the tree depth-first and lets each later match replace an earlier one, so the last
     * TextView with that id in tree order is returned.
     */
    private static TextView last(View view, int id) {
        TextView found = view.getId() == id ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView inner = last(((ViewGroup) view).getChildAt(i), id);
                if (inner != null) found = inner;
            }
        }
        return found;
    }
}
