/*
 * Paints storm vector arrows as an animated overlay above the map. The constructor reads the
 * layer's storm vectors once. It keeps those for which transectionRectangles accepts the current
 * visible region and the vector's bounds, and wraps each in a StormVectorArrow with speed and
 * length of 10×getScale. onDraw then paints each arrow's path, followed by a white box outlined in
 * the arrow's color. The arrow list is fixed at construction, so later camera moves do not change
 * which vectors are drawn.
 */
package com.bradanor.velocityweather.Map.StormVector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class StormVectorAnimationView extends AnimationView {
    private List<StormVectorArrow> arrows;
    private Projection projection;

    public StormVectorAnimationView(Context context, StormVectorLayer layer, Projection projection) {
        super(context, layer);

        this.arrows = new ArrayList<>();
        this.projection = projection;

        int animationLength = (int)(10 * this.getScale());
        int animationSpeed = (int)(10 * this.getScale());

        VisibleRegion visibleRegion = projection.getVisibleRegion();

        for (StormVector sv : layer.getStormVectors()) {
            if (this.transectionRectangles(visibleRegion, sv.getBounds())) {
                this.arrows.add(new StormVectorArrow(projection, getScale(), sv, animationSpeed, animationLength));
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (StormVectorArrow arrow : this.arrows) {
            canvas.drawPath(arrow.path, arrow.pathPaint);

            // The arrow's paint is shared by the fill and stroke passes, so its style and color
            // are reset on every pass. Otherwise the stroke settings from the previous arrow would
            // carry into the white fill.
            arrow.paint.setStyle(Paint.Style.FILL);
            arrow.paint.setColor(Color.WHITE);
            canvas.drawRect(arrow.rect, arrow.paint);

            arrow.paint.setColor(arrow.color);
            arrow.paint.setStyle(Paint.Style.STROKE);
            arrow.paint.setStrokeWidth(2 * this.getScale());
            canvas.drawRect(arrow.rect, arrow.paint);
        }
    }
}
