/*
 * Draws each sensor reading as a pill-shaped map marker: a semi-transparent dark rounded rectangle
 * with the condition icon on the left and, when known, the temperature text to its right. onCreate
 * rejects options of the wrong type before passing them to the base layer. addSensorMarker takes
 * one sensor and its condition and renders the bitmap. It then wraps the bitmap as a marker icon,
 * adds the marker at the sensor's coordinate and pairs the marker with a SensorModel in the base
 * layer.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors.Basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.Sensors.SensorModel;
import com.bradanor.velocityweather.Map.Layers.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class BasicSensorsLayer extends SensorsLayer {
  @Override
  protected void onCreate(LayerOptions options) {
    // The type check runs before super.onCreate, so the base layer never receives options of
    // another type.
    Preconditions.checkInstanceOf(options, BasicSensorsLayerOptions.class);

    super.onCreate(options);
  }

  @Override
  protected void addSensorMarker(Sensor sensor, Condition condition) {
    Context context = getContext();
    float   scale   = getScale();

    // The marker height is 25 density-scaled pixels, so at scale 2 it is 50 px and the text size
    // is 35 px (0.7 of the height).
    int imageSize = (int) (25 * scale);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(imageSize * .7f);

    // The width is 35 scaled pixels for the icon and padding plus the measured width of the
    // temperature text. At scale 2 with text 40 px wide this gives 70 + 40 = 110 px; with no
    // temperature the pill is only the 35 scaled pixels.
    int width = (int) ((int) (35 * scale) + (condition.temperature != null ? textPaint.measureText(condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit)) : 0));

    Bitmap bitmap = Bitmap.createBitmap(width, imageSize, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.parseColor("#b0000000"));
    RectF rectf = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
    // A corner radius of half the height makes both ends fully rounded.
    float  roundPx = (float) canvas.getHeight() * 0.5f;
    canvas.drawRoundRect(rectf, roundPx, roundPx, paint);

    Bitmap iconBitmap = MediaManager.getInstance().getBitmap(context, Resources.getConditionImageId(condition.weatherCodeValue, condition.daylight));
    if (iconBitmap != null) {
      int offset = (int) (3 * scale);
      // The icon is scaled into a square as tall as the bitmap and shifted right by 3 scaled
      // pixels; if no icon bitmap is found, the pill is drawn without one.
      canvas.drawBitmap(iconBitmap, null, new Rect(offset, 0, canvas.getHeight() + offset, canvas.getHeight()), null);
    }

    paint.setColor(Color.WHITE);

    if (condition.temperature != null) {
      // Because the canvas height equals imageSize, this is the same text size used for measuring,
      // so the drawn text fits the width computed above.
      paint.setTextSize((float) canvas.getHeight() * .7f);
      // The text starts just right of the icon square (height plus 3 scaled pixels), with its
      // baseline at 75% of the height.
      canvas.drawText(condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit), canvas.getHeight() + (int) (3 * scale), (float) canvas.getHeight() * .75f, paint);
    }

    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
    // The descriptor is built before recycling, since a recycled bitmap can no longer be drawn
    // from.
    bitmap.recycle();

    Marker marker = addMarker(new MarkerOptions()
            .position(sensor.coordinate)
            .icon(descriptor)
            .zIndex(getZIndex()));

    // Pairs the new marker with a SensorModel holding this sensor and condition.
    addMarkerModel(marker, new SensorModel(sensor, condition));
  }
}
