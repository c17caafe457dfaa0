// Stand-in for MPAndroidChart's Entry (one data point), used by the forecast SDK's CurrentPieView.
package com.github.mikephil.charting.data;

public class Entry {
    /**
     * Only y is kept; MPAndroidChart's Entry also holds x.
     */
    private final float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
