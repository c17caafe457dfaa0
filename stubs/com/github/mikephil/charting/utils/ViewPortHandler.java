// Stand-in for MPAndroidChart's ViewPortHandler (the chart's drawing area), handed to value
// formatters; used by the forecast SDK's CurrentPieView.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The content rectangle stays empty here, unlike the real chart's drawing area.
 */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
