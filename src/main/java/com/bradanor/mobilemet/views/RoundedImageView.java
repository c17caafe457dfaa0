/*
 * Draws its bitmap clipped to a rounded rectangle, with rounding on all four corners, only the top
 * pair, or only the bottom pair. The image is painted through a BitmapShader built from the
 * current drawable and image matrix. Any change of image or view size drops the shader, and onDraw
 * rebuilds it lazily on the next frame. Radius and corner choice come from XML attributes. A
 * drawable that is not a BitmapDrawable gives no shader, so nothing is drawn for it.
 */
package com.bradanor.mobilemet.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baynews9.baynews9plus.R;

public class RoundedImageView extends ImageView {

    protected boolean topCorners = false;
    protected boolean bottomCorners = false;
    /**
     * Corner radius in pixels, used for both the x and y rounding.
     */
    protected float radius;

    BitmapShader shader = null;
    final RectF bounds = new RectF();
    final int[] shadowColors = {Color.argb(200, 0, 0, 0),
                                Color.argb(50,0,0,0)};

    public RoundedImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        // as a sane default, set the rounded corners to whatever natural looks like at 10DP
        this.radius = ctx.getResources().getDisplayMetrics().density * 10;

        // Take attributes for this view into account
        TypedArray array = ctx.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        // Only attributes set in the XML are visited, so unset ones keep the field defaults: no
        // top or bottom rounding and the density-based radius.
        for(int i=0;i<array.getIndexCount();i++) {
            int attr_id = array.getIndex(i);
            // styleable indices: 0 = radius, 1 = bottom corners, 2 = top corners
            switch(attr_id) {
                case 2:
                    topCorners = array.getBoolean(i,true);
                    break;
                case 1:
                    bottomCorners = array.getBoolean(i,false);
                    break;
                case 0:
                    radius = array.getDimension(i,10);  //default 10
                    break;
            }
        }
        // Recycling hands the TypedArray back to the system, so it must not be read after this
        // point.
        array.recycle();

        // An image given in XML may already be set here; if not, the shader stays null until
        // onDraw finds a bitmap.
        updateShaderFromBitmap();
    }

    // Updates internal Shader from the result of getImageMatrix()
    public void updateShaderFromBitmap() {
        Drawable d = getDrawable();
        BitmapDrawable sharedDrawable = d instanceof BitmapDrawable ? (BitmapDrawable) d : null;

        if(sharedDrawable != null && sharedDrawable.getBitmap() != null) {
            shader = new BitmapShader(sharedDrawable.getBitmap(),
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The image matrix maps the bitmap into the view according to the scale type, so the
            // shader samples the bitmap where ImageView would have drawn it.
            shader.setLocalMatrix(getImageMatrix());
        } else {
            shader = null;
        }
    }

    @Override
    public void setImageDrawable(Drawable d) {
        super.setImageDrawable(d);
        // Dropping the shader makes onDraw rebuild it from the new bitmap; the same reset follows
        // each image setter and onSizeChanged, because the image matrix also depends on the view
        // size.
        shader = null;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        shader = null;
    }

    @Override
    public void setImageResource(int res_id) {
        super.setImageResource(res_id);
        shader = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        shader = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // have the Shader for this bitmap(s) now been set up
        if(shader == null) {
            updateShaderFromBitmap();
        }

        // if we managed to get it (they were already set up or we can work with them in this case
        if(shader != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);

            // Both flags set: one rounded rectangle covering the whole canvas.
            if(topCorners && bottomCorners) {
                bounds.left = 0;
                bounds.top = 0;
                bounds.right = canvas.getWidth();
                bounds.bottom = canvas.getHeight();
                canvas.drawRoundRect(bounds, radius, radius, paint);

            } else if(topCorners) {
                // Top only: draw the rounded shape, then a plain strip radius tall over the bottom
                // edge to square the lower corners.
                bounds.left = 0;
                bounds.top = 0;
                bounds.right = canvas.getWidth();
                bounds.bottom = canvas.getHeight();
                canvas.drawRoundRect(bounds, radius, radius, paint);

                bounds.left = 0;
                bounds.top = canvas.getHeight() - radius;
                bounds.right = canvas.getWidth();
                bounds.bottom = canvas.getHeight();
                canvas.drawRect(bounds, paint);
            } else {
                // Bottom only, and also the case with neither flag set: a plain strip radius tall
                // over the top edge squares the upper corners, e.g. radius 30 on a 200-high canvas
                // repaints rows 0 to 30.
                bounds.left = 0;
                bounds.top = 0;
                bounds.right = canvas.getWidth();
                bounds.bottom = canvas.getHeight();
                canvas.drawRoundRect(bounds, radius, radius, paint);

                bounds.left = 0;
                bounds.top = 0;
                bounds.right = canvas.getWidth();
                bounds.bottom = radius;
                canvas.drawRect(bounds, paint);
            }
        }
    }
}
