/*
 * Shows a bitmap scaled to cover the whole view, keeping its aspect ratio and trimming the
 * overflow equally from both edges of the longer side; other drawables draw as usual.
 */
package com.bradanor.mobilemet.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageZoomCrop extends ImageView {
	
	/**
	 * Reused on every draw instead of allocated per frame.
	 */
	final Rect sourceBounds = new Rect();
	final RectF targetBounds = new RectF();
	
	public ImageZoomCrop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is only called when there is no BitmapDrawable to scale and crop.
		if (!(getDrawable() instanceof BitmapDrawable)) {
			super.onDraw(canvas);
			return;
		}
		Bitmap b = ((BitmapDrawable)getDrawable()).getBitmap();
		
		int bitmapWidth = b.getWidth();
		int bitmapHeight = b.getHeight();

		float canvasWidth = getWidth();
		float canvasHeight = getHeight();

		sourceBounds.set(0, 0, bitmapWidth, bitmapHeight);

		// scale to fill the view, cropping the overflow evenly on both sides
		float shiftX = (float) (((bitmapWidth / (float) bitmapHeight * canvasHeight) - canvasWidth) / 2);
		// Example: a 200x100 bitmap in a 100x100 view gives shiftX=50, so it spans x -50..150.
		if (shiftX >= 0) {
			targetBounds.set(-shiftX, 0, (canvasWidth + shiftX), canvasHeight);
		}
		else {
			// The bitmap is relatively taller than the view, so its width is matched instead; e.g.
			// 100x200 in 100x100 gives shiftY=50, so it spans y -50..150.
			float shiftY = (float) (((bitmapHeight / (float) bitmapWidth * canvasWidth) - canvasHeight) / 2);
			targetBounds.set(0, -shiftY, (canvasWidth), (canvasHeight + shiftY));
		}

		canvas.drawBitmap(b, sourceBounds, targetBounds, null);
	}
}
