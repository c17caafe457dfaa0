/*
 * A TextView that picks its own text size when its size changes, choosing the largest size that
 * fits the available width, height or both within a minimum and maximum. The constructors read
 * which dimensions to fit and optional text. initPaints then takes the range from the current text
 * size, with the maximum at twice the minimum, and sizes per-size measurement caches; the size
 * setters rebuild those caches. onSizeChanged walks candidate sizes upward with a copy of the
 * view's paint and applies the result in pixels.
 */
package com.bradanor.mobilemet.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.baynews9.baynews9plus.R;

public class TextAutoFit extends TextView {

    private final Context context;

    /**
     * Sizes are whole pixels; the minimum is truncated from getTextSize.
     */
    private int minTextSize;
    private int maxTextSize;

    boolean autoFitWidth;
    boolean autoFitHeight;

    /**
     * Slot k holds the measurement for size minTextSize + k + 1, and 0 marks a slot not yet
     * measured.
     */
    private float[] widthCache;
    private float[] heightCache;

    private TextPaint workPaint;
    /**
     * The text measured for width fitting is fixed once read; only the constructor and initPaints
     * set it, so later setText calls do not change what is measured.
     */
    private String text;

    public TextAutoFit(Context context) {
        super(context);
        this.context = context;
        this.autoFitWidth = false;
        // Without attributes the view fits height only.
        this.autoFitHeight = true;
        this.text = null;
        this.initPaints();
    }

    public TextAutoFit(Context context, AttributeSet attr) {
        super(context,attr);
        this.context = context;

        autoFitWidth = false;
        autoFitHeight = false;

        TypedArray array = context.obtainStyledAttributes(attr,R.styleable.TextAutoFit);
        boolean found_style = false;
        for(int i=0;i<array.getIndexCount();i++) {
            int attr_id = array.getIndex(i);
            // styleable indices: 0 = fit width, 1 = text, 2 = fit height
            switch(attr_id) {
                case 0:
                    autoFitWidth = array.getBoolean(attr_id,false);
                    found_style = true;
                    break;

                case 2:
                    autoFitHeight = array.getBoolean(attr_id,false);
                    found_style = true;
                    break;

                case 1:
                    this.text = array.getString(attr_id);
                    found_style = true;
                    break;
            }
        }
        array.recycle();

        // if they didn't set any style (width or height) assume they want to set the height
        if(!found_style) {
            this.autoFitHeight = true;
        }

        this.initPaints();
    }

    private void initPaints() {
        this.workPaint = new TextPaint();
        // A copy of the view's paint lets trial sizes be measured without changing the size the
        // text is drawn at.
        this.workPaint.set(this.getPaint());

        // calculate the min/max sizes for the cache arrays
        this.minTextSize = (int) getTextSize();
        this.maxTextSize = this.minTextSize * 2; /// some reasonable max

        if(this.autoFitWidth) {
            if (this.text == null) {
                this.text = getText().toString();
            }
            // Each cache has minTextSize slots, one per size above the floor up to twice it. The
            // size setters rebuild the caches for a new range.
            this.widthCache = new float[this.minTextSize];
        }

        if(this.autoFitHeight) {
            this.heightCache = new float[this.minTextSize];
        }
    }

    public float getMinTextSize() {
        return this.minTextSize;
    }

    /**
     * The new range takes effect on the next size change; the current text size is not recomputed
     * here.
     */
    public void setMinTextSize(int size) {
        this.minTextSize = size;
        resetCaches();
    }

    public float getMaxTextSize() {
        return this.maxTextSize;
    }

    public void setMaxTextSize(int size) {
        this.maxTextSize = size;
        resetCaches();
    }

    // Rebuilds the measurement caches for the current size range; an empty range gives empty caches.
    private void resetCaches() {
        // Min 12 and max 36 give 24 slots for sizes 13 to 36; a max at or below the min gives
        // empty caches, and the fitting loops then never run.
        int len = Math.max(0, this.maxTextSize - this.minTextSize);
        if(this.autoFitWidth)
            this.widthCache = new float[len];
        if(this.autoFitHeight)
            this.heightCache = new float[len];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a real change of width or height triggers refitting.
        if(w != oldw || h != oldh) {
            // Without width fitting the width sets no limit, so the height result is compared
            // against maxTextSize.
            int horizontalFit = maxTextSize;
            if(this.autoFitWidth) {
                int availableWidth = w - getPaddingLeft() - getPaddingRight();
                if(availableWidth > 0) {

                    // Starts from the floor, so if even the smallest candidate is too wide the
                    // minimum is used.
                    horizontalFit = this.minTextSize;
                    int fontSize;
                    // Sizes grow upward and the loop stops at the first one that does not fit. For
                    // min 20, max 40, 300 px available, and widths of 290 at 28 and 310 at 29, the
                    // loop gives 28.
                    for (fontSize = minTextSize + 1; fontSize <= this.maxTextSize; ++fontSize) {
                        int index = fontSize - this.minTextSize - 1;
                        float textWidth;

                        if (this.widthCache[index] != 0) {
                            textWidth = this.widthCache[index];
                        } else {
                            this.workPaint.setTextSize(fontSize);
                            textWidth = this.workPaint.measureText(this.text);
                            this.widthCache[index] = textWidth;
                        }

                        if (textWidth <= availableWidth) {
                            horizontalFit = fontSize;
                        } else {
                            break;
                        }
                    }
                }
            }

            // If height fitting is off or the available height is not positive, the width result
            // is used unchanged.
            int verticalFit = horizontalFit;
            if(this.autoFitHeight) {
                int availableHeight = h - getPaddingTop() - getPaddingBottom();
                if(availableHeight > 0) {
                    verticalFit = this.minTextSize;
                    int fontSize;
                    for (fontSize = minTextSize + 1; fontSize <= this.maxTextSize; ++fontSize) {
                        int index = fontSize - this.minTextSize - 1;
                        float textHeight;
                        if (this.heightCache[index] != 0) {
                            textHeight = this.heightCache[index];
                        } else {
                            workPaint.setTextSize(fontSize);
                            Paint.FontMetrics metrics = workPaint.getFontMetrics();
                            // Line height from the top and bottom font metrics, which does not
                            // depend on the text itself.
                            textHeight = metrics.bottom - metrics.top;
                            this.heightCache[index] = textHeight;
                        }

                        if (textHeight <= availableHeight) {
                            verticalFit = fontSize;
                        } else {
                            break;
                        }
                    }

                    // pick the smaller of the two
                    verticalFit = (verticalFit < horizontalFit) ? verticalFit : horizontalFit;
                }
            }

            if(this.autoFitWidth || this.autoFitHeight) {
                // The pixel unit matches the sizes measured above, so the chosen size is applied
                // without any density scaling.
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, verticalFit);
            }
        }
    }
}
