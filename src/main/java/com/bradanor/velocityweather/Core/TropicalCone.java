/*
 * Collects a storm's TropicalPoint entries and, in a separate list, the LatLng vertices of a
 * polygon, along with name, type, source and motion values. The getters return the internal lists
 * themselves, so changes made through them show up here and in TropicalHurricane, which reads
 * getPoints when it is built.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TropicalCone
{
    private List<TropicalPoint> points = new ArrayList<TropicalPoint>();
    private List<LatLng> polygonPoints = new ArrayList<LatLng>();
    public String name;
    public String type;
    public String source;
    public DataValue pressure;
    public DataValue direction;
    public DataValue speed;

    public TropicalCone(String name)
    {
        this.name = name;
    }

    public void addPoint(TropicalPoint point)
    {
        points.add(point);
    }

    /**
     * Removes the first occurrence of this same object, since TropicalPoint does not override
     * equals; if there is no match, the list is unchanged.
     */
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

    public void addPolygonPoint(LatLng point)
    {
        polygonPoints.add(point);
    }

    public void removePolygonPoints(LatLng point)
    {
        polygonPoints.remove(point);
    }

    public void removeAllPolygonPoints()
    {
        polygonPoints.clear();
    }

    public List<LatLng> getPolygonPoints()
    {
        return polygonPoints;
    }
}
