// Stand-in for the xtremelabs image loader's ImageRequest (library not served), used by
// FeedItemAdapter: an image url to show in an image view.
package com.xtremelabs.imageutils;

import android.widget.ImageView;

public class ImageRequest {
    final ImageView imageView;
    final String uri;

    public ImageRequest(ImageView imageView, String uri) {
        this.imageView = imageView;
        this.uri = uri;
    }
}
