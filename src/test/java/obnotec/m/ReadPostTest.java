/*
 * Robolectric tests of reading one post or page in OnePageActivity, opened from a home-screen row
 * or from a link. The tests also cover the post's menu actions, its full-screen video back
 * handling and its CommentActivity. setUp answers get_post for every id with post 12, which has
 * two comments and a thumbnail. Tests that need a different outcome replace that answer before
 * building the screen. homeList and open wait on the main looper until the home rows or the post's
 * title view exist.
 */
package obnotec.m;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static obnotec.m.TestSite.idleUntil;
import static obnotec.m.TestSite.post;
import static obnotec.m.TestSite.posts;
import static obnotec.m.TestSite.snackbar;
import static obnotec.m.TestSite.snackbarAction;
import static obnotec.m.TestSite.tab;
import static obnotec.m.TestSite.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post or page read from a row or a link, its menu, and its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadPostTest {

    /**
     * Made anew per test. It resets the app's statics and points the HTTP proxy at this server.
     */
    private TestSite site;

    @Before
    public void setUp() throws Exception {
        site = new TestSite();
        site.answer("get_category_index", "{\"status\":\"ok\",\"categories\":[]}");
        // The home list gets two posts: the first with two comments, the second with none. The
        // long-press test relies on that difference.
        site.answer("get_posts", posts(1, post(12, "Phone", 2, null), post(13, "Park", 0, null)));
        site.answer("get_post", "{\"status\":\"ok\",\"post\":"
                + post(12, "Phone", 2, "http://site.example/images/phone.png") + "}");
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * Builds the home screen and waits until its all-posts tab shows both rows.
     */
    private RecyclerView homeList() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> tab(home, -1) != null
                && ((RecyclerView) tab(home, -1).findViewById(R.id.recyclerview)).getChildCount() == 2);
        return tab(home, -1).findViewById(R.id.recyclerview);
    }

    /**
     * Builds the post screen and waits for its title view, so callers can read the post's fields.
     */
    private OnePageActivity open(Intent intent) {
        OnePageActivity page = Robolectric.buildActivity(OnePageActivity.class, intent).setup().get();
        idleUntil(() -> page.findViewById(R.id.news_title) != null);
        return page;
    }

    @Test
    public void tappedRowOpensThePostWithItsTextCommentsAndBackdrop() throws Exception {
        // an image of its own: Glide keeps the images of earlier tests in memory
        site.answer("get_post", "{\"status\":\"ok\",\"post\":"
                + post(12, "Phone", 2, "http://site.example/images/backdrop.png") + "}");
        homeList().getChildAt(0).performClick();
        // The row's click starts the activity through the application context, so the intent is
        // read from the application's shadow, not the home activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnePageActivity.class.getName(), intent.getComponent().getClassName());
        OnePageActivity page = open(intent);
        assertEquals("Phone", text(page, R.id.news_title));
        assertEquals("2016/03/02 14:10", text(page, R.id.news_date));
        assertEquals("Sara Ahmadi", text(page, R.id.news_author));
        assertEquals(String.format(page.getString(R.string.comment_count), 2), text(page, R.id.txt_comment));
        // The post body goes into the WebView through loadDataWithBaseURL. Its HTML points at a
        // bundled font, and opening that asset checks that it exists.
        ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) page.findViewById(R.id.news_webview)).getLastLoadDataWithBaseURL();
        assertTrue(html.data.contains("<p>content of Phone</p>"));
        assertTrue(html.data.contains("file:///android_asset/font/1.ttf"));
        page.getAssets().open("font/1.ttf").close();
        // The backdrop image is fetched through the proxy too, so the stub logs its path.
        idleUntil(() -> site.count("/images/backdrop.png") > 0);
        assertTrue(site.requests.toString(), site.count("/images/backdrop.png") > 0);
        assertEquals(1, site.count("json=get_post&id=12&"));

        // The comments button is expected to pass the post id as the int extra "id".
        page.findViewById(R.id.btn_comments).performClick();
        Intent comments = shadowOf(page).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(12, comments.getIntExtra("id", -1));

        // back first leaves a video shown full screen, then the post
        shadowOf((WebView) page.findViewById(R.id.news_webview)).getWebChromeClient().onShowCustomView(new View(page), null);
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void postAndPageLinksLoadTheirIds() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("obnotec.m://post?id=12")));
        assertEquals(1, site.count("json=get_post&id=12&date_format"));
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("obnotec.m://page?id=51")));
        assertEquals(1, site.count("json=get_post&id=51&post_type=page"));
    }

    @Test
    public void failedPostLoadShowsSnackbarWhoseActionRetries() {
        // Removing the answer makes get_post return 404, which should produce the load-error
        // snackbar.
        site.answer("get_post", (byte[]) null);
        OnePageActivity page = Robolectric.buildActivity(OnePageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("obnotec.m://post?id=99"))).setup().get();
        idleUntil(() -> snackbar(page) != null);
        assertEquals(page.getString(R.string.error_load_data), snackbar(page));
        snackbarAction(page).performClick();
        // The retry action sends a second request for id 99.
        idleUntil(() -> site.count("id=99") == 2);
        assertEquals(2, site.count("id=99"));
    }

    @Test
    public void postMenuSharesUpdatesListsTheAuthorAndOpensTheBrowser() {
        OnePageActivity page = open(new Intent(Intent.ACTION_VIEW, Uri.parse("obnotec.m://post?id=12")));

        shadowOf(page).clickMenuItem(R.id.post_share_text);
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Phone\n\nexcerpt of Phone ...\n\nhttp://site.example/?p=12\n\nobnotec.m://post?id=12",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The update item loads the same post again, raising the count to 2.
        shadowOf(page).clickMenuItem(R.id.post_update);
        idleUntil(() -> site.count("json=get_post&id=12&") == 2);
        assertEquals(2, site.count("json=get_post&id=12&"));

        // The author item opens IndexActivity with the author id as the string "7" and type
        // authors_index.
        shadowOf(page).clickMenuItem(R.id.post_get_author);
        Intent author = shadowOf(page).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("7", author.getStringExtra("value"));
        assertEquals(IndexActivity.TypeIndexs.authors_index, author.getSerializableExtra("type"));

        // open_browser takes a view argument but is called here with null, and it opens the post's
        // URL.
        page.open_browser(null);
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://site.example/?p=12", browser.getDataString());
    }

    @Test
    public void longPressOpensCommentsWhichShowTextNameAndDateOrSaysThereAreNone() {
        RecyclerView list = homeList();
        list.getChildAt(1).performLongClick();
        idleUntil(() -> snackbar((Activity) list.getContext()) != null);
        assertEquals(list.getContext().getString(R.string.comment_empty), snackbar((Activity) list.getContext()));
        list.getChildAt(0).performLongClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());

        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView rows = comments.findViewById(R.id.recyclerview);
        idleUntil(() -> rows.getChildCount() == 2);
        // Comments come from get_post with include=comments, not from the list's data.
        assertEquals(1, site.count("json=get_post&id=12&date_format=Y/m/d&include=comments"));
        View first = rows.getChildAt(0);
        // The comment's paragraph tags are expected to be stripped from the shown text.
        assertEquals("comment 1", text(first, R.id.text_comment));
        assertEquals("Ali 1", text(first, R.id.text_comment_name));
        assertEquals("2016/03/01", text(first, R.id.text_comment_date));
        assertNotNull(rows.getChildAt(1));
    }
}
