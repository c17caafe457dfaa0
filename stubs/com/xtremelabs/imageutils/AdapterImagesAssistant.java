// Stand-in for the xtremelabs image loader's AdapterImagesAssistant (library not served), used by
// FeedItemAdapter: loads a row's image and, as rows are visited, precaches the images of the next
// rows (the nearer ones into memory, the farther ones to disk) through the ImageLoader.
package com.xtremelabs.imageutils;

import java.util.List;

public class AdapterImagesAssistant {
    private static final int MEMORY_AHEAD = 2;
    private static final int DISK_AHEAD = 4;

    public interface PrecacheInformationProvider {
        List<String> getRequestsForDiskPrecache(int position);

        List<PrecacheRequest> getRequestsForMemoryPrecache(int position);
    }

    private final ImageLoader imageLoader;
    private final PrecacheInformationProvider provider;
    private int lastVisited = -1;

    public AdapterImagesAssistant(ImageLoader imageLoader, PrecacheInformationProvider provider) {
        this.imageLoader = imageLoader;
        this.provider = provider;
    }

    public void loadImage(ImageRequest request, int position) {
        imageLoader.loadImage(request.imageView, request.uri);
    }

    public void onPositionVisited(int position) {
        int step = position >= lastVisited ? 1 : -1;
        lastVisited = position;
        for (int i = 1; i <= MEMORY_AHEAD + DISK_AHEAD; i++) {
            int p = position + i * step;
            if (p < 0) break;
            if (i <= MEMORY_AHEAD) {
                for (PrecacheRequest r : provider.getRequestsForMemoryPrecache(p)) imageLoader.precacheToMemory(r);
            } else {
                for (String url : provider.getRequestsForDiskPrecache(p)) imageLoader.precacheToDisk(url);
            }
        }
    }
}
