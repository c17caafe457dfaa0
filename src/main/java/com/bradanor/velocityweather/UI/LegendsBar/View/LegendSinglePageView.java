/*
 * Shows one legend palette as a left-to-right colour gradient beneath a title, with an optional
 * row of page dots below. showLegend sets the title and gradient and keeps a private copy of the
 * first palette's entries. getLegendEntry later splits the view's width into equal slots over
 * those entries, so it returns null until showLegend has run and the view has been laid out.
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
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class LegendSinglePageView extends LegendPageView
{
    private int page;
    private TextView titleView;
    private LinearLayout pageControl;
    /**
     * Holds the first palette's items and is replaced on each showLegend that finds palettes; its
     * order decides which slot of the width each entry occupies.
     */
    private List<Legend.LegendEntry> entries = new ArrayList<>();
    private View paletteView;

    public LegendSinglePageView(Context context)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing true attaches the inflated children to this view, which the findViewById calls
        // below rely on.
        inflater.inflate(R.layout.layout_legend_page, this, true);

        paletteView = findViewById(R.id.view_palette_legendpage);
        titleView = findViewById(R.id.textview_title_legenpage);
        pageControl = findViewById(R.id.pagecontrol_legendpage);

    }

    public void showLegend(String title, @NonNull Legend legend)
    {
        Preconditions.checkNotNull(legend, "legend cannot be null");

        // With no palettes it returns before touching anything, so the previous title, gradient
        // and entries stay shown.
        if (CollectionUtils.isEmpty(legend.palettes))
        {
            return;
        }

        List<Legend.LegendEntry> entries = legend.palettes.get(0).items;

        // Clearing and then adding copies the items into this view's own list, so later additions
        // or removals in the legend's list don't change the hit mapping.
        this.entries.clear();
        this.entries.addAll(entries);

        titleView.setText(title);

        Legend.LegendPalette legendPalette = legend.palettes.get(0);

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, legendPalette.getColors());
        paletteView.setBackground(gradient);
    }

    public void showPageControl(int page, int numberOfPages)
    {
        this.page = page;

        // Dot size comes from the system display density: at density 2.0 each dot is 12 px square
        // with a 6 px right margin.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        int px = (int) (6 * scale);

        // One LayoutParams object is shared by every dot.
        LinearLayout.LayoutParams paramsOff = new LinearLayout.LayoutParams(px, px);
        paramsOff.setMargins(0, 0, px / 2, 0);
        paramsOff.gravity = Gravity.CENTER_VERTICAL;

        // A single page shows no dots; otherwise the dot at index page gets the on drawable and
        // every other dot the off drawable.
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

    @Nullable
    @Override
    public Legend.LegendEntry getLegendEntry(int xPosition)
    {
        // Each entry owns an equal slice of the width: 300 px over 10 entries gives 30 px slices,
        // so x = 95 maps to index 3. With no entries the float division gives infinity or NaN, the
        // cast yields index 0, and the bounds check returns null. A zero width returns null at
        // once.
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
