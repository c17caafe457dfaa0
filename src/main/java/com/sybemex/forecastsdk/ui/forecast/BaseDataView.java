/*
 * Subclasses inflate their own layout into this view in their constructors; the base only sets
 * vertical orientation first, so the inflated children stack top to bottom.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Common base of the forecast page's data sections: a vertical LinearLayout that inflates its
 * own layout.
 */
abstract class BaseDataView extends LinearLayout {

    BaseDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }
}
