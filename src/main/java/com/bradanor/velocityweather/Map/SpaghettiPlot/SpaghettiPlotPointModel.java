/*
 * Pairs a plot point with the role its map marker plays, so the overlay can choose icons and info
 * windows per marker.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlot;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;

public class SpaghettiPlotPointModel
{
    /**
     * The point is fixed at construction, while the role can change through setType.
     */
    public final SpaghettiPlotPoint point;
    private SpaghettiPlotPointModelType type;

    public SpaghettiPlotPointModel(SpaghettiPlotPoint point, SpaghettiPlotPointModelType type)
    {
        this.point = point;
        this.type = type;
    }

    public void setType(SpaghettiPlotPointModelType type)
    {
        this.type = type;
    }

    public SpaghettiPlotPointModelType getType()
    {
        return type;
    }

    /**
     * FIRST and LAST mark the track's ends, OTHER the points between, and TEXT the name label
     * placed at the last point.
     */
    public enum SpaghettiPlotPointModelType
    {
        FIRST,
        LAST,
        OTHER,
        TEXT
    }
}
