/*
 * Keeps a named, ordered list of TropicalPoint entries. getPoints returns the live list, which
 * TropicalHurricane copies together with a cone's points when it computes bounds.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

public class TropicalHistory
{
    private List<TropicalPoint> points = new ArrayList<TropicalPoint>();
    public String name;

    public TropicalHistory(String name)
    {
        this.name = name;
    }

    public void addPoint(TropicalPoint point)
    {
        points.add(point);
    }

    public void removePoints(TropicalPoint point)
    {
        points.remove(point);
    }

    public void removeAllPoints()
    {
        points.clear();
    }

    public List<TropicalPoint> getPoints()
    {
        return points;
    }
}
