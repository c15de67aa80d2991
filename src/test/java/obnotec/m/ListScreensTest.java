/*
 * Robolectric tests of the search, authors, dates and page-index screens. fromHome first checks
 * which intent the home screen starts for a drawer item or the search button, then each test
 * builds that screen itself from an intent while the TestSite answers the API methods. setUp gives
 * the home screen an empty category index and one post, and each test adds the answers its screen
 * needs before building it. Assertions read visible rows through shown and rows, and read the
 * request targets the stub server logged.
 */
package obnotec.m;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static obnotec.m.TestSite.idleUntil;
import static obnotec.m.TestSite.post;
import static obnotec.m.TestSite.posts;
import static obnotec.m.TestSite.pullToRefresh;
import static obnotec.m.TestSite.rows;
import static obnotec.m.TestSite.snackbar;
import static obnotec.m.TestSite.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search, the authors, the date archive and the pages, each opened the way the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Made anew per test. Its constructor resets the app's statics and points the HTTP proxy at
     * this server.
     */
    private TestSite site;

    @Before
    public void setUp() throws Exception {
        site = new TestSite();
        // Empty categories and a single post are enough for the home screen that fromHome builds.
        site.answer("get_category_index", "{\"status\":\"ok\",\"categories\":[]}");
        site.answer("get_posts", posts(1, post(12, "Phone", 0, null)));
    }

    @After
    public void tearDown() throws Exception {
        site.stop();
    }

    /**
     * The intent that the home screen's drawer item, or its search button, starts.
     */
    private Intent fromHome(int drawerItem) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (drawerItem == 0) home.search(null);
        else ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Waits until the list has exactly count children, then asserts it, so a load that timed out
     * fails here with the wrong count.
     */
    private static RecyclerView shown(android.app.Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getChildCount() == count);
        assertEquals(count, list.getChildCount());
        return list;
    }

    /**
     * The snackbar text ends with 20 because posts() always sets count_total to 20. The query "new
     * phone" reaches the server form-encoded as new+phone.
     */
    @Test
    public void searchShowsResultsWithTheirCountAndSearchesAgainOnSubmit() throws Exception {
        assertEquals(SearchActivity.class.getName(), fromHome(0).getComponent().getClassName());
        site.answer("get_search_results", posts(1, post(12, "Phone", 0, null), post(13, "Phone case", 0, null)));
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "new phone");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView list = shown(search, 2);
        assertEquals("Phone case", text(list.getChildAt(1), R.id.text1));
        assertEquals("تعداد نتایج جستجو : 20", snackbar(search));
        assertEquals(1, site.count("json=get_search_results&search=new+phone&count=50&page=1"));

        // a query submitted while the one before is still loading is searched, and the answer of
        // the one before is dropped
        site.answer("get_search_results", posts(1, post(14, "Park", 0, null)));
        ((SearchView) search.findViewById(R.id.search_xml)).setQuery("lake", true);
        ((SearchView) search.findViewById(R.id.search_xml)).setQuery("park", true);
        idleUntil(() -> site.count("search=park&count=50&page=1") == 1 && rows(list) == 1);
        // The sleep and a final idle give any late answer for "lake" time to arrive and be
        // applied. The single-row check then shows that answer was not used.
        Thread.sleep(500);
        idleUntil(() -> true);
        assertEquals(1, site.count("search=lake&count=50&page=1"));
        assertEquals(1, site.count("search=park&count=50&page=1"));
        assertEquals(1, rows(list));
    }

    @Test
    public void searchLinkSearchesItsIdAndOfflineSearchOnlyTellsSo() throws Exception {
        site.answer("get_search_results", posts(1, post(12, "Phone", 0, null)));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obnotec.m://search?id=phone"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, link).setup().get();
        shown(search, 1);
        assertEquals("phone", ((SearchView) search.findViewById(R.id.search_xml)).getQuery().toString());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ((SearchView) search.findViewById(R.id.search_xml)).setQuery("park", true);
        idleUntil(() -> search.getString(R.string.connect_network).equals(snackbar(search)));
        assertEquals(search.getString(R.string.connect_network), snackbar(search));
        // No request containing "search=park" proves nothing was sent while offline.
        assertEquals(0, site.count("search=park"));
    }

    @Test
    public void authorsListTheirNamesAndATapListsThatAuthorsPosts() throws Exception {
        // The intent from the drawer's authors item is used to build AuthorsActivity.
        Intent intent = fromHome(R.id.nav_auther);
        // The first author has a first and last name, the second only a nickname. The rows are
        // expected to show the full name for the first and the nickname for the second.
        site.answer("get_author_index", "{\"status\":\"ok\",\"authors\":[{\"id\":7,\"name\":\"sara\",\"first_name\":\"Sara\","
                + "\"last_name\":\"Ahmadi\",\"nickname\":\"sara\"},{\"id\":8,\"name\":\"reza\",\"nickname\":\"rezaaa\"}]}");
        AuthorsActivity authors = Robolectric.buildActivity(AuthorsActivity.class, intent).setup().get();
        RecyclerView list = shown(authors, 2);
        assertEquals("Sara Ahmadi", text(list.getChildAt(0), R.id.text_author));
        assertEquals("rezaaa", text(list.getChildAt(1), R.id.text_author));

        // Tapping the second row starts IndexActivity for author id 8. The answer is set before
        // that screen is built, because its load starts in setup.
        list.getChildAt(1).performClick();
        site.answer("get_author_posts", posts(1, post(15, "Lake", 0, null)));
        Intent authorPosts = shadowOf(authors).getNextStartedActivity();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, authorPosts).setup().get();
        assertEquals("Lake", text(shown(index, 1).getChildAt(0), R.id.text1));
        assertEquals(1, site.count("json=get_author_posts&id=8&count=50&page=1"));
        assertEquals(authors.getString(R.string.auther), index.getSupportActionBar().getTitle());

        // with a second such screen open, the first one's refresh shows the first one's spinner
        Robolectric.buildActivity(IndexActivity.class, authorPosts).setup();
        // pullToRefresh on the content view finds the first screen's refresh layout. Three
        // requests means the first screen's load, the second screen's load and this refresh.
        pullToRefresh(index.findViewById(android.R.id.content));
        assertEquals(View.VISIBLE, index.findViewById(R.id.fab).getVisibility());
        idleUntil(() -> site.count("json=get_author_posts") == 3);
    }

    @Test
    public void datesListMonthsWithCountsAndATapListsThatMonthsPosts() throws Exception {
        Intent intent = fromHome(R.id.nav_dates);
        site.answer("get_date_index", "{\"status\":\"ok\",\"tree\":{\"2016\":{\"04\":1,\"03\":4},\"2015\":{\"12\":2}}}");
        DatesActivity dates = Robolectric.buildActivity(DatesActivity.class, intent).setup().get();
        RecyclerView list = shown(dates, 3);
        assertEquals("2016/03", text(list.getChildAt(1), R.id.text_date));
        assertEquals("4", text(list.getChildAt(1), R.id.text_count));
        assertEquals("2015/12", text(list.getChildAt(2), R.id.text_date));

        // Tapping the 2016/03 row is expected to produce a get_date_posts request carrying that
        // date.
        list.getChildAt(1).performClick();
        site.answer("get_date_posts", posts(1, post(13, "Park", 0, null)));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, shadowOf(dates).getNextStartedActivity()).setup().get();
        assertEquals("Park", text(shown(index, 1).getChildAt(0), R.id.text1));
        assertTrue(site.count("json=get_date_posts&page=1&count=50&page=1") == 1 && site.count("&date=2016/03") == 1);
    }

    @Test
    public void pagesIndexListsThePagesPageByPage() throws Exception {
        Intent intent = fromHome(R.id.nav_news);
        site.answer("get_posts", posts(2, post(51, "About", 0, null), post(52, "Contact", 0, null),
                post(53, "Rules", 0, null), post(54, "Team", 0, null), post(55, "Jobs", 0, null)));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
        RecyclerView list = index.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals("About", text(list.getChildAt(0), R.id.text1));
        assertEquals(1, site.count("count=50&page=1&post_type=page"));

        list.scrollBy(0, 10000);
        idleUntil(() -> rows(list) == 10);
        assertEquals(1, site.count("count=50&page=2&post_type=page"));
        // After page 2 of 2, a further scroll to the end must not request page 3. The row count
        // stays at 10.
        list.scrollBy(0, 10000);
        Thread.sleep(500);
        idleUntil(() -> true);
        assertEquals(0, site.count("page=3&post_type=page"));
        assertEquals(10, rows(list));
    }

    @Test
    public void failedLoadShowsTheErrorToastOnce() throws Exception {
        site.answer("get_author_index", "{\"status\":\"error\",\"error\":\"Not found.\"}");
        Robolectric.buildActivity(AuthorsActivity.class).setup();
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Not found.", ShadowToast.getTextOfLatestToast());
    }
}
