/*
 * Draws the station-model icon as a bitmap: a circle filled by cloud cover, plus a wind barb whose
 * shaft runs east from the circle. Pennants and a half stroke on the barb encode wind speed, and
 * parts are coloured by flight category. The barb is drawn unrotated; the caller rotates the
 * marker by the wind bearing. The cloud fill's start angle subtracts the same degree so the fill
 * stays anchored on screen. Every size is a base unit multiplied by density.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors.Advanced;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.FlightCategoryHelper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

final class SensorIconRenderer
{
    /**
     * The bitmap is 65x30 base units; for example, density 2 gives 130x60 pixels.
     */
    static BitmapDescriptor createIcon(Condition metar, float density)
    {
        Bitmap bitmap = Bitmap.createBitmap((int)(65 * density), (int)(30 * density), Bitmap.Config.ARGB_8888);
        Canvas baseCanvas = new Canvas(bitmap);
        Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Wind Station Circle
        final float WIND_STATION_CIRCLE_LINE_SIZE = 2.0f;
        // At density 1 the radius is 30/3 - 2 = 8 and the centre is (10, 10), so the circle spans
        // 2..18 with room left for its stroke.
        int circleRadius = (baseCanvas.getHeight() / 3) - (int) (WIND_STATION_CIRCLE_LINE_SIZE * density);
        Point circleCenter = new Point(
                (int) (WIND_STATION_CIRCLE_LINE_SIZE * density) + circleRadius,
                (int) (WIND_STATION_CIRCLE_LINE_SIZE * density) + circleRadius
        );
        Rect circleBounds = new Rect(
                circleCenter.x - circleRadius,
                circleCenter.y - circleRadius,
                circleCenter.x + circleRadius,
                circleCenter.y + circleRadius
        );

        // Wind Direction
        // Source value is clockwise where 0 is north. Rotated so 0 is east.
        double degree = metar.windDirection != null ? metar.windDirection.getSourceValue() - 90 : 0;

        // Wind Bands
        double windSpeed = 0;
        int pennants = 0;
        long bands = 0;
        if (metar.windSpeed != null)
        {
            windSpeed = metar.windSpeed.getValue(Units.KilometerPerHour, Units.MilePerHour);

            // Above 5, pennants count the tens and bands the units digit; for example, 37 gives 3
            // pennants and 7 bands. At 5 or below, bands is the rounded speed, so 4.6 gives 5
            // bands and no pennants.
            if (windSpeed > 5)
            {
                bands = (int) windSpeed % 10;
                pennants = (int) (windSpeed / 10);
            }
            else
            {
                bands = Math.round(windSpeed);
            }
        }

        // With zero or missing wind speed no barb is drawn, only the circle.
        if (windSpeed > 0)
        {
            // Successive pennants step 0.9 radius toward the circle along the shaft.
            double bandLength = 0.90;

            // From 50 up, one reversed stroke closed by the first pennant stands for 50, and the
            // further pennants count the tens beyond it.
            if (windSpeed >= 50)
            {
                drawWindArrow(baseCanvas, basePaint, density,
                        new Point(circleCenter.x + circleRadius + (circleRadius * 5), circleCenter.y + (circleRadius * 2)),
                        new Point(circleCenter.x + circleRadius + (circleRadius * 3), circleCenter.y),
                        flightCategoryColor(metar),
                        true
                );

                // For example, 63 gives 6 pennants, reduced to 2. The first closes the 50 flag
                // with the reversed stroke and the second adds one ten, while 3 bands draw no half
                // stroke.
                pennants = pennants - 4;
            }

            // Each pennant is a diagonal from the shaft at 4 radii past the circle edge, moving
            // inward by 0.9 radius per index, to a point 1 radius further out and 2 radii below.
            // With radius 8, index 0 starts 40 px past the centre and index 1 at 32.8, truncated.
            for (int i = 0; i < pennants; i++)
            {
                drawWindArrow(baseCanvas, basePaint, density,
                        new Point((int) (circleCenter.x + circleRadius + (circleRadius * (4 - (i * bandLength)))), circleCenter.y),
                        new Point((int) (circleCenter.x + circleRadius + (circleRadius * (5 - (i * bandLength)))), circleCenter.y + (circleRadius * 2)),
                        flightCategoryColor(metar),
                        true
                );
            }

            // Five or more units draw a shorter stroke, ending 1 radius below and 0.5 radius
            // sooner. It sits in the slot after the last pennant, or in slot 1 when there are
            // none. So 27 puts it at slot 2, while speeds 1 to 4 draw only the shaft.
            if (bands >= 5)
            {
                int bandOffset = pennants == 0 ? 1 : pennants;
                drawWindArrow(baseCanvas, basePaint, density,
                        new Point((int) (circleCenter.x + circleRadius + (circleRadius * (4 - (bandOffset * bandLength)))), circleCenter.y),
                        new Point((int) (circleCenter.x + circleRadius + (circleRadius * (5 - (bandOffset * bandLength) - 0.5f))), circleCenter.y + circleRadius),
                        flightCategoryColor(metar),
                        true
                );
            }

            // The shaft is drawn last so it lies over the stroke ends. It runs from the circle
            // edge to 4.1 radii further out, drawn full length because pennant is false.
            drawWindArrow(baseCanvas, basePaint, density,
                    new Point(
                            circleCenter.x + circleRadius,
                            circleCenter.y
                    ),
                    new Point(
                            (int) (circleCenter.x + circleRadius + (circleRadius * 4.1)),
                            circleCenter.y
                    ),
                    flightCategoryColor(metar),
                    false
            );
        }

        // Cloud Coverage
        float cloudArcStartDegree = (float)(-90 - degree);
        // The fill stays a full circle when no cover, METAR or visibility is known, when coverage
        // is 100 or more, and for any other flight category.
        float cloudArc = 360f;

        if (metar.cloudCover != null)
        {
            double percentage = metar.cloudCover.getSourceValue();

            // Coverage fills in quarter steps; for example, 60% fills 180 degrees and anything
            // under 25% fills nothing.
            if (percentage < 25)
                cloudArc = 0;
            else if (percentage < 50)
                cloudArc = 90;
            else if (percentage < 75)
                cloudArc = 180;
            else if (percentage < 100)
                cloudArc = 270;
        }
        else if (metar.rawMetar != null && metar.visibility != null)
        {
            // The factor converts metres to miles, so a source value of 16093 becomes about 10.
            double miles = metar.visibility.getSourceValue() * 0.000621371204033494;
            int category = FlightCategoryHelper.getFlightCategory(metar.rawMetar, miles);

            switch (category)
            {
                case 0:
                    cloudArc = 90;
                    break;

                case 1:
                    cloudArc = 180;
                    break;

                case 2:
                    cloudArc = 270;
                    break;

                default:
                    break;
            }
        }

        // With useCenter set, the arc is drawn as a wedge filled in the flight-category colour.
        basePaint.setColor(flightCategoryColor(metar));
        basePaint.setStyle(Paint.Style.FILL);
        RectF cloudArea = new RectF(
                circleCenter.x - circleRadius,
                circleCenter.y - circleRadius,
                circleCenter.x + circleRadius,
                circleCenter.y + circleRadius
        );
        baseCanvas.drawArc(cloudArea, cloudArcStartDegree, cloudArc, true, basePaint);

        // Only a partial wedge gets a black outline; full and empty fills have none.
        if (cloudArc < 360 && cloudArc != 0)
        {
            basePaint.setStyle(Paint.Style.STROKE);
            basePaint.setStrokeWidth(1 * density);
            basePaint.setColor(Color.BLACK);
            baseCanvas.drawArc(cloudArea, cloudArcStartDegree, cloudArc, true, basePaint);
        }

        // Circle Stroke
        basePaint.setStrokeWidth((WIND_STATION_CIRCLE_LINE_SIZE + 1) * density);
        basePaint.setColor(flightCategoryColor(metar));
        basePaint.setStyle(Paint.Style.STROKE);
        RectF wsRect = new RectF(circleBounds.left, circleBounds.top, circleBounds.right, circleBounds.bottom);
        baseCanvas.drawOval(wsRect, basePaint);

        // Draw an outer and inner border
        basePaint.setStrokeWidth(1 * density);
        basePaint.setColor(Color.BLACK);
        RectF wsInnerRect = new RectF(
                wsRect.left + (WIND_STATION_CIRCLE_LINE_SIZE * density),
                wsRect.top + (WIND_STATION_CIRCLE_LINE_SIZE * density),
                wsRect.right - (WIND_STATION_CIRCLE_LINE_SIZE * density),
                wsRect.bottom - (WIND_STATION_CIRCLE_LINE_SIZE * density)
        );
        baseCanvas.drawOval(wsInnerRect, basePaint);
        RectF wsOuterRect = new RectF(
                wsRect.left - (1 * density),
                wsRect.top - (1 * density),
                wsRect.right + (1 * density),
                wsRect.bottom + (1 * density)
        );
        baseCanvas.drawOval(wsOuterRect, basePaint);

        BitmapDescriptor cd = BitmapDescriptorFactory.fromBitmap(bitmap);
        bitmap.recycle();
        return cd;
    }

    private static void drawWindArrow(Canvas canvas, Paint basePaint, float density, Point point1, Point point2, int color, boolean pennant)
    {
        int size = 4;
        Point slope = new Point(
                point2.x - point1.x,
                point2.y - point1.y
        );
        float scalar = (float) Math.sqrt((slope.x * slope.x) + (slope.y * slope.y));
        slope.x = (int) (slope.x * density / scalar);
        slope.y = (int) (slope.y * density / scalar);

        basePaint.setColor(Color.BLACK);
        basePaint.setStrokeWidth(size * density);
        basePaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(point1.x, point1.y, point2.x, point2.y, basePaint);

        basePaint.setColor(color);
        basePaint.setStrokeWidth(2 * density);

        if (pennant)
            canvas.drawLine(point1.x, point1.y, point2.x - slope.x, point2.y - slope.y, basePaint);
        else
            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, basePaint);
    }

    private static int flightCategoryColor(Condition metar)
    {
        // Categories 0 to 3 map to fixed colours; any other value falls back to white.
        switch (metar.flightCategory)
        {
            case 0:
                return Color.WHITE;

            case 1:
                return Color.BLUE;

            case 2:
                return Color.RED;

            case 3:
                return Color.parseColor("#FF750075");

            default:
                return Color.WHITE; // Unknown
        }
    }
}
