/*
 * A lazily created singleton holds the last offset and a list of listeners; setting the offset
 * stores it and calls every registered listener with it, and a page can read getScrollYOffset to
 * start at the same place.
 */
package com.sybemex.forecastsdk.ui.forecast;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one vertical scroll offset for all forecast pages, so swiping to the next location shows
 * the same section.
 */
final class BSScrollManager {
    private static BSScrollManager instance;

    private float scrollYOffset = 0f;
    private final List<BSScrollListener> listeners = new ArrayList<>();

    static BSScrollManager getInstance() {
        if (instance == null) instance = new BSScrollManager();
        return instance;
    }

    float getScrollYOffset() {
        return scrollYOffset;
    }

    /**
     * Stores the offset and passes it to every listener.
     */
    void setScrollYOffset(float y) {
        scrollYOffset = y;
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (BSScrollListener listener : new ArrayList<>(listeners)) {
            listener.scrollValueChanged(y);
        }
    }

    void addScrollListener(BSScrollListener listener) {
        // Adding the same listener twice has no effect, so each is called once per change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    void removeScrollListener(BSScrollListener listener) {
        listeners.remove(listener);
    }
}
