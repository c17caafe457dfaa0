/*
 * Draws the marker bitmap for a local storm report item. More than one report gets a blue
 * stacked-circle badge, cached per pixel size, with the count drawn on top; a single report gets
 * its type's image. The bitmap becomes a map BitmapDescriptor and is then recycled.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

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

import java.util.Locale;

final class LSRMarkerIconFactory {

    static BitmapDescriptor createMarkerIcon(Context context, String type, int itemCount) {
        float scale = context.getResources().getDisplayMetrics().density;

        Bitmap icon;
        if (itemCount > 1) {
            // Sizes are dp scaled by screen density: at density 2.0 the badge is 60 px and the
            // text 24 px.
            int scaledSize = (int) (30 * scale);
            int scaledTextSize = (int) (12 * scale);

            // region Add marker background
            String backgroundCacheString = String.format(Locale.US, "LSR_Marker_Background_%d", scaledSize);
            Bitmap backgroundIcon = MediaManager.getInstance().getBitmapFromCache(backgroundCacheString);
            // The cache key includes the pixel size, so each size is drawn once. A cached bitmap
            // that was recycled is drawn again.
            if (backgroundIcon == null || backgroundIcon.isRecycled()) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStrokeWidth(1 * scale);

                backgroundIcon = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(backgroundIcon);

                // Circles are drawn from i = 2 down to 0, each filled blue then outlined white, so
                // i = 0 ends on top. At 60 px and density 2 the centres are (22,38), (26,34) and
                // (30,30), with radii 20, 22 and 24.
                for (int i = 2; i >= 0; i--) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.rgb(0, 158, 255));
                    canvas.drawCircle(scaledSize / 2 - (i * 2 * scale), scaledSize / 2 + (i * 2 * scale), scaledSize / 2 - ((i + 3) * scale), paint);

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(scaledSize / 2 - (i * 2 * scale), scaledSize / 2 + (i * 2 * scale), scaledSize / 2 - ((i + 3) * scale), paint);
                }

                MediaManager.getInstance().addBitmapToCache(backgroundCacheString, backgroundIcon);
            }
            // endregion

            // region Add text on top of background
            Paint mFillInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mFillInnerPaint.setTextSize(scaledTextSize);
            mFillInnerPaint.setTypeface(Typeface.DEFAULT_BOLD);

            Bitmap textIcon = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(textIcon);

            mFillInnerPaint.setColor(Color.WHITE);
            String text = itemCount < 100 ? Integer.toString(itemCount) : ">99";

            float measureText = mFillInnerPaint.measureText(text);
            // The text is centred by half its measured width. Its baseline sits half the text size
            // below the middle, raised 2 dp: 30 + 12 - 4 = 38 px at density 2.
            iconCanvas.drawText(text, (scaledSize / 2) - (measureText / 2), (scaledSize / 2) + (scaledTextSize / 2f) - (2 * scale), mFillInnerPaint);
            // endregion

            icon = BitmapHelper.overlayBitmaps(backgroundIcon, textIcon);
            textIcon.recycle();
        } else {
            int iconId = Resources.getLSRMapImageId(type);
            // A single report uses a 28 dp image picked by report type, which is 56 px at density
            // 2.
            icon = MediaManager.getInstance().getBitmap(context, iconId, (int)(28 * scale));
        }

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(icon);
        icon.recycle();
        return bitmapDescriptor;
    }
}
