/*
 * Draws each polygon alert of the layer as a path. The paths are built once in the constructor
 * from the map projection, then drawn twice in onDraw.
 */
package com.bradanor.velocityweather.Map.PolyAlerts;

import android.content.Context;
import android.graphics.Canvas;

import com.bradanor.velocityweather.Core.PolyAlert;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class PolyAlertsAnimationView extends AnimationView {

    private List<PolyAlertPath> alertPaths = new ArrayList<>();

    public PolyAlertsAnimationView(Context context,
                                   PolyAlertsLayer layer,
                                   Projection projection) {
        super(context, layer);

        for (PolyAlert alert : layer.getPolyAlerts()) {
            // Each path is fixed to the projection given here. The third argument is 2.0 times the
            // view's scale.
            alertPaths.add(new PolyAlertPath(projection, alert, 2.0f * getScale()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PolyAlertPath pp : alertPaths) {
            // The background paint goes first so the foreground paint lies on top of it along the
            // same path.
            canvas.drawPath(pp.path, pp.backgroundPaint);
            canvas.drawPath(pp.path, pp.foregroundPaint);
        }
    }
}
