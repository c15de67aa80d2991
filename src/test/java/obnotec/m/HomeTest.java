/*
 * Robolectric tests of the home screen against a TestSite stub server. Each test builds
 * MainActivity, runs the main looper through idleUntil until the asynchronous loads have landed,
 * and then checks tabs, drawer items, list rows, snackbars and the request targets the server
 * logged. setUp gives every test a category index with two categories, so the home screen is
 * expected to show three tabs. Tests that need posts add their answers before building the
 * activity, because loading starts during setup. tearDown stops the server, and the next test's
 * TestSite resets the app's static state.
 */
package obnotec.m;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static obnotec.m.TestSite.idleUntil;
import static obnotec.m.TestSite.post;
import static obnotec.m.TestSite.posts;
import static obnotec.m.TestSite.pullToRefresh;
import static obnotec.m.TestSite.rows;
import static obnotec.m.TestSite.snackbar;
import static obnotec.m.TestSite.snackbarAction;
import static obnotec.m.TestSite.tab;
import static obnotec.m.TestSite.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: its tabs and drawer, the post list of a tab, the drawer's categories and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Made anew in setUp for each test. Its constructor points the HTTP proxy at itself and resets
     * MainActivity's statics, so it must exist before any activity is built.
     */
    private TestSite site;

    @Before
    public void setUp() throws Exception {
        site = new TestSite();
        // Categories 2 and 3. The tests below expect them as tab labels built from the title plus
        // post_count in parentheses, and as drawer items 1001 and 1002 titled with the bare title.
        site.answer("get_category_index", "{\"status\":\"ok\",\"categories\":["
                + "{\"id\":2,\"title\":\"News\",\"post_count\":3},{\"id\":3,\"title\":\"Tech\",\"post_count\":1}]}");
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * Builds and resumes the home screen, then waits until at least one tab exists. idleUntil
     * gives up quietly after its limit, so a slow load shows up as a failed assertion later, not
     * here.
     */
    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        idleUntil(() -> tabs.getTabCount() > 0);
        return home;
    }

    /**
     * The splash dialog shows because TestSite reset showedSplash. Three tabs means the all-posts
     * tab first and then one per category, e.g. "News (3)" from title News and post_count 3.
     */
    @Test
    public void homeShowsSplashCategoryTabsAndDrawerGroup() {
        MainActivity home = home();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(home.getString(R.string.all_apps), tabs.getTabAt(0).getText().toString());
        assertEquals("News (3)", tabs.getTabAt(1).getText().toString());
        assertEquals("Tech (1)", tabs.getTabAt(2).getText().toString());
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertEquals("News", drawer.findItem(1001).getTitle().toString());
        assertEquals("Tech", drawer.findItem(1002).getTitle().toString());
    }

    /**
     * Offline with an error answer, the app shows the connect-network toast and a snackbar made of
     * error_ plus the server's error text. The category request still reaches the server, so
     * clicking the retry action raises its count from 1 to 2.
     */
    @Test
    public void offlineHomeShowsToastAndErrorSnackbarWhoseActionRetries() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is told it is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        site.answer("get_category_index", "{\"status\":\"error\",\"error\":\"Not found.\"}");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> snackbar(home) != null && snackbar(home).contains("Not found."));
        assertEquals(home.getString(R.string.connect_network), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.error_) + " Not found.", snackbar(home));
        assertEquals(home.getString(R.string.tryy), snackbarAction(home).getText().toString());
        snackbarAction(home).performClick();
        idleUntil(() -> site.count("get_category_index") == 2);
        assertEquals(2, site.count("get_category_index"));
    }

    /**
     * Six posts with pages 2. The same answer also serves page 2, so reaching the end doubles the
     * rows to 12, and a refresh starts again from page 1 and leaves 6.
     */
    @Test
    public void postListShowsRowsLoadsNextPageAtTheEndAndRefreshesFromPageOne() throws Exception {
        StringBuilder excerpt = new StringBuilder();
        // Forty copies of "word " make 200 characters. The row is expected to show only the first
        // 150, followed by "...", once the paragraph tags are gone.
        for (int i = 0; i < 40; i++) excerpt.append("word ");
        site.answer("get_posts", posts(2,
                post(12, "Phone", 2, "http://site.example/images/phone.png").put("excerpt", "<p>" + excerpt + "</p>"),
                post(13, "Park", 0, null), post(14, "Cup", 0, null), post(15, "Lake", 0, null),
                post(16, "Road", 0, null), post(17, "Tree", 0, null)));
        site.answer("get_category_posts", posts(1, post(13, "Park", 0, null)));
        MainActivity home = home();
        // -1 selects the all-posts tab, which asks for get_posts. Category tabs ask for
        // get_category_posts with their id, which the check below looks for with id 2.
        RecyclerView list = tab(home, -1).findViewById(R.id.recyclerview);
        idleUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Phone", text(row, R.id.text1));
        assertEquals("2016/03/02", text(row, R.id.text_date));
        assertEquals(excerpt.substring(0, 150) + "...", text(row, R.id.text_short_txt));
        assertEquals("Sara Ahmadi", text(row, R.id.text_author));
        // The first post has two comments and a thumbnail, so its comment marker and avatar are
        // visible. The second post has neither, so both are gone.
        assertEquals(View.VISIBLE, row.findViewById(R.id.post_has_comment).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.avatar).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.post_has_comment).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.avatar).getVisibility());
        assertTrue(site.count("json=get_category_posts") > 0 && site.requests.toString().contains("&id=2"));

        // Scrolling far past the last row reaches the end and requests page 2. With pages 2,
        // exactly one such request is expected.
        list.scrollBy(0, 10000);
        idleUntil(() -> rows(list) == 12);
        assertEquals(1, site.count("json=get_posts&count=50&page=2"));
        assertEquals(12, rows(list));

        // The refresh makes the second page-1 request and replaces the list instead of appending
        // to it, so the row count returns from 12 to 6.
        pullToRefresh(tab(home, -1));
        idleUntil(() -> rows(list) == 6);
        assertEquals(2, site.count("json=get_posts&count=50&page=1"));
        assertEquals(6, rows(list));
    }

    @Test
    public void rotatedHomeIsMadeAgainWithItsTabsAndRows() throws Exception {
        site.answer("get_posts", posts(1, post(12, "Phone", 0, null)));
        site.answer("get_category_posts", posts(1, post(13, "Park", 0, null)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> tab(controller.get(), -1) != null && rows(tab(controller.get(), -1).findViewById(R.id.recyclerview)) == 1);
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.visible();
        MainActivity home = controller.get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        idleUntil(() -> tabs.getTabCount() == 3 && tab(home, -1) != null
                && ((RecyclerView) tab(home, -1).findViewById(R.id.recyclerview)).getChildCount() == 1);
        RecyclerView list = tab(home, -1).findViewById(R.id.recyclerview);
        assertEquals("Phone", text(list.getChildAt(0), R.id.text1));
        assertEquals("News (3)", tabs.getTabAt(1).getText().toString());

        // the tab made again refreshes itself
        pullToRefresh(tab(home, -1));
        SwipeRefreshLayout refresh = tab(home, -1).findViewById(R.id.refresh);
        // The count reaching 3 shows the refreshed tab reached the server. Waiting for
        // isRefreshing to turn false lets the answer be applied before the rows are counted.
        idleUntil(() -> site.count("json=get_posts") == 3 && !refresh.isRefreshing());
        assertEquals(3, site.count("json=get_posts"));
        assertEquals(1, rows(list));
    }

    @Test
    public void drawerCategoryMovesThePagerToItsTab() {
        // Item 1002 carries the second category, Tech, whose tab sits at pager position 2 after
        // the all-posts tab.
        MainActivity home = home();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(1002, 0);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void firstBackAsksAgainWithASnackbarAndTheSecondEndsTheScreen() {
        MainActivity home = home();
        home.onBackPressed();
        idleUntil(() -> snackbar(home) != null);
        assertEquals(home.getString(R.string.exit), snackbar(home));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
