/*
 * Renders a station report as two marker images. The first is a wind symbol: a circle coloured by
 * flight category, a filled sector for cloud cover, and a shaft with barbs for wind speed. The
 * second is a text block with temperature, dew point and station id. Each builder draws into a new
 * bitmap sized by the constructor's scale, wraps it in a BitmapDescriptor, then recycles the
 * bitmap. The protected static helpers take all their inputs as parameters and read no instance
 * state.
 */
package com.bradanor.velocityweather.Map.Sensors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.Station;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class AdvancedSensorModel extends SensorModel {

    /**
     * This multiplier is applied to every size and stroke width in the drawings.
     */
    private float scale;
    private float angleArrow;

    public AdvancedSensorModel(Station sensingStation, Condition metar, float scale) {
        super(sensingStation, metar);

        this.scale = scale;

        // The arrow angle is the wind direction less 90 degrees, so 45 gives -45 before wrapping.
        // Without a direction it stays 0.
        if (metar.windDirection != null) {
            this.angleArrow = metar.windDirection.getValue().floatValue() - 90f;
        }
        // A negative result is wrapped once, so -45 becomes 315 and a direction of 180 stays at
        // 90.
        if (this.angleArrow < 0) {
            this.angleArrow += 360f;
        }
    }

    public BitmapDescriptor getImageSensorBitmapDesc() {
        // The bitmap is 65 by 30 scale units. At scale 1 the circle has radius 8 around (10, 10),
        // and the barbs reach x = 58, inside the 65 px width.
        int h = (int) (30 * scale);
        int w = (int) (65 * scale);

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        this.drawWindSymbol(canvas);
        BitmapDescriptor imageModelDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);

        bmp.recycle();

        return imageModelDescriptor;
    }

    public BitmapDescriptor getTextSensorBitmapDesc() {
        // The text block is 30 scale units tall, with its text 45% of that height.
        int h = (int) (30 * scale);

        float textWidth = 0;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(h * 0.45f);

        if (metar.temperature != null) {
            if (paint.measureText(this.metar.temperature.getDescription()) > 0) {
                textWidth = paint.measureText(this.metar.temperature.getDescription());
            }
        }
        if (metar.dewPoint != null) {
            if (paint.measureText(this.metar.dewPoint.getDescription()) > textWidth) {
                textWidth = paint.measureText(this.metar.dewPoint.getDescription());
            }
        }
        if (station.stationId != null) {
            // The first character of the station id is dropped, so the id must be non-empty or
            // substring(1) throws.
            if (paint.measureText(station.stationId.substring(1)) > textWidth) {
                textWidth = paint.measureText(station.stationId.substring(1));
            }
        }

        // The width is the height plus two text columns. At scale 1 with the widest text 20 px, w
        // = 70: the temperatures end at x = 20 and the id starts at x = 50, leaving an h-wide gap
        // between them.
        int w = (int) (h + (textWidth * 2));

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        w = canvas.getWidth();
        h = canvas.getHeight();

        if (metar.temperature != null) {
            paint.setColor(Color.RED);
            paint.setTextSize(h * 0.45f);

            // The temperature is right-aligned to w/2 - h/2, with its baseline at 45% of the
            // height. The dew point shares that right edge with a baseline at 90%, and the id
            // starts at w/2 + h/2 with a baseline at 72.5%.
            canvas.drawText(this.metar.temperature.getDescription(), (w / 2) - (h / 2) - paint.measureText(this.metar.temperature.getDescription()), h * 0.45f, paint);
        }
        if (metar.dewPoint != null) {
            paint.setColor(Color.parseColor("#FF009600"));
            canvas.drawText(this.metar.dewPoint.getDescription(), (w / 2) - (h / 2) - paint.measureText(this.metar.dewPoint.getDescription()), h * 0.9f, paint);
        }
        if (station.stationId != null) {
            paint.setColor(Color.BLACK);
            canvas.drawText(station.stationId.substring(1), (w / 2) + (h / 2), h * 0.725f, paint);
        }

        BitmapDescriptor textModelDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
        bmp.recycle();

        return textModelDescriptor;
    }

    /**
     * This returns the constructor's wrapped angle. It can differ from the unwrapped local angle
     * that drawWindSymbol uses for the sector.
     */
    public float getAngleArrow() {
        return this.angleArrow;
    }

    /**
     * The wind lines are drawn first, then the cover sector, then the rings on top. The rings
     * therefore overlay where the barbs and shaft meet the circle.
     */
    private void drawWindSymbol(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The radius is a third of the height less a 2-scale margin. The centre is placed r +
        // 2·scale from the top-left so the outer ring stays inside the bitmap; with h = 30 at
        // scale 1, r is 8.
        int r = h / 3 - (int) (2.0f * scale);
        Point pointCenter = new Point((int) (2.0f * scale) + r, (int) (2.0f * scale) + r);

        Rect rect = new Rect(pointCenter.x - r, pointCenter.y - r, pointCenter.x + r, pointCenter.y + r);

        float arrowAngle;
        float speed = 0;
        int bigLines = 0, smallLines = 0;
        // If either direction or speed is missing, the sector starts at the top and no wind lines
        // are drawn.
        if ((this.metar.windDirection == null) || (this.metar.windSpeed == null)) {
            arrowAngle = 0;
        } else {
            arrowAngle = this.metar.windDirection.getValue().floatValue() - 90f;
            speed = (float) this.metar.windSpeed.getValue().doubleValue();
            if (speed > 5.0f) {
                // Above 5, each ten becomes a long barb and the units remain, so 27.6 gives 2 long
                // barbs and 7 units.
                bigLines = (int) (speed / 10);
                smallLines = ((int) speed) % 10;
            } else {
                // At 5 or less the speed is rounded into units, so 4.6 gives 5 units.
                smallLines = Math.round(speed);
            }
        }

        int color = getColor(this.metar);

        if (speed > 0) {
            // From 50 up, one slanted extra line closed by the first long barb stands for 50, and
            // the further long barbs count the tens beyond it.
            if (speed >= 50) {
                // For example, a speed of 65 has 6 tens, and taking away 4 leaves 2 long barbs.
                bigLines = bigLines - 4;
                drawLine(canvas, fillPaint, this.scale, new Point(pointCenter.x + r + (int) (r * 5.0), pointCenter.y + (int) (r * 2.0)), new Point(pointCenter.x + r + (int) (r * 3.0), pointCenter.y), color, true);
            }

            for (int k = 0; k < bigLines; k++) {
                // Barb slot k starts 4 - 0.9k radii out along the shaft and runs one radius
                // further out and two radii down. At scale 1, slot 0 goes from (50, 10) to (58,
                // 26).
                drawLine(canvas, fillPaint, this.scale, new Point(pointCenter.x + r + (int) (r * (4.0 - 0.9 * k)), pointCenter.y), new Point(pointCenter.x + r + (int) (r * (5.0 - 0.9 * k)), pointCenter.y + (int) (r * 2.0)), color, true);
            }

            // Five or more units add one short barb; fewer units add none, so 27 shows 2 long and
            // 1 short barb, while 23 shows only 2 long.
            if (smallLines >= 5) {
                int i = bigLines;
                if (i == 0) {
                    // With no long barbs, the short barb moves to slot 1 rather than sitting at
                    // the shaft's end.
                    i = 1;
                }
                // The short barb ends half a radius less far out and only one radius down, giving
                // half the long barb's drop.
                drawLine(canvas, fillPaint, this.scale, new Point(pointCenter.x + r + (int) (r * (4.0 - 0.9 * i)), pointCenter.y), new Point(pointCenter.x + r + (int) (r * (5.0 - 0.9 * i - 0.5)), pointCenter.y + (int) (r * 1)), color, true);
            }

            // The shaft runs from the circle's edge 4.1 radii outward. It is drawn last of the
            // lines so its coloured stroke covers the barbs' black outlines where they join it.
            drawLine(canvas, fillPaint, this.scale, new Point(pointCenter.x + r, pointCenter.y), new Point(pointCenter.x + r + (int) (r * 4.1), pointCenter.y), color, false);
        }

        // With the local angle being direction - 90, the start equals -direction in Canvas's
        // clockwise-from-3-o'clock angles. A direction of 90 starts at 12 o'clock, and a 90° sweep
        // then fills the top-right quarter.
        drawSectors(canvas, fillPaint, this.scale, pointCenter, r, -90 - arrowAngle, getSectorsAngle(this.metar), color);

        // A 3-scale coloured ring is drawn and then framed by thin black rings, one 2 scale units
        // inside and one 1 scale unit outside it.
        fillPaint.setStrokeWidth(3.0f * this.scale);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.STROKE);
        RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        canvas.drawOval(rectF, fillPaint);
        fillPaint.setStrokeWidth(1.0f * this.scale);
        fillPaint.setColor(Color.BLACK);
        rectF = new RectF(rect.left + (2 * this.scale), rect.top + (2 * this.scale), rect.right - (2 * this.scale), rect.bottom - (2 * this.scale));
        canvas.drawOval(rectF, fillPaint);
        rectF = new RectF(rect.left - (1 * this.scale), rect.top - (1 * this.scale), rect.right + (1 * this.scale), rect.bottom + (1 * this.scale));
        canvas.drawOval(rectF, fillPaint);
    }

    /**
     * Fills a pie wedge in the given colour. Only a partial sweep gets a black outline, so empty
     * and full circles get none.
     */
    protected static void drawSectors(Canvas canvas, Paint fillPaint, float scale, Point cc, int r, float startAngle, float totalSweep, int color) {
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        RectF rect = new RectF(cc.x - r, cc.y - r, cc.x + r, cc.y + r);
        canvas.drawArc(rect, startAngle, totalSweep, true, fillPaint);

        // A sweep of 0 or 360 skips the outline, which would otherwise draw radius lines or a
        // seam.
        if ((totalSweep < 360) && (totalSweep != 0)) {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(scale);
            fillPaint.setColor(Color.BLACK);
            canvas.drawArc(rect, startAngle, totalSweep, true, fillPaint);
        }
    }

    /**
     * Draws a 4-scale black line, then a 2-scale coloured line over it, so the line shows a black
     * edge.
     */
    protected static void drawLine(Canvas canvas, Paint fillPaint, float scale, Point pointStart, Point pointEnd, int color, Boolean flagCAlpha) {
        float length;
        Point vector = new Point(pointEnd.x - pointStart.x, pointEnd.y - pointStart.y);
        length = (float) Math.sqrt((vector.x * vector.x) + (vector.y * vector.y));
        vector.x = (int) ((vector.x * scale) / length);
        // The direction is cut to a length of scale and truncated to ints. For a barb direction of
        // (8, 16), scale 1 gives (0, 0) while scale 3 gives (1, 2).
        vector.y = (int) ((vector.y * scale) / length);

        fillPaint.setColor(Color.BLACK);
        fillPaint.setStrokeWidth(4.0f * scale);
        fillPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, fillPaint);

        fillPaint.setColor(color);
        fillPaint.setStrokeWidth(2 * scale);

        // With the flag set, the coloured line stops that short vector before the end, so the
        // black stroke shows as a cap at the tip.
        if (flagCAlpha) {
            canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x - vector.x, pointEnd.y - vector.y, fillPaint);
        } else {
            canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, fillPaint);
        }
    }

    /**
     * Maps cloud cover to the sector's sweep in quarters: below 25 gives 0, below 50 gives 90,
     * below 75 gives 180, below 100 gives 270, and otherwise 360. For example, 60 gives 180.
     */
    protected static float getSectorsAngle(Condition metar) {
        float angle = 90;

        if (metar.cloudCover != null) {
            float coverage = metar.cloudCover.getValue().floatValue();
            if (coverage < 25) {
                angle = 0;
            } else if (coverage < 50) {
                angle = 90;
            } else if (coverage < 75) {
                angle = 180;
            } else if (coverage < 100) {
                angle = 270;
            } else {
                angle = 360;
            }
        } else {
            // Without a cloud cover value, the flight category picks the sweep instead, and any
            // category not listed gives a full circle.
            switch (metar.getFlightCategory()) {
                case VFR:
                    angle = 90;
                    break;
                case MVFR:
                    angle = 180;
                    break;
                case IFR:
                    angle = 270;
                    break;
                case LIFR:
                    angle = 360;
                    break;
                default:
                    angle = 360;
                    break;
            }
        }

        return angle;
    }

    protected static int getColor(Condition metar) {
        int color = Color.WHITE;

        // VFR and any category not listed here keep the default white.
        switch (metar.getFlightCategory()) {
            case MVFR:
                color = Color.BLUE;
                break;
            case IFR:
                color = Color.RED;
                break;
            case LIFR:
                color = Color.parseColor("#FF750075");
                break;
        }

        return color;
    }
}
