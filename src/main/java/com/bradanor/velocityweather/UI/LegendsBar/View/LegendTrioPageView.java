/*
 * Shows three legend palettes as left-to-right colour gradients in rainView, snowView and
 * mixedView, with an optional row of page dots. showLegend paints the first three palettes into
 * those views and concatenates the items of every palette into one list. getLegendEntry divides
 * the whole view width evenly over that combined list rather than per palette view.
 * showPageControl records the page that getPage reports.
 */
package com.bradanor.velocityweather.UI.LegendsBar.View;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class LegendTrioPageView extends LegendPageView
{
    private int page;
    /**
     * These views receive palettes 0, 1 and 2, in that order.
     */
    View rainView, snowView, mixedView;
    LinearLayout pageControl;
    private List<Legend.LegendEntry> entries = new ArrayList<>();

    public LegendTrioPageView(Context context)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.layout_legend_trio_page, this, true);

        rainView = findViewById(R.id.view_rain_legend_trio_page);
        snowView = findViewById(R.id.view_snow_legend_trio_page);
        mixedView = findViewById(R.id.view_mixed_legend_trio_page);
        pageControl = findViewById(R.id.pagecontrol_legendpage);
    }

    public void showLegend(@NonNull Legend legend)
    {
        Preconditions.checkNotNull(legend, "legend cannot be null");

        if (CollectionUtils.isEmpty(legend.palettes))
        {
            return;
        }

        // Entries are rebuilt from every palette in list order, so the hit mapping covers palette
        // 0's items first, then palette 1's, and so on.
        entries.clear();
        for (Legend.LegendPalette legendPalette : legend.palettes)
        {
            entries.addAll(legendPalette.items);
        }

        // At least three palettes are needed: with fewer, get throws IndexOutOfBoundsException
        // after the entries have already been replaced. Any palettes past the third add entries
        // but get no gradient view.
        Legend.LegendPalette legendPalette = legend.palettes.get(0);
        applyPalette(rainView, legendPalette);

        Legend.LegendPalette legendPalette2 = legend.palettes.get(1);
        applyPalette(snowView, legendPalette2);

        Legend.LegendPalette legendPalette3 = legend.palettes.get(2);
        applyPalette(mixedView, legendPalette3);
    }

    public void showPageControl(int page, int numberOfPages)
    {
        this.page = page;

        // At density 2.0 each dot is 12 px square with a 6 px right margin, and one LayoutParams
        // object is shared by all dots.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        int px = (int) (6 * scale);

        LinearLayout.LayoutParams paramsOff = new LinearLayout.LayoutParams(px, px);
        paramsOff.setMargins(0, 0, px / 2, 0);
        paramsOff.gravity = Gravity.CENTER_VERTICAL;

        // A single page shows no dots; otherwise only the dot at index page gets the on drawable.
        if (numberOfPages > 1)
        {
            for (int i = 0; i < numberOfPages; i++)
            {
                if (i != this.page)
                {
                    View dot = new View(getContext());
                    dot.setLayoutParams(paramsOff);
                    dot.setBackgroundResource(R.drawable.wm_legend_pagecontrol_off);

                    pageControl.addView(dot);

                } else
                {
                    View dot = new View(getContext());
                    dot.setLayoutParams(paramsOff);
                    dot.setBackgroundResource(R.drawable.wm_legend_pagecontrol_on);

                    pageControl.addView(dot);
                }
            }
        }
    }

    private static void applyPalette(View view, Legend.LegendPalette legendPalette)
    {
        // Spreads the palette's colours evenly from the left edge to the right edge of the view,
        // replacing its background.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, legendPalette.getColors());
        view.setBackground(gradient);
    }

    @Nullable
    @Override
    public Legend.LegendEntry getLegendEntry(int xPosition)
    {
        // Slots span the combined entries of all palettes. A 600 px view with 5, 5 and 2 entries
        // gives 12 slots of 50 px, so x = 520 maps to index 10, the first item of the third
        // palette. No entries or a zero width returns null.
        float width = (float) this.getWidth() / this.entries.size();
        if (width <= 0)
        {
            return null;
        }

        int index = (int) (xPosition / width);

        if (index >= this.entries.size() || index < 0)
        {
            return null;
        }

        return this.entries.get(index);
    }

    @Override
    public int getPage()
    {
        return page;
    }

}
