/*
 * Shows a paged grid of posts for one category, or of all posts when the category id is -1,
 * loading each page through MainActivity.JSON_API. onCreateView inflates the layout once per
 * category and caches the view, then getData asks for page Page+1 unless a request is running or
 * every page is loaded. refreshList appends the result, advances Page and installs a scroll
 * listener that calls getData again at the end of the list. Pull-to-refresh clears the adapter and
 * counters and starts again from page one. isBusy is set when a request starts and cleared when it
 * finishes or fails, so the scroll and refresh triggers do not start a second request meanwhile.
 */
package obnotec.m;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.Res.ResPosts;

import java.util.HashMap;

import obnotec.m.adapters.RecyAdapterPost;

public class RecyListFragment  extends Fragment {

    /**
     * Shared with the scroll listener, which reads the visible and total item counts from it.
     */
    private GridLayoutManager layoutManager;
    /**
     * Kept by each instance and keyed by CATEGORY_ID, so when the pager shows this fragment again
     * it gets the view already inflated and filled instead of loading again.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer,View> listFragments = new HashMap<>() ;

    View rootView;
    /**
     * -1 selects GetPosts (all posts) instead of GetCategoryPosts; onCreateView overwrites it from
     * the arguments.
     */
    public int CATEGORY_ID=-1;
    /**
     * Number of pages already shown; each request asks for Page + 1.
     */
    public int Page=0;
    /**
     * Total page count from the last response (data.pages); 0 until one arrives.
     */
    int CountTotal;

    RecyclerView gridView;
    SwipeRefreshLayout refresh;

    boolean isBusy=false;
    private RecyAdapterPost adapter = null;

    /**
     * The fragment manager needs a public no-argument constructor when it recreates the fragment.
     */
    public RecyListFragment()
    {
    }

    public RecyListFragment(int id)
    {
        CATEGORY_ID=id;
        // Kept in the arguments, which the fragment manager hands to the instance it makes again.
        Bundle args = new Bundle();
        args.putInt("id", id);
        setArguments(args);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        // Requires arguments holding "id", as set by the other constructor; the no-argument
        // constructor alone leaves none.
        CATEGORY_ID = getArguments().getInt("id");
        // A cached view may still be attached to its old container, and a view with a parent
        // cannot be added again, so it is detached before being returned.
        if(listFragments.containsKey(CATEGORY_ID)){
            if(rootView != null) {
                ViewGroup parent = (ViewGroup) (rootView.getParent());
                if(parent != null) {
                    parent.removeView(rootView);
                }
            }
            view=listFragments.get((CATEGORY_ID));
        }
        else
        {
            rootView = inflater.inflate(R.layout.fragment_cheese_recy, container, false);
            refresh=rootView.findViewById(R.id.refresh);
            refresh.setOnRefreshListener(updateByRefresh);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                rootView.setNestedScrollingEnabled(true);
            }
            gridView = rootView.findViewById(R.id.recyclerview);
            // The column count comes from a resource, so it can differ by screen configuration.
            layoutManager = new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.columns));
            gridView.setLayoutManager(layoutManager);
            // The first request is sent before the view is cached; its result fills this same view
            // later through gridView.
            getData();

            listFragments.put(CATEGORY_ID,rootView);
            view=rootView;
        }

        return view;
    }

    private void getData()
    {
        if(!isBusy)
        {
            // With 3 pages in total, after three loads Page is 3 and 3 > 3 is false, so nothing
            // more is requested; a null adapter always passes, which is how the first page and a
            // refresh start.
            if(adapter == null || CountTotal>Page )
            {
                CacheMode mode=CacheMode.OFFLINE_WRITE;
                // The cache mode follows connectivity: OFFLINE_WRITE when connected, OFFLINE_READ
                // when not.
                if(!Config.isNetworkConnected(getContext()))
                {
                    mode=CacheMode.OFFLINE_READ;
                }
                if(CATEGORY_ID != -1)
                {
                    MainActivity.JSON_API.GetCategoryPosts(Page + 1, CATEGORY_ID,mode, new GetterInterface<ResPosts>() {
                        @Override
                        public void OnStrat() {
                            isBusy=true;
                            MainActivity.showProgress(true);
                        }

                        @Override
                        public void OnRecive(int Line) {
                            // The swipe spinner stops as soon as data comes in, while the progress
                            // indicator waits for OnFinish.
                            refresh.setRefreshing(false);
                        }

                        @Override
                        public void OnFinish(ResPosts data) {

                            // refreshList advances Page, so Page and CountTotal are both current
                            // before the next scroll can call getData.
                            refreshList(data);
                            CountTotal=data.pages;
                            isBusy=false;
                            MainActivity.showProgress(false);
                            refresh.setRefreshing(false);

                        }

                        @Override
                        public void OnError(String Data, ApiError err) {
                            // Page and CountTotal stay as they were, so the next scroll or refresh
                            // asks for the same page again.
                            isBusy=false;
                            MainActivity.showProgress(false);
                            refresh.setRefreshing(false);
                        }
                    });
                }
                else
                {
                    // Same callbacks as the category request, for the list of all posts.
                    MainActivity.JSON_API.GetPosts(Page + 1,mode, new GetterInterface<ResPosts>() {
                        @Override
                        public void OnStrat() {
                            isBusy=true;
                            MainActivity.showProgress(true);
                        }

                        @Override
                        public void OnRecive(int Line) {
                            refresh.setRefreshing(false);
                        }

                        @Override
                        public void OnFinish(ResPosts data) {

                            refreshList(data);
                            CountTotal=data.pages;
                            isBusy=false;
                            MainActivity.showProgress(false);
                            refresh.setRefreshing(false);

                        }

                        @Override
                        public void OnError(String Data, ApiError err) {
                            isBusy=false;
                            MainActivity.showProgress(false);
                            refresh.setRefreshing(false);
                        }
                    });
                }
            }
        }
    }
    protected void refreshList(final ResPosts res)
    {
        Page++;
        // A null adapter means a fresh list, either the first page or after a refresh, so the new
        // adapter replaces any old rows instead of appending to them.
        if (adapter == null) {
            adapter = new RecyAdapterPost(getContext(), R.layout.one_news_large,res.posts);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll( res.posts);
        }
        // Loads the next page once the last item is on screen: 6 visible children from position 14
        // of 20 items gives 20 >= 20. One listener for the list, however many pages are loaded.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end and trigger loading.
                if (dy > 0) //check for scroll down
                {
                    try
                    {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            getData();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }
    /**
     * Ignored while a request is running, so a refresh never overlaps a page load.
     */
    private SwipeRefreshLayout.OnRefreshListener updateByRefresh =  new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(!isBusy) {
                // With the adapter null, getData skips the page count check and refreshList builds
                // a new adapter from page one.
                adapter =null;
                CountTotal=0;
                Page=0;
                getData();
                refresh.setRefreshing(true);
            }
        }
    };
}
