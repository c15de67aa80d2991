/*
 * Lists posts for a single index, either the pages index, one author or one date, chosen by the
 * "type" and "value" intent extras, and loads them page by page. onCreate reads the extras, sets
 * the title and grid, then calls doLoad. doLoad calls the request that matches TypeIndex for page
 * Page + 1, and each success goes to refreshGrid, which bumps Page and creates or extends the
 * adapter. A scroll listener calls doLoad near the end, and a swipe refresh resets Page and
 * adapter before loading again. isBusy keeps a second request from starting while one runs.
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
import bejo.jsonapi.Post;
import bejo.jsonapi.Res.ResPosts;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.List;

import obnotec.m.adapters.RecyAdapterPost;

public class IndexActivity extends AppCompatActivity {

    /**
     * Key names for the extras onCreate reads; the literals "value" and "type" used there equal
     * these constants.
     */
    public class IntentKeys {
        public static final String VALUE = "value";
        public static final String TYPE = "type";
    }

    /**
     * Decides both the toolbar title and which server request doLoad sends.
     */
    public enum TypeIndexs {
        pages_index, authors_index, dates_index
    }

    RecyclerView gridView;
    private GridLayoutManager layoutManager;
    private View progress;
    /**
     * Number of pages already appended; the next request asks for Page + 1, so the first one asks
     * for page 1.
     */
    int Page = 0;
    /**
     * Total page count from the last response's pages field, compared with Page to decide whether
     * more exist.
     */
    private int CountPages;
    /**
     * For the authors index it must parse as an int, since it is passed through Integer.parseInt;
     * for the dates index it is sent as text.
     */
    private String IndexValue = "0";
    /**
     * Replaced in onCreate by the "type" extra; if that extra is not a TypeIndexs value the cast
     * fails.
     */
    private TypeIndexs TypeIndex = TypeIndexs.pages_index;


    SwipeRefreshLayout refresh;
    /**
     * True from OnStrat until OnFinish or OnError; doLoad and swipe refreshes do nothing while it
     * is set.
     */
    private boolean isBusy;
    /**
     * Never reset, so only the first error of this activity's life is shown as a toast.
     */
    boolean showedError = false;
    /**
     * Null means the next result creates a new adapter and sets it on the grid; otherwise results
     * are appended.
     */
    private RecyAdapterPost adapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allnews);

        // Read before the toolbar is built because the title depends on the index type.
        IndexValue = Config.getIntentString(this, "value");
        TypeIndex = (TypeIndexs) Config.getIntentObject(this, "type");

        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // If TypeIndex matches none of the three values, no title is set here.
        if (TypeIndex == TypeIndexs.pages_index) {
            ab.setTitle(R.string.index_pages);
        } else if (TypeIndex == TypeIndexs.authors_index) {
            ab.setTitle(R.string.auther);
        } else if (TypeIndex == TypeIndexs.dates_index) {
            ab.setTitle(R.string.dates);
        }

        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);


        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));
        gridView.setLayoutManager(layoutManager);


        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);
        // Called after refresh is assigned, since every callback of the request uses it.
        doLoad();


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }


    private void doLoad() {

        // Online results are written to the cache; without a connection a snackbar appears and the
        // cache is read instead.
        CacheMode mode = CacheMode.OFFLINE_WRITE;

        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            mode = CacheMode.OFFLINE_READ;
        }


        if (!isBusy) {
            // Example: CountPages 3 and Page 2 loads page 3; after refreshGrid Page becomes 3 and
            // further calls send nothing.
            if (adapter == null || CountPages > Page) {
                JsonAPI JA;
                // Reuses the client held by MainActivity, creating it through init_online when it
                // does not exist yet.
                if (MainActivity.JSON_API == null) {
                    JA = MainActivity.init_online(this);
                } else {
                    JA = MainActivity.JSON_API;
                }

                // The three branches differ only in the request; their callbacks handle progress,
                // busy state and results the same way.
                if (TypeIndex == TypeIndexs.pages_index) {
                    JA.GetPagesIndex(Page + 1, mode, new GetterInterface<ResPosts>() {


                        @Override
                        public void OnStrat() {
                            showProgress(true);
                            isBusy = true;
                        }

                        @Override
                        public void OnRecive(int Line) {
                            // Stops the swipe spinner when data arrives; the progress view stays
                            // until OnFinish or OnError.
                            refresh.setRefreshing(false);
                        }

                        @Override
                        public void OnFinish(ResPosts data) {
                            showProgress(false);
                            refresh.setRefreshing(false);
                            isBusy = false;
                            // CountPages is stored before refreshGrid raises Page, so the next
                            // scroll compares the new total against the new count.
                            CountPages = data.pages;
                            refreshGrid(data.posts);

                        }

                        @Override
                        public void OnError(String Data, ApiError err) {
                            refresh.setRefreshing(false);
                            if (!showedError) {
                                showedError = true;
                                Config.showToastDefault(IndexActivity.this, err.ErrorMessage);
                            }
                            showProgress(false);
                            isBusy = false;
                        }

                    });
                } else if (TypeIndex == TypeIndexs.authors_index) {
                    // A non-numeric IndexValue throws NumberFormatException here, before any
                    // callback runs, so isBusy stays false.
                    JA.GetAuthorPosts(Page + 1,Integer.parseInt(IndexValue), mode, new GetterInterface<ResPosts>() {


                        @Override
                        public void OnStrat() {
                            showProgress(true);
                            isBusy = true;
                        }

                        @Override
                        public void OnRecive(int Line) {
                            refresh.setRefreshing(false);
                        }

                        @Override
                        public void OnFinish(ResPosts data) {
                            showProgress(false);
                            refresh.setRefreshing(false);

                            CountPages = data.pages;
                            isBusy = false;
                            refreshGrid(data.posts);
                        }

                        @Override
                        public void OnError(String Data, ApiError err) {

                            refresh.setRefreshing(false);
                            if (!showedError) {
                                showedError = true;
                                Config.showToastDefault(IndexActivity.this, err.ErrorMessage);
                            }
                            showProgress(false);
                            isBusy = false;
                        }

                    });
                } else if (TypeIndex == TypeIndexs.dates_index) {
                    // The date is passed as the raw IndexValue text, with no conversion.
                    JA.GetDatePosts(Page + 1, IndexValue, mode, new GetterInterface<ResPosts>() {


                        @Override
                        public void OnStrat() {
                            showProgress(true);
                            isBusy = true;
                        }

                        @Override
                        public void OnRecive(int Line) {
                            refresh.setRefreshing(false);
                        }

                        @Override
                        public void OnFinish(ResPosts data) {
                            showProgress(false);
                            refresh.setRefreshing(false);

                            CountPages = data.pages;
                            isBusy = false;
                            refreshGrid(data.posts);
                        }

                        @Override
                        public void OnError(String Data, ApiError err) {

                            refresh.setRefreshing(false);
                            if (!showedError) {
                                showedError = true;
                                Config.showToastDefault(IndexActivity.this, err.ErrorMessage);
                            }
                            showProgress(false);
                            isBusy = false;
                        }

                    });
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void refreshGrid(List<Post> data) {
        // Page rises on every successful result, even an empty one, so it counts responses rather
        // than posts.
        Page++;
        if (adapter == null) {
            adapter = new RecyAdapterPost(this, R.layout.one_news_large, data);
            gridView.setAdapter(adapter);
        } else {
            // Later pages are appended, so the list grows in the order the pages were loaded.
            adapter.addAll(data);
        }

        // One listener for the list, however many pages are loaded.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger loading; scrolling up never sends requests.
                if (dy > 0) {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        // Example: 4 children visible from position 16 with 20 items gives 20 >=
                        // 20, so the next page is requested.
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
            // Swipes during a running request are dropped and the spinner is left as the running
            // request set it.
            if (isBusy == false) {
                if (adapter != null) {
                    adapter = null;
                }
                // Both resets are needed: adapter null makes refreshGrid build a new list, and
                // Page 0 makes the request start again at page 1.
                Page = 0;
                doLoad();
                // The spinner is switched on after the request starts; OnRecive, OnFinish or
                // OnError switch it off.
                refresh.setRefreshing(true);
            }
        }
    };


    public void showProgress(boolean show) {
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
