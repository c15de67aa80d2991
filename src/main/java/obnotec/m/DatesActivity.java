/*
 * Shows the date index in a grid, loaded through the shared JsonAPI client, with swipe-to-refresh
 * and further loading when the user scrolls to the end. onCreate wires the toolbar, grid and
 * refresh listener, then calls doLoad. doLoad picks a cache mode, skips the request while one is
 * running, and calls GetDateIndex; the callbacks toggle the progress view and pass results to
 * refreshGrid. refreshGrid creates or extends the adapter and reinstalls the scroll listener that
 * calls doLoad again. These steps share isBusy, CountAllNews and adapter.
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
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResDates;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.List;

import obnotec.m.adapters.RecyAdapterDate;

public class DatesActivity extends AppCompatActivity {


    private RecyclerView gridView;
    private GridLayoutManager layoutManager;
    private View progress;
    private SwipeRefreshLayout refresh;
    /**
     * Set true in OnStrat and false in OnFinish or OnError; while true, doLoad sends nothing and
     * swipe refreshes are ignored.
     */
    private boolean isBusy;
    /**
     * Holds count_total from the last response; doLoad asks for more only while this exceeds the
     * adapter's item count, e.g. 30 against 20 loads again, 30 against 30 stops.
     */
    private int CountAllNews;

    /**
     * Never reset, so only the first failure in this activity's life shows a toast; later failures
     * stay silent.
     */
    boolean showedError = false;
    /**
     * Null means the next result builds a new adapter rather than appending to the current one.
     */
    private RecyAdapterDate adapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allnews);

        // The view with id fab is used as the loading indicator that showProgress hides or shows.
        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.dates);
        ab.setDisplayShowTitleEnabled(true);
        // The up arrow shown here is handled in onOptionsItemSelected as a back press.
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);


        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // The column count comes from an integer resource, so each resource configuration can set
        // its own grid width.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));
        gridView.setLayoutManager(layoutManager);


        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);
        // Runs after refresh is assigned, because every callback of the request calls
        // refresh.setRefreshing.
        doLoad();


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }


    private void doLoad() {

        // Online results are written to the cache; with no connection a snackbar is shown and the
        // cache is read instead.
        CacheMode mode = CacheMode.OFFLINE_WRITE;

        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            mode = CacheMode.OFFLINE_READ;
        }


        if (!isBusy) {
            // Loads on the first call, when no adapter exists, or while the server reports more
            // items than the adapter holds.
            if (adapter == null || CountAllNews > adapter.getItemCount()) {
                JsonAPI JA;
                // Reuses the client held by MainActivity, creating it through init_online when it
                // does not exist yet.
                if (MainActivity.JSON_API == null) {
                    JA = MainActivity.init_online(this);
                } else {
                    JA = MainActivity.JSON_API;
                }

                JA.GetDateIndex(mode, new GetterInterface<ResDates>() {


                    @Override
                    public void OnStrat() {
                        showProgress(true);
                        isBusy = true;
                    }

                    @Override
                    public void OnRecive(int Line) {
                        // Stops the swipe spinner as soon as data arrives; the progress view stays
                        // until OnFinish.
                        refresh.setRefreshing(false);
                    }

                    @Override
                    public void OnFinish(ResDates data) {
                        showProgress(false);
                        refresh.setRefreshing(false);

                        CountAllNews = data.count_total;
                        isBusy = false;
                        refreshGrid(data);
                    }

                    @Override
                    public void OnError(String Data, ApiError err) {

                        refresh.setRefreshing(false);
                        if (!showedError) {
                            showedError = true;
                            Config.showToastDefault(DatesActivity.this, err.ErrorMessage);
                        }
                        showProgress(false);
                        isBusy = false;
                    }

                });
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void refreshGrid(ResDates data) {

        if (adapter == null) {
            List<Pair<String, String>> dates = data.Dates;
            adapter = new RecyAdapterDate(this, R.layout.one_date, dates);
            gridView.setAdapter(adapter);
        } else {
            // A later load appends the whole date list to the existing adapter.
            adapter.addAll(data.Dates);
        }

        // One listener for the list, however many pages are loaded.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger loading, so scrolling back up never sends
                // requests.
                if (dy > 0) {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        // Example: 6 children visible from position 14 with 20 items gives 20 >=
                        // 20, so the end is reached and doLoad runs.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            doLoad();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

    }


    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Swipes during a running request are dropped; clearing adapter makes doLoad's null
            // check pass and refreshGrid build a fresh list.
            if (isBusy == false) {
                if (adapter != null) {
                    adapter = null;
                }
                doLoad();
                // The spinner is switched on after the request starts; OnRecive, OnFinish or
                // OnError switch it off.
                refresh.setRefreshing(true);
            }
        }
    };


    private void showProgress(boolean show) {
        if (show == false) {
            // GONE also frees the layout space the indicator took.
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's home button behaves like the system back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
