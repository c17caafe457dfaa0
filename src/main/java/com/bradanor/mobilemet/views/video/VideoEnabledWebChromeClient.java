/*
 * Swaps a page's full-screen video into a separate container and back. onShowCustomView stores the
 * video view and its callback, hides the normal content and shows the video container.
 * onHideCustomView reverses these steps, reports the dismissal through the stored callback, clears
 * both references and notifies the listener. isVideoFullscreen is the flag both methods share.
 */
package com.bradanor.mobilemet.views.video;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen video view in videoLayout in place of nonVideoLayout, and tells the
 * ToggledFullscreenCallback when full screen starts and ends.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    private final VideoEnabledWebView webView;
    /**
     * Guards onHideCustomView, so a hide without a prior show does nothing.
     */
    private boolean isVideoFullscreen = false;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE rather than GONE keeps the normal content's layout measured while the video
        // shows.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        // The video view is stretched to fill the container whatever its own size.
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        // Reports to the WebView that the custom view was dismissed.
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }
        // Clearing the references means the video view is not held after leaving full screen.
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Falls back to the platform's default progress view when none was given.
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }
}
