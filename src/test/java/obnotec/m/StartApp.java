/*
 * Runs the app by hand instead of testing it. It starts SiteServer on the bundled stub site,
 * points the HTTP proxy at it, builds MainActivity, waits up to about ten seconds for the
 * all-posts tab to show rows, and prints the tabs, the drawer items and each row. The server is
 * stopped in finally whether or not the wait succeeded.
 */
package obnotec.m;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import site.SiteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start here: the stub site of stubs/site on 127.0.0.1, reached as the app's HTTP
 * proxy, and MainActivity hosted by Robolectric. It prints what the home screen shows. Not part of
 * the test run; README gives its command. MainActivity is never destroyed: its onDestroy ends the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port the server actually listens on is read back through server.port() for the proxy
        // setting.
        SiteServer server = new SiteServer("stubs/site/site.json", 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            TabLayout tabs = home.findViewById(R.id.tabs);
            RecyclerView rows = null;
            // Up to 200 passes of 50 ms. It stops early once the all-posts list has rows.
            for (int i = 0; i < 200 && (rows == null || rows.getChildCount() == 0); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                // TestSite.tab returns null until the all-posts fragment exists, so rows stays
                // null until then.
                View first = TestSite.tab(home, -1);
                rows = first == null ? null : (RecyclerView) first.findViewById(R.id.recyclerview);
            }
            System.out.println("Tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("  " + tabs.getTabAt(i).getText());
            }
            System.out.println("Drawer:");
            NavigationView drawer = home.findViewById(R.id.nav_view);
            for (int i = 0; i < drawer.getMenu().size(); i++) {
                System.out.println("  " + drawer.getMenu().getItem(i).getTitle());
            }
            System.out.println("First tab:");
            // If the wait timed out, rows may be null or empty and nothing is printed for this
            // tab.
            for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                System.out.println("  " + text(row, R.id.text1) + " | " + text(row, R.id.text_date) + " | "
                        + text(row, R.id.text_author) + "\n    " + text(row, R.id.text_short_txt));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Assumes the id names a TextView inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
