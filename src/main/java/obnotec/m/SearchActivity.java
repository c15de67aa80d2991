/*
 * Searches posts by text and shows the results in a paged grid. A query arrives from a search
 * intent, from the "id" parameter of a view intent's URI, or from submitting the search view;
 * searchFirst resets paging and calls doMySearch. doMySearch asks for page Page+1 through
 * MainActivity.JSON_API, or through a newly initialised api when that field is null. refreshGrid
 * appends the results, advances Page and installs a scroll listener for the next page. The
 * searching field holds the callback of the latest request, and isBusy with CountAllApp decide
 * whether another page may be requested.
 */
package obnotec.m;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResPosts;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import obnotec.m.adapters.RecyAdapterPost;

public class SearchActivity extends AppCompatActivity {

    private SearchView searchView;
    private boolean isBusy;
    private RecyAdapterPost adapter = null;
    /**
     * The request of the query shown now; answers of an earlier query are dropped.
     */
    private GetterInterface<ResPosts> searching;
    private View progress;
    /**
     * Total result count of the current query (count_total), compared with the adapter's item
     * count to decide whether more pages exist.
     */
    private int CountAllApp;
    GridLayoutManager layoutManager;
    /**
     * Pages loaded for the current query; reset to 0 by searchFirst.
     */
    int Page=0;
    RecyclerView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The progress view is the R.id.fab view, toggled by showProgress.
        progress=findViewById(R.id.fab);
        /*ToolBar*/
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowTitleEnabled(false);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.search_xml);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);

        gridView = findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));
        gridView.setLayoutManager(layoutManager);
        try {

            Intent intent = getIntent();
            // A search intent goes straight to doMySearch, since at creation Page is 0 and there
            // is no adapter; the search view text is not set in this case.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                doMySearch(query);
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                String query = intent.getDataString();
                // A view intent's data string longer than 5 characters is parsed as a URI, and its
                // "id" parameter becomes the query, shown in the search view without submitting
                // it.
                if (query != null && query.length() > 5) {
                    String q = Uri.parse(query).getQueryParameter("id");
                    if (q != null && q.length() >= 1) {
                        searchView.setQuery(q, false);
                        searchFirst(q);
                    }
                }
            }
        }
        catch (Exception ex){
            // Any failure while reading the intent is only logged; the activity stays open with an
            // empty grid.
            Log.e("ERORRR",ex.getMessage());
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchFirst(query);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not search; only a submit starts a query.
                return true;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void searchFirst(String q) {
        Page=0;
        // Old rows are removed and the adapter dropped, so refreshGrid builds a new adapter
        // instead of appending to the previous query's results.
        gridView.removeAllViews();
        // drop paging listeners bound to the previous query
        gridView.clearOnScrollListeners();
        if(adapter !=null) adapter=null;
        // a request of the previous query still running does not hold back the new one
        isBusy=false;
        doMySearch(q);
    }
    private void doMySearch(final String query) {
        // Without a network only a snackbar is shown, since the request would use OFF_CACHE and
        // read no cache.
        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(SearchActivity.this, gridView, getString(R.string.connect_network));
        }
        else
        {
            if (!isBusy) {
                // With count_total 45 and 40 items shown, 45 > 40 allows another page; at 45 items
                // it stops.
                if (adapter == null  || (CountAllApp > adapter.getItemCount()  ))
                {
                    CacheMode mode=CacheMode.OFF_CACHE;
                    JsonAPI api;
                    if(MainActivity.JSON_API == null){
                        api= MainActivity.init_online(this);
                    }
                    else {

                        api=MainActivity.JSON_API;
                    }
                    // Assigning searching inside the call makes this callback the current one
                    // before any answer can arrive.
                    api.GetSearchResults(Page + 1,query,mode, searching = new GetterInterface<ResPosts>() {

                        @Override
                        public void OnStrat() {
                            showProgress(true);
                            isBusy = true;
                        }

                        @Override
                        public void OnRecive(int Line) {

                        }

                        @Override
                        public void OnFinish(ResPosts data) {
                            // A callback replaced by a later searchFirst returns here, so late
                            // results of an old query never reach the grid.
                            if (searching != this) return;
                            showProgress(false);
                            // CountAllApp and isBusy are updated before refreshGrid, so the new
                            // listener sees the latest count and is free to request the next page.
                            CountAllApp = data.count_total;
                            isBusy = false;
                            refreshGrid(data,query);

                        }

                        @Override
                        public void OnError(String Data, ApiError err) {
                            if (searching != this) return;
                            // Page stays unchanged on error, so the next scroll to the end retries
                            // the same page.
                            Config.showToastDefault(SearchActivity.this, err.ErrorMessage);
                            showProgress(false);
                            isBusy = false;
                        }

                    });
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 112:
                if (grantResults.length > 0) {
                    int FirstPermission = grantResults[0];
                }
                break;

            default:
                break;
        }
    }

    protected void refreshGrid(final ResPosts data, final String q) {
        // Page is 0 only for the first page of a query, so the total count snackbar shows once per
        // query.
        if(Page==0)
        Config.showSnackbarDefault(SearchActivity.this, searchView, "تعداد نتایج جستجو : " + data.count_total);
        Page++;
        if (adapter == null) {
            adapter = new RecyAdapterPost(this, R.layout.one_news_medium,data.posts);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(data.posts);
        }
        // Same end-of-list trigger as the category list, reusing the current query for the next
        // page. One listener for the list, however many pages are loaded.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // q is captured, so scrolling continues the query that produced these
                            // results.
                            doMySearch(q);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }
    void showProgress(boolean show)
    {
        // The progress view is hidden with GONE, so it takes no layout space.
        if(show==false)
        {
            progress.setVisibility(View.GONE);
        }
        else
        {
            progress.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            case android.R.id.home:

                // The toolbar's up arrow behaves like the back button.
                this.onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);

        }
        return ret;
    }

}
