// Stand-in for the xtremelabs image loader (library not served), used by TabletCategoriesView,
// FeedItemAdapter and the home feed tiles: hands image loading on to Glide, bound to a fragment.
package com.xtremelabs.imageutils;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import android.graphics.drawable.Drawable;

public class ImageLoader {
    private RequestManager requests;
    private Options defaultOptions = new Options();

    public static class Options {
        public enum ScalingPreference {
            LARGER_THAN_VIEW_OR_FULL_SIZE
        }

        public ScalingPreference scalingPreference = null;
    }

    private ImageLoader(RequestManager requests) {
        this.requests = requests;
    }

    public static ImageLoader buildImageLoaderForSupportFragment(Fragment fragment) {
        return new ImageLoader(Glide.with(fragment));
    }

    public void setDefaultOptions(Options options) {
        defaultOptions = options;
    }

    RequestBuilder<Drawable> request(String url, Options options) {
        RequestBuilder<Drawable> builder = requests.load(url);
        Options o = options != null ? options : defaultOptions;
        if (o.scalingPreference == Options.ScalingPreference.LARGER_THAN_VIEW_OR_FULL_SIZE) {
            builder = builder.apply(RequestOptions.downsampleOf(DownsampleStrategy.CENTER_OUTSIDE));
        }
        return builder;
    }

    void loadImage(ImageView view, String url) {
        if (requests != null) request(url, null).into(view);
    }

    void precacheToMemory(PrecacheRequest request) {
        if (requests != null) request(request.uri, request.options).preload();
    }

    void precacheToDisk(String url) {
        if (requests != null) requests.downloadOnly().load(url).submit();
    }

    public void stopLoadingImage(ImageView view) {
        if (requests != null) requests.clear(view);
    }

    public void destroy() {
        requests = null;
    }
}
