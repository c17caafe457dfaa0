/*
 * Builds a ship marker icon. A single ship is the ship image at 25 density-scaled pixels. A
 * cluster uses the image at 40 scaled pixels, combined by BitmapHelper.overlayBitmaps with a
 * bitmap holding the ship count in black bold text. The finished bitmap is turned into a
 * BitmapDescriptor and then recycled.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

final class ShipIcons {
  static BitmapDescriptor getShipIcon(Context context, int count) {
    int shipImageId = Resources.getShipImageId();
    float density = context.getResources().getDisplayMetrics().density;

    Bitmap icon;

    if (count > 1) {
      Bitmap shipBitmap = MediaManager.getInstance().getBitmap(context, shipImageId, (int)(40 * density));

      int width = shipBitmap.getWidth();
      int height = shipBitmap.getHeight();

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // The text size is a quarter of the larger side of the image; an 80 px image gives 20 px
      // text.
      paint.setTextSize(width > height ? width / 4 : height / 4);
      paint.setTypeface(Typeface.DEFAULT_BOLD);

      // The text bitmap is as wide as the ship image and 1.25 times as tall, and the count is
      // drawn with its baseline on that bitmap's bottom edge.
      int digitHeight = (int) (height * 1.25f);
      Bitmap bitmapText = Bitmap.createBitmap(width, digitHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmapText);

      paint.setColor(Color.BLACK);

      float textWidth  = paint.measureText(Integer.toString(count));

      // The count is centred horizontally: with a width of 80 and text 20 px wide, x = 40 - 10 =
      // 30.
      canvas.drawText(Integer.toString(count), width / 2 - textWidth / 2, digitHeight, paint);

      icon = BitmapHelper.overlayBitmaps(bitmapText, shipBitmap);

      bitmapText.recycle();
    }
    else {
      icon = MediaManager.getInstance().getBitmap(context, shipImageId, (int)(25 * density));
    }

    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(icon);
    // The descriptor is created before recycling, since a recycled bitmap can no longer be read.
    icon.recycle();

    return markerIcon;
  }
}
