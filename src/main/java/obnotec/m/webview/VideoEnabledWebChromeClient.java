/*
 * Swaps the page's layout for the full-screen view the WebView hands over, holding that view and
 * its callback until the video is hidden. videoView being non-null marks the full-screen state;
 * onHideCustomView and onBackPressed both check it, so the activity's back key and the WebView's
 * own hide share one teardown.
 */
package obnotec.m.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen video in videoLayout in the place of nonVideoLayout, with loadingView
 * while the video loads, and tells the ToggledFullscreenCallback when it enters or leaves.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Called with true after the video views are switched in and with false after they are
     * removed.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    /**
     * Non-null only while a video is shown; onHideCustomView returns early when it is null, so a
     * second hide does nothing.
     */
    private View videoView;
    /**
     * Kept so onHideCustomView can tell the WebView that the video was dismissed.
     */
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE rather than GONE keeps the page's views laid out, so they reappear with the
        // same size and position.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        // The listener is optional and hears of the change only after the views have been
        // switched.
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) return;
        // The steps of onShowCustomView in reverse: hide and empty videoLayout, then show the page
        // again.
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // onCustomViewHidden tells the WebView its custom view is gone.
        if (videoViewCallback != null) videoViewCallback.onCustomViewHidden();
        // Clearing both fields ends the full-screen state, so onBackPressed returns false from
        // here on.
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Without a loadingView the platform's default progress view is used.
        if (loadingView == null) return super.getVideoLoadingProgressView();
        // Made visible on each request; nothing in this class hides it again.
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }

    /**
     * Leaves the video and returns true when one is shown, else returns false.
     */
    public boolean onBackPressed() {
        if (videoView == null) return false;
        // Uses the same teardown as the WebView's own hide, including the fullscreen(false)
        // notice.
        onHideCustomView();
        return true;
    }
}
