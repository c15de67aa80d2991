/*
 * Lists the comments of one post in a single-column list, using the post id passed in the starting
 * intent. onCreate reads that id, wires the toolbar, list and swipe-to-refresh and makes the first
 * doLoad call. doLoad asks the shared JsonAPI for the post's comments, and its callbacks toggle
 * the progress view and isBusy before refreshGrid shows data.post.comments. Unlike
 * AuthorsActivity, no scroll listener is installed, so loads come only from onCreate and from a
 * pull to refresh, which clears the adapter so the result replaces the list.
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
import bejo.jsonapi.Comment;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResPost;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.List;

import obnotec.m.adapters.RecyAdapterComment;

public class CommentActivity extends AppCompatActivity {

    /**
     * Stays -1 until onCreate reads the id from the intent; doLoad sends this value with the
     * request.
     */
    private int POST_ID = -1;
    /**
     * Set on the first failed request and never cleared here, so at most one error toast appears
     * per activity.
     */
    boolean showedError = false;
    private View progress;
    /**
     * True from OnStrat until OnFinish or OnError; a pull to refresh is ignored while it is set.
     */
    private boolean isBusy;
    /**
     * count_total of the last result; doLoad also requires it to exceed the adapter's count when
     * an adapter exists, but both callers here reach doLoad with the adapter null.
     */
    private int CountAllNews;
    private RecyAdapterComment adapter = null;
    private GridLayoutManager m;
    RecyclerView gridView;
    SwipeRefreshLayout refresh;

    //region Intent Keys
    public class IntentKeys {
        /**
         * Key under which the starting intent carries the post id, read as an int through
         * Config.getIntentInt.
         */
        public static final String id = "id";
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before doLoad runs, since the request is made for this id.
        POST_ID = Config.getIntentInt(this, IntentKeys.id.toString());
        setContentView(R.layout.activity_allnews);
        progress = findViewById(R.id.fab);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();

        ab.setTitle(R.string.comments);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // One column, so the grid layout manager acts as a plain vertical list.
        m = new GridLayoutManager(this, 1);
        gridView.setLayoutManager(m);

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);
        doLoad();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its configured fonts apply here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void doLoad() {

        // By default results come from the network and are written to the cache.
        CacheMode mode = CacheMode.OFFLINE_WRITE;

        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            // Without a network the comments written to the cache before are read, as in
            // AuthorsActivity.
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

                // Requests the comments of POST_ID; the result arrives as a ResPost whose post
                // field holds the comment list.
                JA.GetCommentsPost(
                        POST_ID, mode,
                        new GetterInterface<ResPost>() {

                            @Override
                            public void OnStrat() {
                                showProgress(true);
                                isBusy = true;
                            }

                            @Override
                            public void OnRecive(int Line) {
                                // Stops the pull-to-refresh spinner once data starts arriving; the
                                // progress view stays until OnFinish or OnError.
                                refresh.setRefreshing(false);

                            }

                            @Override
                            public void OnFinish(ResPost data) {
                                showProgress(false);
                                refresh.setRefreshing(false);
                                // Stored before refreshGrid so a later doLoad can compare it with
                                // the adapter's count.
                                CountAllNews = data.count_total;
                                isBusy = false;

                                refreshGrid(data);
                            }

                            @Override
                            public void OnError(String Data, ApiError ER) {
                                refresh.setRefreshing(false);
                                if (!showedError) {
                                    showedError = true;
                                    Config.showToastDefault(CommentActivity.this, ER.ErrorMessage);
                                }
                                showProgress(false);
                                // Clearing isBusy lets a later pull to refresh try the request
                                // again.
                                isBusy = false;
                            }
                        });
            }
    }

    protected void refreshGrid(final ResPost data) {
        if (adapter == null) {
            // The comments are taken from the nested post object of the result, not from the top
            // level.
            List<Comment> comments = data.post.comments;
            adapter = new RecyAdapterComment(this, R.layout.one_comment, comments);
            gridView.setAdapter(adapter);
        } else {
            // Appends to the comments already shown.
            adapter.addAll(data.post.comments);
        }
    }


    public void showProgress(boolean show) {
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
            // doLoad request again and refreshGrid build a new adapter that replaces the list.
            if (!isBusy) {
                if (adapter != null)
                    adapter = null;
                doLoad();
                // Keeps the spinner shown until OnRecive, OnFinish or OnError turns it off.
                refresh.setRefreshing(true);
            }
        }
    };

}
