/*
 * Builds a compact marker image for a station: a white pill with the weather-condition icon at its
 * left and the temperature after it. The image is drawn into a bitmap sized by the scale factor,
 * returned as a BitmapDescriptor, and the bitmap is then recycled.
 */
package com.bradanor.velocityweather.Map.Sensors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Station;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class BasicSensorModel extends SensorModel {
    private float scale = 1.0f;

    public BasicSensorModel(Station sensingStation, Condition metar, float scale) {
        super(sensingStation, metar);

        this.scale = scale;
    }

    public BitmapDescriptor getSensorBitmapDesc(Context context) {
        // At scale 1 the pill is 25 px tall, and 32 px plus the text wide; with 30 px of text it
        // is 62 px wide.
        int h = (int) (25 * scale);
        float textWidth = 0;
        int minIconWidth = (int) (32 * scale);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The temperature text is 70% of the pill height, both when it is measured here and when
        // it is drawn below.
        paint.setTextSize(h * 0.7f);

        if (metar.temperature != null) {
            if (paint.measureText(this.metar.temperature.getDescription()) > 0) {
                textWidth = paint.measureText(this.metar.temperature.getDescription());
            }
        }

        int w = (int) (minIconWidth + textWidth);

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        w = canvas.getWidth();
        h = canvas.getHeight();

        RectF rectF = new RectF(0, 0, w, h);
        paint.setColor(Color.WHITE);
        // A corner radius of half the height turns both ends into semicircles.
        canvas.drawRoundRect(rectF, h * 0.5f, h * 0.5f, paint);

        // The icon is chosen by weather code and daylight. If MediaManager returns null, the pill
        // is drawn without an icon.
        Bitmap weatherIconBmp = MediaManager.getInstance().getBitmap(context, Resources.getConditionImageId(context, this.metar.weatherCodeValue, this.metar.daylight).intValue());
        if (weatherIconBmp != null) {
            // The icon is scaled into the h-by-h square at the left edge.
            canvas.drawBitmap(weatherIconBmp, null, new Rect(0, 0, h, h), null);
        }
        paint.setColor(Color.BLACK);

        if (metar.temperature != null) {
            paint.setTextSize(h * 0.7f);

            // The text starts right after the icon square, with its baseline at 75% of the height.
            // This leaves 7 scale units of padding on the right, the 32 minus 25 in the width.
            canvas.drawText(this.metar.temperature.getDescription(), h, h * 0.75f, paint);
        }

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bmp);
        bmp.recycle();

        return descriptor;
    }
}
