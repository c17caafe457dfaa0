/*
 * Builds marker icons for buoys. A single buoy gets the buoy image at 25 dp. A cluster gets a 40
 * dp image merged with its count in black bold text. The result becomes a BitmapDescriptor, and
 * the source bitmap is then recycled.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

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

final class BuoyIconFactory {
  static BitmapDescriptor createBuoyIcon(Context context, int size) {
    int drawableId = Resources.getBuoyImageId();
    float density = context.getResources().getDisplayMetrics().density;
    Bitmap bitmap;
    // A size above 1 means a cluster; 1 or less gets the plain smaller icon.
    if (size > 1) {
      // Draw number on top of bitmap
      int imageSizeDP = 40;
      Bitmap image = MediaManager.getInstance().getBitmap(context, drawableId, (int) (imageSizeDP * density));
      int imageWidth = image.getWidth();
      int imageHeight = image.getHeight();

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // The text size is a quarter of the image's larger side, e.g. 40 dp at density 2 gives an 80
      // px image and 20 px text.
      paint.setTextSize(imageWidth > imageHeight ? imageWidth / 4 : imageHeight / 4);
      paint.setTypeface(Typeface.DEFAULT_BOLD);

      // The text canvas is 25% taller than the image, and the number's baseline sits at its bottom
      // edge.
      Bitmap text = Bitmap.createBitmap(imageWidth, (int) (imageHeight * 1.25F), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(text);
      paint.setColor(Color.BLACK);
      float x = paint.measureText(Integer.toString(size));
      // Starting at half the width minus half the measured text width centers the number, e.g. 80
      // px wide and 14 px of text starts at x = 33.
      canvas.drawText(Integer.toString(size), imageWidth / 2 - x / 2, text.getHeight(), paint);

      bitmap = BitmapHelper.overlayBitmaps(text, image);
      text.recycle();
    } else {
      int imageSizeDP = 25;
      bitmap = MediaManager.getInstance().getBitmap(context, drawableId, (int) (imageSizeDP * density));
    }

    // fromBitmap is called before recycle, since a recycled bitmap can no longer be read.
    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
    bitmap.recycle();

    return descriptor;
  }
}
