// Stand-in for MPAndroidChart's Legend (shown or hidden), used by the forecast SDK's CurrentPieView.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
