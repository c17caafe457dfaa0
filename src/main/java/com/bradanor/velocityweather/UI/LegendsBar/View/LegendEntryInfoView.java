/*
 * A plain TextView that setParams fills with an entry's value and paints in the entry's colour.
 */
package com.bradanor.velocityweather.UI.LegendsBar.View;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The value and colour of the legend entry under the finger.
 */
public class LegendEntryInfoView extends TextView {

    public LegendEntryInfoView(Context context) {
        super(context);
    }

    public LegendEntryInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParams(String value, int color) {
        setText(value);
        setBackgroundColor(color);
        // Dark text on light entries, light text on dark ones.
        setTextColor(Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000 ? Color.BLACK : Color.WHITE);
    }
}
