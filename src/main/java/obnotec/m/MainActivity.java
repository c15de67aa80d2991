/*
 * Shows the main screen: one tab listing all items plus one tab per category fetched from the JSON
 * API, mirrored as items in the side drawer. onCreate builds the shared static client with
 * init_online, then startOnline requests the categories. On success setupViewPager fills both the
 * pager and drawer group 100; on failure a retry snackbar calls startOnline again. The static
 * JSON_API, AllCategories, showedSplash and progress outlive one instance, and other screens reuse
 * JSON_API. Back goes through finish, which asks for a second confirmation before the screen
 * closes.
 */
package obnotec.m;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Category;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResCategorys;

import co.ronash.pushe.Pushe;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.List;

import obnotec.m.adapters.CategoryAdapter;

public class MainActivity extends AppCompatActivity {

    AppBarLayout appBar;
    /**
     * Shared with other screens, which build it through init_online when it is still null; each
     * init_online call replaces it.
     */
    static JsonAPI JSON_API = null;
    /**
     * Set by a successful category fetch and read by setupViewPager, which runs only after it is
     * set.
     */
    static List<Category> AllCategories = null;
    /**
     * Static, so the splash runs once per process even when the activity is recreated; both exit
     * paths clear it again.
     */
    public static boolean showedSplash = false;
    ViewPager viewPager;
    /**
     * Static so the static showProgress can reach it; it points at the view found by the latest
     * onCreate.
     */
    public static View progress;
    /**
     * Last offline toast, kept so repeated fetch errors cancel it instead of stacking new ones.
     */
    Toast t = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //pushe
        if(Extensions.getAllowPushe())
            Pushe.initialize(this, true);
        if (!showedSplash) {
            showedSplash = true;
            Config.Splash(this);
        }


        setContentView(R.layout.activity_main);

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        // Found before the fetch starts, because the fetch callbacks toggle it through
        // showProgress.
        progress = findViewById(R.id.fab);

        // connected to network ?
        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(MainActivity.this, appBar,
                    getString(R.string.connect_network));
        }

        // JSON_API must exist before startOnline uses it, and this rebuilds it on every onCreate.
        init_online(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        // The up arrow stays hidden; the showMenu button opens the drawer from the end edge
        // instead.
        ab.setDisplayHomeAsUpEnabled(false);
        showMenuBtn = (ImageButton) findViewById(R.id.showMenu);
        showMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(GravityCompat.END);
            }
        });

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }
        // Runs last because its callbacks fill viewPager and the drawer menu, both looked up just
        // above.
        startOnline();
    }

    /**
     * Wraps the base context with Calligraphy so views inflated here get its configured fonts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    NavigationView navigationView;

    /**
     * Takes the clicked View, the signature an android:onClick layout handler needs, and opens the
     * search screen.
     */
    public void search(View view) {
        Intent intent;

        intent = new Intent(MainActivity.this, SearchActivity.class);
        startActivity(intent);

    }

    /**
     * Fetches the categories with OFFLINE_WRITE when a network is connected and OFFLINE_READ
     * otherwise. The progress view is shown on start and hidden on both finish and error; a
     * success replaces AllCategories and rebuilds the pager and drawer.
     */
    public void startOnline() {
        JSON_API.GetCategorys(Config.isNetworkConnected(this)?
                CacheMode.OFFLINE_WRITE: CacheMode.OFFLINE_READ, new GetterInterface<ResCategorys>() {

            @Override
            public void OnStrat() {
                showProgress(true);
            }

            @Override
            public void OnRecive(int Line) {

            }

            @Override
            public void OnFinish(ResCategorys data) {
                AllCategories = data.categories;
                showProgress(false);
                setupViewPager();
            }

            @Override
            public void OnError(String Data, ApiError err) {
                // A new offline toast is made only when no earlier one is still visible, so
                // repeated failures don't stack toasts.
                if (t == null || t.getView() == null || t.getView().getWindowVisibility() != View.VISIBLE)
                    if (!Config.isNetworkConnected(MainActivity.this)) {
                        if (t != null) {
                            t.cancel();
                        }
                        t = Config.showToastDefault(MainActivity.this,
                                getString(R.string.connect_network));
                    }
                showProgress(false);
                // The error snackbar stays until acted on, and its retry action runs the whole
                // fetch again.
                Config.showSnackbarDefault(MainActivity.this, viewPager,
                        getString(R.string.error_) + " " + err.ErrorMessage, getString(R.string.tryy),
                        Snackbar.LENGTH_INDEFINITE,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startOnline();
                            }
                        }, null);
            }
        });
    }


    /**
     * Builds a client from the Extensions URL, page count, date format and API key, caching in the
     * app's cache directory, then stores and returns it. Static so screens started without this
     * one can build it themselves.
     */
    public static JsonAPI init_online(Context context) {
        JSON_API=new JsonAPI(Extensions.getURL(), context.getCacheDir().getPath());
        JSON_API.PageCount=Extensions.getPAGE_COUNT();
        JSON_API.DateFormat=Extensions.getDATE_FORMAT();
        JSON_API.API_KEY=Extensions.getAPI_KEY();
        JsonAPI.ErrorLoadData = context.getString(R.string.error_load_data);

        return JSON_API;
    }


    private DrawerLayout mDrawerLayout;

    private ImageButton showMenuBtn;

    /**
     * Every menu item, home or not, opens the drawer from the end edge and is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.END);
                break;
            default:
                mDrawerLayout.openDrawer(GravityCompat.END);
                break;
        }

        return true;
    }

    /**
     * Tab 0 is the all-apps list (RecyListFragment with -1) and tab i is the i-th category, titled
     * with its post count, e.g. "News (12)". Drawer item order is kept one above the tab index so
     * the drawer listener can map order - 1 to a page.
     */
    private void setupViewPager() {


        viewPager.setAlwaysDrawnWithCacheEnabled(true);

        CategoryAdapter adapter = new CategoryAdapter(getSupportFragmentManager());

        RecyListFragment f = new RecyListFragment(-1);
        adapter.addFragment(f, getString(R.string.all_apps));

        Menu m = navigationView.getMenu();
        // Removing group 100 first keeps a retried fetch from adding the category items twice.
        m.removeGroup(100);

        Menu topChannelMenu = m;
        // Disabled header at order 0, so it can't be selected and never maps to a page.
        MenuItem mi = topChannelMenu.add(100, 1000, 0, getString(R.string.category));
        mi.setEnabled(false);


        {
            // Order 1 maps to page 0, the all-apps list.
            MenuItem sm_ = topChannelMenu.add(100, 1000, 1, getString(R.string.all_apps));
            sm_.setIcon(R.drawable.abc_btn_check_to_on_mtrl_015);
            sm_.setCheckable(false);
        }


        int i = 0;
        for (Category cat : AllCategories) {
            i++;
            f = new RecyListFragment(cat.id);
            adapter.addFragment(f, cat.title + " (" + cat.post_count + ")");

            // Category i gets order i + 1; the third category has order 4, which the drawer
            // listener turns into page 3.
            MenuItem sm = topChannelMenu.add(100, i + 1000, i + 1, cat.title);
            sm.setCheckable(false);
            sm.setIcon(R.drawable.abc_btn_check_to_on_mtrl_015);

        }

        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fixed items open the authors, dates or pages-index screens; items of group 100 or above
     * switch the pager to order - 1. The drawer closes after every selection.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        if (menuItem.getItemId() == R.id.nav_auther) {
                            Intent x = new Intent(MainActivity.this, AuthorsActivity.class);
                            startActivity(x);
                        } else if (menuItem.getItemId() == R.id.nav_dates) {
                            Intent x = new Intent(MainActivity.this, DatesActivity.class);
                            startActivity(x);
                        } else if (menuItem.getItemId() == R.id.nav_news) {
                            Intent x = new Intent(MainActivity.this, IndexActivity.class);
                            x.putExtra("value", "0");
                            x.putExtra("type", IndexActivity.TypeIndexs.pages_index);
                            startActivity(x);
                        }
                        if (menuItem.getGroupId() >= 100) {
                            // Any exception from switching the page is only logged, so the drawer
                            // still closes.
                            try {
                                int x = menuItem.getOrder() - 1;
                                viewPager.setCurrentItem(x, true);
                            } catch (Exception e) {
                                Log.i("Errorrrrr", e.toString());
                            }
                        }

                        mDrawerLayout.closeDrawers();

                        return true;
                    }
                });
    }

    /**
     * True while the exit snackbar is pending; a finish call in that window really closes the
     * screen.
     */
    boolean ExitTwo = false;

    @Override
    protected void onStart() {
        // Reset on every start, so coming back to the screen always asks for confirmation again.
        ExitTwo = false;
        super.onStart();
    }


    // Back asks finish() for the exit snackbar below; the host's own back handling (and Android 12
    // and later for a task's root) would end or hide the screen without calling it.
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The first call shows a short snackbar and sets ExitTwo; its action, or a second call before
     * it disappears, runs the real finish. Dismissal clears ExitTwo, so a later back asks again.
     */
    @Override
    public void finish() {
        if (!ExitTwo) {
            ExitTwo = true;
            Config.showSnackbarDefault(this, viewPager, getString(R.string.exit), getString(R.string.exit_label),
                    Snackbar.LENGTH_SHORT, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showedSplash=false;
                            MainActivity.super.finish();
                        }
                    }, new Snackbar.Callback() {

                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            ExitTwo = false;
                            super.onDismissed(snackbar, event);
                        }
                    });
        } else {
            showedSplash=false;
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The process ends only when the screen is closed, not when it is made again (rotation).
        if (isFinishing())
            System.exit(0);
        super.onDestroy();
    }


    /**
     * Static so fetch callbacks can toggle the shared view; an onCreate must already have set
     * progress.
     */
    public static void showProgress(boolean show) {
        if (!show) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        switch (requestCode) {

            case 112:
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                break;
            default:
                break;
        }
    }

}
