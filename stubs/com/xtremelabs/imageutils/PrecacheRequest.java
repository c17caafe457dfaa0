// Stand-in for the xtremelabs image loader's PrecacheRequest (library not served), used by
// FeedItemAdapter: an image url to load into memory ahead of use.
package com.xtremelabs.imageutils;

public class PrecacheRequest {
    final String uri;
    final ImageLoader.Options options;

    public PrecacheRequest(String uri, ImageLoader.Options options) {
        this.uri = uri;
        this.options = options;
    }
}
