/*
 * For each station with a condition, adds two markers at the station's coordinate. The first is
 * the icon from SensorIconRenderer, rotated by the wind bearing. The second is an unrotated text
 * bitmap with temperature and dew point to the left of centre and the station identifier, without
 * its first character, to the right. Both markers map to one SensorModel through addMarkerModel,
 * so SensorsLayer treats them as one station. onCreate requires AdvancedSensorsLayerOptions before
 * the base class does its own setup.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors.Advanced;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.Sensors.SensorModel;
import com.bradanor.velocityweather.Map.Layers.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class AdvancedSensorsLayer extends SensorsLayer
{
    @Override
    protected void onCreate(LayerOptions options)
    {
        Preconditions.checkInstanceOf(options, AdvancedSensorsLayerOptions.class);
        super.onCreate(options);
    }

    @Override
    protected void addSensorMarker(Sensor station, Condition metar)
    {
        // The bearing is the wind direction minus 90, raised into non-negative degrees. For
        // example, 45 becomes -45 and then 315. With no wind direction it stays 0, which leaves
        // the barb pointing east.
        float bearing = 0;

        if (metar.windDirection != null)
            bearing = (float)(metar.windDirection.getSourceValue() - 90);

        while (bearing < 0)
            bearing += 360;

        // The anchor (0.15, 0.33) puts the station circle's centre on the coordinate. At scale 1
        // the icon is 65x30 with its centre at (10, 10), and 10/65 ≈ 0.15, 10/30 ≈ 0.33. The
        // rotation also pivots there.
        BitmapDescriptor icon = SensorIconRenderer.createIcon(metar, getScale());
        Marker marker = addMarker(new MarkerOptions()
                .position(station.coordinate)
                .anchor(0.15f, 0.33f)
                .icon(icon)
                .rotation(bearing)
                .zIndex(getZIndex())
        );

        // The label bitmap is 30 units high, and its text is 45% of that height.
        int height = (int) (30 * getScale());

        // Create paint to measure the lengths of the strings.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(height * 0.45f);

        // Holds the widest of the three strings, so one width fits every label on either side.
        float textWidths = 0;

        if (metar.temperature != null)
            textWidths = p.measureText(metar.temperature.getDescription(Units.Celsius, Units.Fahrenheit));

        if (metar.dewPoint != null)
        {
            float textWidth = p.measureText(metar.dewPoint.getDescription(Units.Celsius, Units.Fahrenheit));

            if (textWidth > textWidths)
                textWidths = textWidth;
        }

        if (station.identifier != null)
        {
            // The identifier is measured and drawn with its first character dropped.
            float textWidth = p.measureText(station.identifier.substring(1));

            if (textWidth > textWidths)
                textWidths = textWidth;
        }

        // Background is the height plus three times the text width.
        float backgroundWidth = textWidths + (2 * textWidths + height);

        // Bitmap
        Bitmap bitmap = Bitmap.createBitmap((int)backgroundWidth, height, Bitmap.Config.ARGB_8888);
        // For example, a widest text of 20 px and a height of 30 give a 90 px bitmap: text on the
        // left ends at x = 30 and the identifier starts at x = 60. That leaves a gap one height
        // wide in the middle.
        Canvas canvas = new Canvas(bitmap);

        // Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        paint.setTextSize(canvasHeight * 0.45f);

        if (metar.temperature != null)
        {
            paint.setColor(Color.RED);

            String temp = metar.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
            float textWidth = paint.measureText(temp);
            // Text is right-aligned against the left edge of the central gap; the integer
            // divisions truncate odd sizes.
            float x = (canvasWidth / 2) - (canvasHeight / 2) - textWidth;
            // Temperature sits on the upper line at 45% of the height, dew point on the lower line
            // at 90%, and the identifier at 72.5%, between them.
            canvas.drawText(temp, x, canvasHeight * 0.45f, paint);
        }

        if (metar.dewPoint != null)
        {
            paint.setColor(Color.parseColor("#FF009600"));

            String dewPoint = metar.dewPoint.getDescription(Units.Celsius, Units.Fahrenheit);
            float textWidth = paint.measureText(dewPoint);
            float x = (canvasWidth / 2) - (canvasHeight / 2) - textWidth;
            canvas.drawText(dewPoint, x, canvasHeight * 0.9f, paint);
        }

        if (station.identifier != null)
        {
            paint.setColor(Color.BLACK);

            float x = (canvasWidth / 2) + (canvasHeight / 2);
            canvas.drawText(station.identifier.substring(1), x, canvasHeight * 0.725f, paint);
        }

        // Finalize
        BitmapDescriptor cd = BitmapDescriptorFactory.fromBitmap(bitmap);
        bitmap.recycle();

        // Anchored at its centre, so the blank middle gap lies over the station circle of the
        // first marker.
        Marker marker2 = addMarker(new MarkerOptions()
                .position(station.coordinate)
                .anchor(0.5f, 0.5f)
                .icon(cd)
                .zIndex(getZIndex())
        );

        // Both markers share one model instance, so a click on either reports the same station.
        // When the refresh task collects markers by model, it finds both.
        SensorModel pair = new SensorModel(station, metar);
        addMarkerModel(marker, pair);
        addMarkerModel(marker2, pair);
    }
}
