/*
 * Shows a single post or page. The type and id come from intent extras or from a view link; the
 * item is fetched through the shared JsonAPI client, and only then is the layout inflated and the
 * content rendered in a video-capable WebView. A progress dialog covers the wait, cancelling it
 * closes the screen, and a failed fetch offers a retry snackbar that calls initOnline again. The
 * loaded Post in data backs the share, refresh, author and browser actions, and the request in
 * async is cancelled on destroy.
 */
package obnotec.m;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Getter.GetterAsync;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Post;
import bejo.jsonapi.Res.ResPost;

import com.bumptech.glide.Glide;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import obnotec.m.webview.VideoEnabledWebChromeClient;
import obnotec.m.webview.VideoEnabledWebView;

public class OnePageActivity extends AppCompatActivity {
    Post data;

    /**
     * Extra names read in onCreate for the item type and numeric id.
     */
    public class IntentKeys{
        public static final String TYPE = "type";
        public static final String ID = "id";
    }

    /**
     * Shown from onCreate until init or an error dismisses it; refresh shows it again.
     */
    private ProgressDialog progress = null;
    /**
     * initOnline treats "post" as a post and every other value as a page.
     */
    private String PostType="page";
    private int NewsID =-1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PostType = Config.getIntentString(OnePageActivity.this,IntentKeys.TYPE);
        NewsID = Config.getIntentInt(OnePageActivity.this,IntentKeys.ID);

        // Nothing else is on screen before init, so cancelling the wait dialog finishes the
        // screen.
        progress = Config.showProgressDialog(this, true);
        progress.setCanceledOnTouchOutside(false);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              finish();
            }
        });

        try {
            Intent intent = getIntent();
            String action = intent.getAction();

            if (Intent.ACTION_VIEW.equals(action)) {
                // Opened from a deep link: read the post type and id from the URI
                String query = intent.getDataString();
                // A link such as <package>://post?id=42, the form the share action builds, gives
                // PostType "post" and NewsID 42; any host without "page" counts as a post.
                if (query != null && query.length() >= 5) {
                        Uri uri = Uri.parse(query);
                        PostType = uri.getHost().contains("page") ? "page" : "post";
                        NewsID = Integer.parseInt(uri.getQueryParameter("id"));
                    }
            }
        } catch (Exception e) {
            // A missing host or id, or a non-numeric id, lands here, and the screen closes without
            // fetching.
            Log.e("ERORRR", e.getMessage());
            finish();
            return;
        }
        initOnline();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Handle of the latest fetch; each initOnline call replaces it.
     */
    GetterAsync async = null;
    /**
     * Reuses MainActivity's client, or builds one when MainActivity hasn't set it in this process.
     * Both branches use CacheMode.ALWAYS and send success to init; failure dismisses the dialog
     * and calls fin.
     */
    private void initOnline() {

        JsonAPI JA;
        if (MainActivity.JSON_API == null)
            JA = MainActivity.init_online(this);
        else JA = MainActivity.JSON_API;

        if (PostType.equals("post"))
            async = JA.GetPost(NewsID, CacheMode.ALWAYS, new GetterInterface<ResPost>() {
                @Override
                public void OnStrat() {
                }

                @Override
                public void OnRecive(int Line) {

                }

                @Override
                public void OnFinish(ResPost d) {
                    OnePageActivity.this.init(d.post);
                }

                @Override
                public void OnError(String Data, ApiError err) {
                    progress.dismiss();
                    fin(err);
                }
            });
        else
            async = JA.GetPage(NewsID, CacheMode.ALWAYS, new GetterInterface<ResPost>() {
                @Override
                public void OnStrat() {
                }

                @Override
                public void OnRecive(int Line) {

                }

                @Override
                public void OnFinish(ResPost d) {
                    OnePageActivity.this.init(d.post);
                }

                @Override
                public void OnError(String Data, ApiError err) {
                    progress.dismiss();
                    fin(err);
                }
            });
    }

    /**
     * The message depends only on connectivity: connect_network when offline, the general load
     * error otherwise. The retry reruns initOnline with the same type and id.
     */
    protected void fin(ApiError err) {
        int id = R.string.error_load_data;
        if (!Config.isNetworkConnected(this)) {
            id = R.string.connect_network;
        }
        Config.showSnackbarDefault(this, findViewById(android.R.id.content),
                getResources().getString(id), getResources().getString(R.string.tryy),
                Snackbar.LENGTH_INDEFINITE,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initOnline();
                    }
                }, null);

    }


    VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;
    /**
     * Runs once per successful fetch: it stores data and inflates the layout only now, not in
     * onCreate, then fills the title, date, author, comments, HTML body and backdrop. A refresh
     * calls it again, which inflates a new layout and replaces webView and webChromeClient.
     */
    private void init(Post d) {

        data = d;


        setContentView(R.layout.activity_one_post);

        progress.dismiss();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = ((TextView) findViewById(R.id.news_title));
        TextView date = ((TextView) findViewById(R.id.news_date));
        TextView author = ((TextView) findViewById(R.id.news_author));
        FloatingActionButton btn_comment = (FloatingActionButton) findViewById(R.id.btn_comments);
        TextView txt_comment = (TextView) findViewById(R.id.txt_comment);
        webView = (VideoEnabledWebView) findViewById(R.id.news_webview);

        webView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript, DOM storage and plugins are on for embedded players; file URLs can't reach
        // other origins, and cached content is preferred over the network.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// Mixed content mode exists only from Lollipop on; there, HTTP resources inside HTTPS
		// content may load.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        final View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        final ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        final View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
            }
            // When the WebView is at about:blank, back steps through web history or finishes the
            // screen; either way super's result goes back to the activity's onBackPressed.
            @Override
            public boolean onBackPressed() {
                if (webView.getUrl().toLowerCase().equals("about:blank")) // No video is playing, hand over to super
                {
                    if(webView.canGoBack())
                        webView.goBack();
                    else
                        finish();
                }
                 return super.onBackPressed();
            }
        };

        // Entering fullscreen video hides the status bar, keeps the screen on and dims the system
        // bars on API 14 and up; leaving clears each of these again.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {



            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        webView.setWebChromeClient(webChromeClient);



        title.setText(data.title);
        date.setText(data.date);
        author.setText(JA_Config.getAuthorName(d.author));
        String html = data.content;
        // With no comments both comment views are hidden; otherwise the count fills the
        // comment_count format and the button opens CommentActivity for this item's id.
        if (data.comment_count<=0) {
            txt_comment.setVisibility(View.GONE);
            btn_comment.setVisibility(View.GONE);
        }else{
            txt_comment.setText(String.format(getString(R.string.comment_count), data.comment_count));
            btn_comment.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OnePageActivity.this, CommentActivity.class);
                    intent.putExtra("id",data.id);
                    startActivity(intent);
                }
            });
        }
        // Wraps the body in a page with the bundled asset font, justified right-to-left text, a
        // transparent background and the card_title colour. max-width 100% makes wide images and
        // embeds fit the screen.
        html = "<!DOCTYPE HTML><html><head><meta charset=\"utf-8\"/><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/font/1.ttf\")}"
                + "body {font-family: MyFont;font-size: medium;text-align: justify;min-height:300px;background-color:#00000000;"
                + "color:" + Config.getColorHex(OnePageActivity.this, R.color.card_title)
                + "}*{max-width:100%}</style></head><body dir='rtl' style='margin:0px;padding:0px;'>"
                + html + "</body></html>";

		webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");

        final ImageView imageView = (ImageView) findViewById(R.id.backdrop);

        // With a large thumbnail the backdrop shows it centre-cropped through Glide; the other
        // branch collapses the app bar.
        String url = JA_Config.getThumbLarg(data);
        if (url != "") {
            Glide.with(OnePageActivity.this).load(url).centerCrop().into(imageView);
        } else {
            ((AppBarLayout) findViewById(R.id.appbar)).setExpanded(false);
        }
    }






    /**
     * Every action except home needs data, so before init they do nothing but are still reported
     * as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.post_share_text:
                // Shares the title, the excerpt cut by getShortString at 300 with " ...", the web
                // URL and a <package>://type?id=id link that onCreate can parse back.
                if (data != null)
                    Config.shareTxt(OnePageActivity.this,
                            data.title + "\n\n"
                                    + Config.getShortString(data.excerpt,300," ...") + "\n\n"
                                    + data.url + "\n\n"
                                    + Config.getPackageName(OnePageActivity.this) + "://" + data.type + "?id=" + data.id
                    );
                return true;
            case R.id.post_update:
                // Clears the WebView cache and the client's cached copy, matching post or page by
                // substring of the type, then shows the dialog and fetches again; init rebuilds
                // the layout.
                if (data != null) {
                    webView.clearCache(true);
                    JsonAPI api;
                    if (MainActivity.JSON_API == null)
                        api = MainActivity.init_online(this);
                    else api = MainActivity.JSON_API;

                    if(data.type.contains("post"))
                        api.ClearCashPost(data.id);
                    if(data.type.contains("page"))
                        api.ClearCashPage(data.id);
                    progress.show();
                    initOnline();
                }
                return true;
            case R.id.post_get_author:
                // Opens the index screen filtered to this item's author, passing the author id as
                // a string.
                if (data != null) {
                    Intent intent = new Intent(OnePageActivity.this, IndexActivity.class);
                    intent.putExtra("value", data.author.id + "");
                    intent.putExtra("type", IndexActivity.TypeIndexs.authors_index);
                    startActivity(intent);
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.one_post, menu);
        return true;
    }

    /**
     * Before init there is no WebView, so back leaves as usual. Otherwise the chrome client gets
     * the first chance; if it doesn't take the press, web history goes back one step, and only
     * with no history left does the screen close.
     */
    @Override
    public void onBackPressed() {
        if (webView != null)
        {
            if (!webChromeClient.onBackPressed())
            {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
                else
                {
                    super.onBackPressed();
                }
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Frees the WebView and cancels the fetch if it is still pending; errors from destroy are
     * ignored so teardown always reaches super.
     */
    @Override
    protected void onDestroy() {
        if (webView != null)
        {
            try {
                webView.destroy();
                webView = null;
            } catch (Exception e){}
        }
        if (async != null)if (!async.isCancelled()) {
            async.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Click handler from the inflated layout; that layout exists only after init has set data, so
     * data is set here.
     */
    public void open_browser(View view) {
        Config.OpenURL(OnePageActivity.this, data.url);

    }

}
