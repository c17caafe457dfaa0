/*
 * Draws lightning strikes over the map as small icons. The constructor projects each strike of the
 * layer to a screen point once and stores it with a flag for positive or negative intensity.
 * onDraw then only draws the matching bitmap at each stored point, so the drawing follows the
 * projection the view was built with.
 */
package com.bradanor.velocityweather.Map.LightningStrikes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;

import com.bradanor.velocityweather.Core.LightningStrike;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class LightningStrikesAnimationView extends AnimationView {

    private Bitmap positiveBitmap;
    private Bitmap negativeBitmap;
    /**
     * One entry per strike: the top-left corner at which to draw its icon, and true when the
     * positive icon applies.
     */
    private List<Pair<Point, Boolean>> strikePoints = new ArrayList<>();

    public LightningStrikesAnimationView(Context context, Layer layer, Projection projection) {
        super(context, layer);

        this.positiveBitmap = LightningStrikesResources.getPositiveBitmap(context);
        this.negativeBitmap = LightningStrikesResources.getNegativeBitmap(context);

        // The layer passed in must be a LightningStrikesLayer, or this cast throws
        // ClassCastException.
        List<LightningStrike> strikes = ((LightningStrikesLayer) layer).getLightningStrikes();

        for (LightningStrike strike : strikes) {
            Point point = new Point();
            point = projection.toScreenLocation(strike.location);
            // This shifts left by half the width and up by the full height, so the icon's bottom
            // centre sits on the strike. For example, a 30 px icon at (100, 200) is drawn from
            // (85, 170). Both icons are requested at the same size, so the positive icon's size
            // serves for both.
            point.x = point.x - (positiveBitmap.getWidth() / 2);
            point.y = point.y - (positiveBitmap.getHeight());
            // Only intensity above zero picks the positive icon; zero and negative values get the
            // negative one.
            strikePoints.add(new Pair<Point, Boolean>(point, strike.intensity > 0));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn if either bitmap is missing or recycled, because Canvas.drawBitmap
        // throws on a recycled bitmap.
        if (positiveBitmap != null && !positiveBitmap.isRecycled() && negativeBitmap != null && !negativeBitmap.isRecycled()) {
            for (Pair<Point, Boolean> point : strikePoints) {
                canvas.drawBitmap(
                        point.second ? positiveBitmap : negativeBitmap,
                        point.first.x,
                        point.first.y,
                        null);
            }
        }
    }
}
