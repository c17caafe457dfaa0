package com.bradanor.mobilemet;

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

import com.baynews9.baynews9plus.R$styleable;

/**
 * ImageView that draws its bitmap with rounded corners
 */
public class RoundedImageView extends ImageView{
	
	protected boolean topCorners = false;
	protected boolean bottomCorners = false;
	protected float radius;
	
    // Shader built from the current bitmap; null when it has to be rebuilt.
    BitmapShader shader = null;
	
    final RectF rect = new RectF();
    
    final int shadowColors[] = new int[] {Color.argb(200, 0, 0, 0), Color.argb(50, 0, 0, 0)};
	
	/**
	 * Creates the view
	 */

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default is 10 dp in pixels: density 2.0 gives 20 px.
        radius = context.getResources().getDisplayMetrics().density * 10F;
        TypedArray ta = context.obtainStyledAttributes(attrs, R$styleable.RoundedImageView);
        int n = ta.getIndexCount();
        // getIndex visits only attributes set in XML, so the getter defaults are never used;
        // absent attributes keep false, false and the density-based radius. Cases 0, 1 and 2 must
        // follow the attribute order in the styleable.
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case 0:
                	topCorners = ta.getBoolean(i, true);
                	break;
                case 1:
                	bottomCorners = ta.getBoolean(i, false);
                	break;
                case 2:
                	radius = ta.getDimension(i, 10f);
                	break;
            }
        }
        ta.recycle();
        updateShaderFromBitmap();
    }
    
    public void updateShaderFromBitmap() {
    	// Any drawable other than a BitmapDrawable draws no shader.
    	BitmapDrawable bd = getDrawable() instanceof BitmapDrawable ? (BitmapDrawable)getDrawable() : null;
    	if(bd ==  null || bd.getBitmap() == null) {
        	shader = null;
    	}
    	else {
    		shader = new BitmapShader(bd.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    		// The image matrix is captured when the shader is built, so the bitmap lines up with
    		// the ImageView scaling in effect at that moment.
    		shader.setLocalMatrix(this.getImageMatrix());
    	}
    }
    
    /*
     * Overridden to drop the cached shader whenever the image changes.
     */
    @Override
    public void setImageDrawable(Drawable d) {
        super.setImageDrawable(d);
        // Clearing the shader makes the next onDraw rebuild it from the new image.
        shader = null;
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        shader = null;
    }
    
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        shader = null;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The image matrix changes with the size, so the next onDraw rebuilds the shader.
        shader = null;
    }
	
	/**
	 * Draws the view
	 */
	@Override
	protected void onDraw(Canvas canvas) {

        // super.onDraw is never called, so when no shader can be built the view draws nothing.
        if(this.shader == null)
        	updateShaderFromBitmap();

        if (this.shader != null) {
            Paint pt = new Paint();
            pt.setAntiAlias(true);
    		pt.setShader(this.shader);

    		if(topCorners && bottomCorners) {
    			rect.left = 0;
    			rect.top = 0;
    			rect.right = canvas.getWidth();
    			rect.bottom = canvas.getHeight();
    			canvas.drawRoundRect(rect, radius, radius, pt);
    		}
    		else if(topCorners) {
    			// draw top rounded corners
    			rect.left = 0;
    			rect.top = 0;
    			rect.right = canvas.getWidth();
    			rect.bottom = canvas.getHeight();
    			canvas.drawRoundRect(rect, radius, radius, pt);

    			// draw start of rectangle where bottom square corners would be
    			rect.left = 0;
    			// Top corners only: a square strip of height radius repaints the bottom corners.
    			// Height 200 and radius 20 give a strip from y 180 to 200.
    			rect.top = canvas.getHeight() - radius;
    			rect.right = canvas.getWidth();
    			rect.bottom = canvas.getHeight();
    			canvas.drawRect(rect, pt);
    		} else {
    			// draw bottom rounded corners
    			rect.left = 0;
    			rect.top = 0;
    			rect.right = canvas.getWidth();
    			rect.bottom = canvas.getHeight();
    			canvas.drawRoundRect(rect, radius, radius, pt);

    			// draw start of rectangle where top square corners would be
    			rect.left = 0;
    			// This branch also runs when neither flag is set, giving square top corners and
    			// rounded bottom ones.
    			rect.top = 0;
    			rect.right = canvas.getWidth();
    			rect.bottom = radius;
    			canvas.drawRect(rect, pt);
    		}
        }
	}
}
