/*
 * Shows the list of authors in a grid whose column count comes from a resource, fetched through
 * the shared JsonAPI held by MainActivity. onCreate wires the toolbar, grid and swipe-to-refresh
 * and makes the first doLoad call. doLoad starts a request only when none is running and more
 * items are expected, and its callbacks toggle the progress view and isBusy and hand each result
 * to refreshGrid. refreshGrid creates the adapter on the first result and appends after that, then
 * installs a scroll listener that calls doLoad again at the end of the list. A pull to refresh
 * clears the adapter so the next result replaces the list.
 */
package obnotec.m;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResAuthors;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import obnotec.m.adapters.RecyAdapterAuthor;

public class AuthorsActivity extends AppCompatActivity {

    /**
     * Set on the first failed request and never cleared here, so at most one error toast is shown
     * for the life of this activity.
     */
    boolean showedError = false;
    private View progress;
    /**
     * True from OnStrat until OnFinish or OnError; doLoad and the refresh listener do nothing
     * while it is set, so repeated scroll events do not stack requests.
     */
    private boolean isBusy;
    /**
     * Total reported by the last result as count_total, 0 before any result; doLoad keeps
     * requesting while it exceeds the adapter's item count, e.g. 25 against 20 loaded allows a
     * request, 25 against 25 does not.
     */
    private int CountAllNews;
    /**
     * Null means nothing is shown yet: doLoad then always requests, and refreshGrid builds a new
     * adapter instead of appending.
     */
    private RecyAdapterAuthor adapter = null;
    /**
     * Kept as a field because the scroll listener reads the visible positions from it.
     */
    private GridLayoutManager m;

    private RecyclerView gridView;
    private SwipeRefreshLayout refresh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allnews);
        // The view with id fab serves as the loading indicator that showProgress shows and hides.
        progress = findViewById(R.id.fab);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();

        ab.setTitle(R.string.auther);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // The column count is read from an integer resource, so it can differ by screen
        // configuration.
        m = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));
        gridView.setLayoutManager(m);

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);
        doLoad();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the fonts it configures apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void doLoad() {

        // Results are normally fetched and written to the cache; without a network a snackbar asks
        // the user to connect and the mode switches to reading the cache.
        CacheMode mode = CacheMode.OFFLINE_WRITE;

        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            mode = CacheMode.OFFLINE_READ;
        }
        if (!isBusy)
            if (adapter == null || CountAllNews > adapter.getItemCount()) {
                JsonAPI JA;
                // Falls back to MainActivity.init_online when MainActivity.JSON_API is still null.
                if (MainActivity.JSON_API == null)
                    JA = MainActivity.init_online(this);
                else
                    JA = MainActivity.JSON_API;

                JA.GetAuthorIndex(
                        mode,
                        new GetterInterface<ResAuthors>() {

                            @Override
                            public void OnStrat() {
                                showProgress(true);
                                isBusy = true;
                            }

                            @Override
                            public void OnRecive(int Line) {
                                // Stops the pull-to-refresh spinner as soon as data starts
                                // arriving; the progress view stays until OnFinish or OnError.
                                refresh.setRefreshing(false);

                            }

                            @Override
                            public void OnFinish(ResAuthors data) {
                                showProgress(false);
                                refresh.setRefreshing(false);
                                // Stored before refreshGrid so the next doLoad compares the new
                                // total with the grown adapter.
                                CountAllNews = data.count_total;
                                isBusy = false;

                                refreshGrid(data);
                            }

                            @Override
                            public void OnError(String Data, ApiError ER) {
                                refresh.setRefreshing(false);
                                if (!showedError) {
                                    showedError = true;
                                    Config.showToastDefault(AuthorsActivity.this, ER.ErrorMessage);
                                }
                                showProgress(false);
                                // Clearing isBusy lets a later scroll or pull try the request
                                // again.
                                isBusy = false;
                            }
                        });
            }
    }

    protected void refreshGrid(final ResAuthors data) {
        if (adapter == null) {
            adapter = new RecyAdapterAuthor(this, R.layout.one_author, data.authors);
            gridView.setAdapter(adapter);
        } else {
            // Later results are appended to the items already shown rather than replacing them.
            adapter.addAll(data.authors);
        }

        // Loads more once the last item is on screen; e.g. 10 visible from position 30 with 40
        // items gives 40 >= 40. One listener for the list, however many pages are loaded.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load; upward scrolls and calls with dy of 0
                // are ignored.
                if (dy > 0) {
                    try {
                        int visibleItemCount = m.getChildCount();
                        int totalItemCount = m.getItemCount();
                        int pastVisiblesItems = m.findFirstVisibleItemPosition();

                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            doLoad();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }


    void showProgress(boolean show) {
        if (!show) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A pull while a request runs does nothing; otherwise dropping the adapter makes
            // doLoad pass its check and makes refreshGrid build a fresh adapter, so the list is
            // replaced rather than extended.
            if (!isBusy) {
                if (adapter != null) {
                    adapter = null;
                }
                doLoad();
                // Keeps the spinner shown until OnRecive, OnFinish or OnError turns it off.
                refresh.setRefreshing(true);
            }
        }
    };

}
