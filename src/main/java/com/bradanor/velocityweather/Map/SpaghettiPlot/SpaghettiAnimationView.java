/*
 * Draws a spaghetti plot as plain canvas graphics. The constructor turns each plot model into a
 * screen-space path, endpoint circles and a name label using the given projection, and onDraw only
 * paints those precomputed shapes. Since positions are computed once, the drawing matches only the
 * map state that projection described.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bradanor.velocityweather.Core.SpaghettiPlot;
import com.bradanor.velocityweather.Core.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class SpaghettiAnimationView extends AnimationView
{
    /**
     * Filled once in the constructor and only read by onDraw.
     */
    private List<SpaghettiPathOverlay> polylines = new ArrayList<>();
    private List<SpaghettiPointMarker> circles = new ArrayList<>();
    private List<SpaghettiLabel> labels = new ArrayList<>();

    private Projection projection;

    public SpaghettiAnimationView(Context context, SpaghettiLayer layer, Projection projection)
    {
        super(context, null);
        this.context = context;
        SpaghettiPlot plot = layer.getSpaghettiPlot();
        this.projection = projection;
        List<SpaghettiPlotModel> models = plot.getModels();
        // Paths get twice the view scale; circles and labels use the plain scale.
        float mScale = getScale() * 2;
        for (SpaghettiPlotModel model : models)
        {
            polylines.add(new SpaghettiPathOverlay(projection, model.getLatLngPoints(), model.color, mScale));
            List<SpaghettiPlotPoint> points = model.getPoints();
            // Every model gets a path, but only models with more than two points get endpoint
            // circles and a label.
            if (points.size() > 2)
            {
                circles.add(new SpaghettiPointMarker(projection, getScale(), model.color, points.get(0)));
                circles.add(new SpaghettiPointMarker(projection, getScale(), model.color, points.get(points.size() - 1)));
                // The label sits at the last point at 15×scale text size; its colour takes 100 off
                // each channel, clamped at 0, so (200, 80, 30) becomes (100, 0, 0), and Color.rgb
                // makes it fully opaque.
                labels.add(new SpaghettiLabel(
                        projection,
                        points.get(points.size() - 1).coordinate,
                        model.name,
                        15.0f * getScale(),
                        Color.rgb(Color.red(model.color) - 100 > 0 ? Color.red(model.color) - 100 : 0,
                                Color.green(model.color) - 100 > 0 ? Color.green(model.color) - 100 : 0,
                                Color.blue(model.color) - 100 > 0 ? Color.blue(model.color) - 100 : 0)
                ));
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Paths first, then circles over them, then labels on top of both.
        for (SpaghettiPathOverlay polyline : polylines)
        {
            canvas.drawPath(polyline.path, polyline.paint);
        }
        for (SpaghettiPointMarker circle : circles)
        {
            // Fill then stroke at the same radius, so the outline lies over the fill.
            canvas.drawCircle(circle.point.x, circle.point.y, circle.radius, circle.fillPaint);
            canvas.drawCircle(circle.point.x, circle.point.y, circle.radius, circle.strokePaint);
        }
        for (SpaghettiLabel label : labels)
        {
            canvas.drawText(label.text, label.point.x, label.point.y, label.paint);
        }
    }
}
