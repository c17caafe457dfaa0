/*
 * Abstract base for a legend page that reports its page index and maps a horizontal position
 * within the page to the legend entry drawn there, or null.
 */
package com.bradanor.velocityweather.UI.LegendsBar.View;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

public abstract class LegendPageView extends LinearLayout
{
    public LegendPageView(Context context)
    {
        super(context);
    }

    abstract public int getPage();

    @Nullable abstract public Legend.LegendEntry getLegendEntry(int xPosition);
}
