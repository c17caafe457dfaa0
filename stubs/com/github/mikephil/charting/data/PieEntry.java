// Stand-in for MPAndroidChart's PieEntry (one slice value), used by the forecast SDK's CurrentPieView.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value) {
        super(value);
    }
}
