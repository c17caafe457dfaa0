/*
 * Text view that fills its whole area with a rounded rectangle of 5-pixel corner radius, in a
 * settable color, behind its text.
 */
package com.bradanor.mobilemet.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class BTITextView extends TextView
{
    public BTITextView(Context context)
    {
        super(context);
    }
    
    public BTITextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public BTITextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        int w = getWidth();
        int h = getHeight();
        
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = w;
        bounds.bottom = h;
        
        // The fill is drawn before super.draw so that the text appears on top of it.
        canvas.drawRoundRect(bounds, 5, 5, paint);
        super.draw(canvas);
    }

    public void setColor(final int c)
    {
        paint.setColor(c);
        invalidate();
    }
    
    /**
     * Reused on every draw, so no rectangle is allocated per frame.
     */
    final RectF bounds = new RectF();
    final Paint paint = new Paint();
}
