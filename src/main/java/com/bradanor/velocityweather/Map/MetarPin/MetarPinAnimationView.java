/*
 * Draws one pin bitmap at the layer's position. The constructor projects the position to the
 * screen and anchors the bitmap there once, and onDraw only draws the result.
 */
package com.bradanor.velocityweather.Map.MetarPin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

public class MetarPinAnimationView extends AnimationView {

    private Point pinPoint;
    private Bitmap pinBitmap;
    private boolean pinVisible;

    public MetarPinAnimationView(Context context, MetarPinLayer layer, Projection projection) {
        super(context, layer);

        // When the pin is hidden, pinPoint and pinBitmap stay null. onDraw tests pinVisible first,
        // so they are never read in that case.
        pinVisible = layer.isPinVisible();
        if (pinVisible) {
            pinPoint = projection.toScreenLocation(layer.getPosition());
            pinBitmap = MetarPinResources.getBitmap(context);
            // This shifts left by half the width and up by the full height, so the bitmap's bottom
            // centre lands on the projected position.
            pinPoint.x = pinPoint.x - (pinBitmap.getWidth() / 2);
            pinPoint.y = pinPoint.y - pinBitmap.getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The recycled check guards Canvas.drawBitmap, which throws on a recycled bitmap.
        if (pinVisible && pinBitmap != null && !pinBitmap.isRecycled()) {
            canvas.drawBitmap(pinBitmap, pinPoint.x, pinPoint.y, null);
        }
    }
}
