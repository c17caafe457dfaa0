/*
 * Draws weather-station markers for a sensors layer onto a canvas over the map, turning each
 * station's location into screen pixels with the projection captured at construction. onDraw reads
 * every SensorModel in the layer's marker map and picks a style by layer type. BASIC draws a
 * compact white pill with a condition icon and temperature. Any other type goes through
 * drawSensor, which draws a station plot: a wind shaft with barbs, coloured condition sectors and
 * rings, and temperature, dew point and station-id labels. All sizes follow getScale(), so markers
 * grow and shrink with the view scale.
 */
package com.bradanor.velocityweather.Map.Sensors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;

import java.util.Collection;

public class SensorsAnimationView extends AnimationView
{
    /**
     * Shared paint for drawSensor, reused for every station, so the colour, stroke width and style
     * left by one call carry into the next call's drawLine and drawSectors calls unless those
     * reset them.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Google Maps projections are snapshots, so computed positions match only the camera state
     * this one was taken from.
     */
    private Projection projection;

    /**
     * The layer must be a SensorsLayer, since onDraw casts it.
     */
    public SensorsAnimationView(Context context, Layer layer, Projection projection)
    {
        super(context, layer);
        this.layer = layer;
        this.projection = projection;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        SensorsLayer sensorsLayer = (SensorsLayer) layer;
        Collection<SensorModel> collectionModels = sensorsLayer.markerModelsMap.values();
        // BASIC draws a pill per station; every other type draws the full station plot.
        if(sensorsLayer.getType() == SensorsLayer.SensorLayerType.BASIC)
        {
            for(SensorModel model : collectionModels)
            {
                Station station = model.station;
                Condition condition = model.metar;
                // Sizes come from the scale: at scale 2 the span (pill height and icon square) is
                // 50 px, the base width 64 px and the text size 35 px.
                float zoom = getScale();
                int span = (int) (25.0f * zoom);
                int markerWidth = (int) (32.0f * zoom);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(span * 0.7f);
                float temperatureWidth = 0;
                // Without a temperature the text width stays 0, so the pill shrinks to its base
                // width.
                if(condition.temperature != null && paint.measureText(condition.temperature.getDescription()) > 0)
                {
                    temperatureWidth = paint.measureText(condition.temperature.getDescription());
                }
                // The pill is widened by the text width so the temperature fits to the right of
                // the icon.
                markerWidth = (int) (markerWidth + temperatureWidth);
                Point thisSensor = projection.toScreenLocation(station.location);
                // Centred horizontally with its bottom on the station point, the pill sits just
                // above the location; a corner radius of half the span rounds its ends fully.
                RectF rect = new RectF(
                        thisSensor.x - (markerWidth / 2),
                        thisSensor.y - span,
                        thisSensor.x + (markerWidth / 2),
                        thisSensor.y);
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(rect, span * 0.5f, span * 0.5f, paint);
                // The icon depends on the weather code and daylight; a null bitmap skips the icon
                // but still draws the pill and text.
                Bitmap bitmap = MediaManager.getInstance().getBitmap(context, Resources.getConditionImageId(context, condition.weatherCodeValue, condition.daylight));
                if(bitmap != null)
                {
                    // A null source rectangle draws the whole bitmap scaled into dst, the leftmost
                    // span-by-span square of the pill.
                    Rect src = null;
                    Rect dst= new Rect(
                            thisSensor.x - (markerWidth / 2),
                            thisSensor.y - span,
                            thisSensor.x - (markerWidth / 2) + span,
                            thisSensor.y);
                    canvas.drawBitmap(bitmap, src, dst, null);
                    bitmap.recycle();
                }
                paint.setColor(Color.BLACK);
                if(condition.temperature != null)
                {
                    paint.setTextSize(span * 0.7f);
                    // Text starts just right of the icon square, with its baseline a quarter span
                    // above the bottom, e.g. 12.5 px up at span 50.
                    canvas.drawText(
                            condition.temperature.getDescription(),
                            thisSensor.x - (markerWidth / 2) + span,
                            thisSensor.y - (span * 0.25f),
                            paint);
                }
            }
        }
        else
        {
            for(SensorModel model : collectionModels)
            {
                drawSensor(canvas, model.station, model.metar, getScale());
            }
        }
    }

    /**
     * Draws one station plot centred on the station's screen point: shaft, barbs, sectors and
     * rings under a canvas rotation by wind direction, then, after restoring it, upright text
     * labels around the circle.
     */
    private void drawSensor(Canvas canvas, Station station, Condition metar, float zoom)
    {
        // At scale and zoom 2, sensorMetarSize is 60 and markerRadius is 60/3 − 4 = 16 px.
        int sensorMetarSize = (int) (30.0f * getScale());
        Point thisSensor = projection.toScreenLocation(station.location);
        int markerRadius = (sensorMetarSize / 3) - (int) (2 * zoom);
        float windDirection = 0;
        float windSpeed = 0;
        int centerX = thisSensor.x;
        int centerY = thisSensor.y;
        Rect rect = new Rect(
                centerX - markerRadius,
                centerY - markerRadius,
                centerX + markerRadius,
                centerY + markerRadius);
        int shortBarbs = 0;
        int longBarbs = 0;
        // Without both direction and speed, rotation and speed stay 0, so no shaft or barbs are
        // drawn and the sectors start at −90.
        if(metar.windDirection != null && metar.windSpeed != null)
        {
            // Barbs are laid out along +x, so subtracting 90 makes a direction of 0 rotate them to
            // point straight up.
            windDirection = metar.windDirection.getValue().floatValue() - 90;
            windSpeed = (float) metar.windSpeed.getValue().doubleValue();
            // Above 5 the speed splits into tens and units, e.g. 27 gives 2 long barbs and a
            // remainder of 7; at 5 or below it is rounded, so only a speed that rounds to 5
            // reaches the short-barb branch.
            if(windSpeed > 5)
            {
                longBarbs  = (int) (windSpeed / 10);
                shortBarbs = ((int) windSpeed) % 10;
            }
            else
            {
                shortBarbs = Math.round(windSpeed);
            }
        }
        canvas.save();
        // Rotating about the station centre turns all barb geometry together; the save above is
        // paired with the restore after the rings.
        canvas.rotate(windDirection, centerX, centerY);
        int color = AdvancedSensorModel.getColor(metar);

        // Wind barbs: a pennant from 50 on, a long barb per 10 and a short barb for a remainder of 5 or more.
        if(windSpeed > 0)
        {
            // From 50 up, one pennant (its stroke closed by the first long barb) stands for 50
            // and the further long barbs count the tens beyond it.
            if(windSpeed >= 50)
            {
                // For example 63 gives 6 − 4 = 2 long barbs: the one that closes the pennant and
                // one for the extra ten.
                longBarbs = longBarbs - 4;
                int y = centerY + (markerRadius * 2);
                // The pennant stroke joins the tip of the outermost long barb back to the shaft
                // one radius further in, closing a triangle with that barb and the shaft.
                Point triangleStart = new Point(centerX + markerRadius + (markerRadius * 5), y);
                Point triangleEnd = new Point(centerX + markerRadius + (markerRadius * 3), centerY);
                AdvancedSensorModel.drawLine(canvas, paint, zoom, triangleStart, triangleEnd, color, true);
            }
            for(int barbID = 0; barbID < longBarbs; barbID ++)
            {
                int y = centerY + (markerRadius * 2);
                // Barb i leaves the shaft at r + r(4 − 0.9i) and ends one radius further out and
                // two radii to the side; with r 16, barb 0 spans x 80 to 96 and barb 1 spans 65 to
                // 81 from the centre.
                int xStart = (int) (centerX + markerRadius + (markerRadius * (4 - (0.9 * barbID))));
                int xEnd = (int) (centerX + markerRadius + (markerRadius * (5 - (0.9 * barbID))));
                Point longBarbStart = new Point(xStart, centerY);
                Point longBarbEnd = new Point(xEnd, y);
                AdvancedSensorModel.drawLine(canvas, paint, zoom, longBarbStart, longBarbEnd, color, true);
            }

            // Only a remainder of 5 or more shows a half barb; smaller remainders draw nothing.
            if (shortBarbs >= 5)
            {
                // With no long barb, the half barb goes in slot 1 rather than the outermost slot,
                // set in from the shaft's end.
                if(longBarbs == 0)
                {
                    longBarbs = 1;
                }
                // The half barb reaches one radius to the side and half a radius outward along the
                // shaft.
                int y = centerY + markerRadius;
                int xStart = (int) (centerX + markerRadius + (markerRadius * (4 - (0.9 * (longBarbs)))));
                int xEnd = (int) (centerX + markerRadius + (markerRadius * (5 - (0.9 * (longBarbs)) - 0.5)));
                Point shortBarbStart = new Point(xStart, centerY);
                Point shortBarbEnd = new Point(xEnd, y);
                AdvancedSensorModel.drawLine(canvas, paint, zoom, shortBarbStart, shortBarbEnd, color, true);
            }
            Point lineStart = new Point(centerX + markerRadius, centerY);
            // The shaft runs from the ring edge at r to 5.1r, just past the root of the outermost
            // barb at 5r.
            Point lineEnd = new Point((int) (centerX + markerRadius + (markerRadius * 4.1)), centerY);
            AdvancedSensorModel.drawLine(canvas, paint, zoom, lineStart, lineEnd, color, false);
        }

        float k = AdvancedSensorModel.getSectorsAngle(metar);
        // drawSectors runs before the restore, so subtracting windDirection offsets the rotation
        // still applied to the canvas.
        float startSectorAngle = -90 - windDirection;
        AdvancedSensorModel.drawSectors(canvas, paint, zoom, thisSensor, markerRadius, startSectorAngle, k, color);
        // A coloured ring 3×zoom wide, then thin black outlines just inside and just outside it.
        paint.setStrokeWidth(3 * zoom);

        paint.setColor(AdvancedSensorModel.getColor(metar));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(new RectF(rect.left, rect.top, rect.right, rect.bottom), paint);

        paint.setStrokeWidth(zoom);
        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(rect.left + (2*zoom), rect.top + (2*zoom), rect.right - (2*zoom), rect.bottom - (2*zoom)), paint);
        canvas.drawOval(new RectF(rect.left - zoom, rect.top - zoom, rect.right + zoom, rect.bottom + zoom), paint);
        // Restoring here keeps the labels upright; the save and restore must stay balanced around
        // all rotated drawing.
        canvas.restore();

        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(sensorMetarSize * 0.45f);
        if(metar.temperature != null)
        {
            labelPaint.setColor(Color.RED);
            labelPaint.setTextSize(sensorMetarSize * 0.45f);
            // The temperature is right-aligned to end at the left edge of the plot box by
            // subtracting its measured width, with its baseline slightly above centre.
            canvas.drawText(metar.temperature.getDescription(), centerX - (sensorMetarSize / 2) - labelPaint.measureText(metar.temperature.getDescription()), centerY - (sensorMetarSize * 0.05f), labelPaint);
        }

        if(metar.dewPoint != null)
        {
            labelPaint.setColor(Color.parseColor("#FF009600"));
            // The dew point is aligned the same way, in green, with its baseline below centre.
            int dewpointSpan = centerX - (sensorMetarSize / 2);
            canvas.drawText(metar.dewPoint.getDescription(), dewpointSpan - labelPaint.measureText(metar.dewPoint.getDescription()), centerY + (sensorMetarSize * 0.4f), labelPaint);
        }

        if(station.stationId != null)
        {
            labelPaint.setColor(Color.BLACK);
            // The station id starts at the right edge of the box and drops its first character
            // through substring(1).
            canvas.drawText(station.stationId.substring(1), centerX + (sensorMetarSize / 2), centerY + (sensorMetarSize * 0.225f), labelPaint);
        }
    }
}
