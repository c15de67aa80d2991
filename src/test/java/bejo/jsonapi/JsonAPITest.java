/*
 * Runs JsonAPI's calls against a TestSite whose answers are set per request name with site.answer
 * and which records each requested URL in site.requests. Each test starts with a fresh JsonAPI
 * caching under the app's cache directory and a get_posts answer holding one post, then waits on
 * every call with await until OnFinish or OnError fires. The tests check the parsed fields, which
 * requests reach the site under each CacheMode, the ApiError types, the query text of the URLs,
 * image caching and cache clearing.
 */
package bejo.jsonapi;

import android.graphics.Bitmap;

import bejo.jsonapi.Getter.GetterAsync;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.Getter.ParserPage;
import bejo.jsonapi.Res.ResInfo;
import bejo.jsonapi.Res.ResPage;
import bejo.jsonapi.Res.ResPost;
import bejo.jsonapi.Res.ResPosts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import obnotec.m.TestSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * JsonAPI against a site of the test's own: the answers parsed, the cache modes, the errors, the
 * URLs, the images and the cache clearing.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonAPITest {

    /**
     * Stopped in tearDown after each test.
     */
    private TestSite site;
    private JsonAPI api;

    /**
     * Keeps what a call hands back.
     */
    static class Result<T> implements GetterInterface<T> {
        /**
         * Set by OnFinish; stays null when the call fails.
         */
        T out;
        /**
         * Set by OnError; the raw text OnError also receives is dropped.
         */
        ApiError error;

        public void OnFinish(T out) {
            this.out = out;
        }

        public void OnError(String out, ApiError error) {
            this.error = error;
        }

        public void OnRecive(int Size_Byte) {
        }

        public void OnStrat() {
        }

        /**
         * The test waits on this until either callback has fired.
         */
        boolean done() {
            return out != null || error != null;
        }
    }

    /**
     * Returns the same Result once done() holds, so a test can read .out or .error straight off
     * the call.
     */
    private <T> Result<T> await(Result<T> result) {
        TestSite.idleUntil(result::done);
        return result;
    }

    /**
     * The tests expect a cached answer under DatasCachePath, named by the MD5 of the requested
     * URL, so an entry is found from site.requests.
     */
    private File cached(String target) {
        return new File(JsonAPI.DatasCachePath, JConfig.md5(target));
    }

    @Before
    public void setUp() throws Exception {
        site = new TestSite();
        // The cache root is the Robolectric application's cache directory.
        api = new JsonAPI("http://site.example/", RuntimeEnvironment.getApplication().getCacheDir().getPath());
        // One post with an author, one category and only the post-thumbnail size, so the first
        // test can check each of these fields.
        site.answer("get_posts", "{\"status\":\"ok\",\"count\":1,\"count_total\":3,\"pages\":3,\"posts\":[{\"id\":12,"
                + "\"type\":\"post\",\"title\":\"Phone\",\"comment_count\":2,\"author\":{\"id\":7,\"name\":\"sara\"},"
                + "\"categories\":[{\"id\":2,\"title\":\"News\",\"post_count\":3}],"
                + "\"thumbnail_images\":{\"post-thumbnail\":{\"url\":\"http://site.example/a.png\"}}}]}");
    }

    @After
    public void tearDown() {
        site.stop();
    }

    @Test
    public void getPostsParsesItsAnswerAndGetInfoAsksForTheControllers() {
        // The double-brace subclass makes the call in its initializer, passing itself as the
        // listener.
        ResPosts posts = await(new Result<ResPosts>() {{ api.GetPosts(1, CacheMode.OFF_CACHE, this); }}).out;
        assertEquals(3, posts.pages);
        assertEquals(3, posts.count_total);
        Post post = posts.posts.get(0);
        assertEquals("Phone", post.title);
        assertEquals(2, post.comment_count);
        assertEquals("sara", post.author.name);
        assertEquals("News", post.categories.get(0).title);
        assertEquals("http://site.example/a.png", post.thumbnail_images.post_thumbnail.url);
        // A size the answer lacks reads as "", not null.
        assertEquals("", post.thumbnail_images.large.url);
        // The answer has no comments key, and comments stays null.
        assertNull(post.comments);

        site.answer("controllers", "{\"status\":\"ok\",\"controllers\":[\"core\"]}");
        Result<ResInfo> info = await(new Result<ResInfo>() {{ api.GetInfo(this); }});
        assertNotNull(info.out);
        // The second recorded request is GetInfo's, with an empty API_KEY before controllers.
        assertEquals("http://site.example/?API_KEY=&controllers", site.requests.get(1));
    }

    @Test
    public void cacheModesReadAndWriteAsTheySay() throws Exception {
        await(new Result<ResPosts>() {{ api.GetPosts(1, CacheMode.OFFLINE_READ, this); }});
        // The tests treat every GetPosts(1, ...) URL as the same, so this one file serves all the
        // cache steps below.
        File file = cached(site.requests.get(0));
        assertFalse("a miss falls through to the network and writes nothing", file.exists());

        // Each OFFLINE_WRITE call reaches the site, bringing the request count to three.
        await(new Result<ResPosts>() {{ api.GetPosts(1, CacheMode.OFFLINE_WRITE, this); }});
        assertTrue(file.exists());
        await(new Result<ResPosts>() {{ api.GetPosts(1, CacheMode.OFFLINE_WRITE, this); }});
        assertEquals("OFFLINE_WRITE does not read", 3, site.requests.size());

        // The cached answer says 9 pages while the site says 3, so each later read shows whether
        // it came from the file or the network.
        Files.write(file.toPath(), "{\"status\":\"ok\",\"pages\":9,\"posts\":[]}".getBytes());
        assertEquals(9, await(new Result<ResPosts>() {{ api.GetPosts(1, CacheMode.OFFLINE_READ, this); }}).out.pages);
        assertEquals(9, await(new Result<ResPosts>() {{ api.GetPosts(1, CacheMode.ALWAYS, this); }}).out.pages);
        assertEquals("a hit skips the network", 3, site.requests.size());
        // OFF_CACHE ignores the file and gets the site's 3, as the fourth request.
        assertEquals(3, await(new Result<ResPosts>() {{ api.GetPosts(1, CacheMode.OFF_CACHE, this); }}).out.pages);

        // With the file gone, OFF_CACHE downloads without writing and ALWAYS downloads and writes.
        file.delete();
        await(new Result<ResPosts>() {{ api.GetPosts(1, CacheMode.OFF_CACHE, this); }});
        assertFalse(file.exists());
        await(new Result<ResPosts>() {{ api.GetPosts(1, CacheMode.ALWAYS, this); }});
        assertTrue(file.exists());
    }

    @Test
    public void serverErrorsFailedDownloadsAndTextThatIsNotJsonReachOnError() {
        // A JSON answer whose status is not "ok" is expected as ERROR_STATE carrying the server's
        // error text.
        site.answer("get_post", "{\"status\":\"error\",\"error\":\"Not found.\"}");
        ApiError error = await(new Result<ResPost>() {{ api.GetPost(5, CacheMode.OFF_CACHE, this); }}).error;
        assertEquals(ApiError.ErrorType.ERROR_STATE, error.Type);
        assertEquals("Not found.", error.ErrorMessage);

        // Text that is not JSON is expected as ERROR_PARSING_DATA, both through GetPost and when
        // ParserPage runs on the text directly.
        site.answer("get_post", "<html>Not JSON</html>");
        error = await(new Result<ResPost>() {{ api.GetPost(5, CacheMode.OFF_CACHE, this); }}).error;
        assertEquals(ApiError.ErrorType.ERROR_PARSING_DATA, error.Type);
        Result<ResPage> page = new Result<>();
        new ParserPage(page).execute("<html>Not JSON</html>");
        assertEquals(ApiError.ErrorType.ERROR_PARSING_DATA, await(page).error.Type);

        // A URL the site has no answer for is expected as ERROR_EMPTY_DATA, with OnFinish never
        // called.
        Result<String> text = new Result<>();
        new GetterAsync(text).execute("http://site.example/missing");
        assertEquals(ApiError.ErrorType.ERROR_EMPTY_DATA, await(text).error.Type);
        assertNull(text.out);
    }

    @Test
    public void urlsEncodeTheSearchTextAndPutTheCategoryIdLast() {
        site.answer("get_search_results", "{\"status\":\"ok\",\"posts\":[]}");
        // "a b&c" must be form-encoded, space as + and & as %26, so the & cannot start a new
        // parameter; count=1 and page=2 follow it.
        await(new Result<ResPosts>() {{ api.GetSearchResults(2, "a b&c", CacheMode.OFF_CACHE, this); }});
        assertTrue(site.requests.get(0).contains("&json=get_search_results&search=a+b%26c&count=1&page=2&"));

        site.answer("get_category_posts", "{\"status\":\"ok\",\"posts\":[]}");
        // The category id is expected as the URL's last parameter, after order=desc.
        await(new Result<ResPosts>() {{ api.GetCategoryPosts(1, 5, CacheMode.OFF_CACHE, this); }});
        assertTrue(site.requests.get(1).endsWith("&order=desc&id=5"));
    }

    @Test
    public void getImageDownloadsAndCachesTheBitmapAndReportsAMissingOne() throws Exception {
        // The answer is the app's splash image bytes, so the download decodes into a real Bitmap.
        site.answer("/images/a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/splash.png")));
        String url = "http://site.example/images/a.png";
        assertNotNull(await(new Result<Bitmap>() {{ api.GetImage(url, this); }}).out);
        // Images are expected under ImagesCachePath, named by the MD5 of their URL.
        assertTrue(new File(JsonAPI.ImagesCachePath, JConfig.md5(url)).exists());
        assertNotNull(await(new Result<Bitmap>() {{ api.GetImage(url, this); }}).out);
        // The second GetImage is served from that file, so the site saw a single request.
        assertEquals(1, site.requests.size());

        // b.png has no answer, so the call reports ERROR_EMPTY_DATA.
        ApiError error = await(new Result<Bitmap>() {{ api.GetImage("http://site.example/images/b.png", this); }}).error;
        assertEquals(ApiError.ErrorType.ERROR_EMPTY_DATA, error.Type);
    }

    @Test
    public void clearCashPostAndPageDeleteOnlyTheirOwnEntry() {
        // GetPost and GetPage with the same id make two different requests, each with its own
        // cache file.
        site.answer("get_post", "{\"status\":\"ok\",\"post\":{\"id\":5}}");
        await(new Result<ResPost>() {{ api.GetPost(5, CacheMode.ALWAYS, this); }});
        await(new Result<ResPost>() {{ api.GetPage(5, CacheMode.ALWAYS, this); }});
        File post = cached(site.requests.get(0));
        File page = cached(site.requests.get(1));
        assertTrue(post.exists() && page.exists());
        // Clearing the page entry must leave the post entry; clearing the post then removes it.
        api.ClearCashPage(5);
        assertFalse(page.exists());
        assertTrue(post.exists());
        api.ClearCashPost(5);
        assertFalse(post.exists());
    }
}
