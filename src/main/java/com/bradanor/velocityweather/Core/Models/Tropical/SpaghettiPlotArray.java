/*
 * Gives SpaghettiPlot items their own list type over APIList. Both constructors only pass their
 * arguments, if any, on to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of {@link SpaghettiPlot} items.
 */
public class SpaghettiPlotArray extends APIList<SpaghettiPlot> {

    public SpaghettiPlotArray() {
        super();
    }

    public SpaghettiPlotArray(List<SpaghettiPlot> items) {
        super(items);
    }
}
