/*
 * Pager adapter that turns the current list of legend items into one page view per item, choosing
 * a trio layout or a single layout for each. The owning view replaces the data through setLegends
 * or clearLegends and then calls notifyDataSetChanged. Because every existing page reports
 * POSITION_NONE, the pager discards and rebuilds all pages each time.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.velocityweather.UI.LegendsBar.View.LegendSinglePageView;
import com.bradanor.velocityweather.UI.LegendsBar.View.LegendTrioPageView;
import com.bradanor.velocityweather.Utilities.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LegendsPagerAdapter extends PagerAdapter {

    private List<LegendItem> legendItems = new ArrayList<>();
    private List<String> trioLegendCodes = new ArrayList<>();

    final void setLegends(@NonNull Set<LegendItem> newLegends, @NonNull List<String> trioCodes) {
        // Both inputs are copied, so later changes to the presenter's set or the caller's code
        // list do not reach the pages until the next call.
        legendItems = new ArrayList<>(newLegends);
        trioLegendCodes = new ArrayList<>(trioCodes);
    }

    final void clearLegends() {
        legendItems.clear();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        LegendItem legend = legendItems.get(position);

        // A trio page needs the code to be listed and the legend to have exactly three palettes; a
        // listed legend with two or four palettes still gets a single page.
        if (CollectionUtils.notEmpty(trioLegendCodes)
                && trioLegendCodes.contains(legend.getProductCode())
                && legend.getLegend().palettes.size() == 3) {

            LegendTrioPageView view = new LegendTrioPageView(container.getContext());
            view.showLegend(legend.getLegend());
            view.showPageControl(position, legendItems.size());
            container.addView(view);
            return view;

        } else {
            LegendSinglePageView view = new LegendSinglePageView(container.getContext());
            view.showLegend(legend.getLabel(), legend.getLegend());
            // Each page receives its own index and the item count for its page control.
            view.showPageControl(position, legendItems.size());
            container.addView(view);

            return view;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return legendItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
