// Stand-in for MPAndroidChart's Description (a chart's caption), used by the forecast SDK's
// CurrentPieView.
package com.github.mikephil.charting.components;

public class Description {
    /**
     * Empty by default, unlike MPAndroidChart's preset caption.
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
