/*
 * ViewPager that reports which legend entry lies at a horizontal position on the page now shown.
 * The pager keeps neighbouring pages as children as well, so getColor looks for the child whose
 * page number equals the current item. It returns null when none matches, and the cast requires
 * every child to be a LegendPageView.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.UI.LegendsBar.View.LegendPageView;

public class LegendsViewPager extends ViewPager {

    public LegendsViewPager(@NonNull Context context) {
        super(context);
    }

    public LegendsViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public Legend.LegendEntry getColor(int x) {
        for (int i = 0; i < getChildCount(); i++) {
            LegendPageView view = (LegendPageView) getChildAt(i);
            if (view != null && view.getPage() == getCurrentItem()) {
                return view.getLegendEntry(x);
            }
        }

        return null;
    }

}
