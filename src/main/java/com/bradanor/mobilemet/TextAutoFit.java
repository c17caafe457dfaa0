/*
 * Sets a TextView's text size to fill its space: the pixel size found at construction is the
 * minimum, twice that is the maximum, and each size change picks the largest size in that range
 * that still fits. prepareFit copies the view's paint and sizes caches of measured width and line
 * height per candidate size. onSizeChanged fills those caches on demand and applies the result.
 * When both width and height fitting are on, the smaller fitting size wins.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.baynews9.baynews9plus.R;

public class TextAutoFit extends TextView
{
	// Measured text width/height per text size, indexed from minTextSize + 1.
	private float[] widthCache;
	private float[] heightCache;
	/**
	 * Lower bound in pixels, truncated from the text size at construction; the sizes above it, up
	 * to maxTextSize, are the candidates tried.
	 */
	private int minTextSize;
	private int maxTextSize;
	private TextPaint paint;
	/**
	 * String measured for width fitting; only read, and only defaulted to the current text, when
	 * width fitting is on.
	 */
	private String fitText;
	private final Context context;
	boolean autoFitWidth;
	boolean autoFitHeight;

	public TextAutoFit(Context context)
	{
		super(context);
		this.context = context;
		this.autoFitWidth = false;
		this.autoFitHeight = true;
		this.fitText = null;
		prepareFit();
	}

	/**
	 * Reads the styleable entries by index: 0 sets width fitting, 1 sets height fitting, 2 sets
	 * the string to measure. If none of them is present, height fitting is turned on, matching the
	 * one-argument constructor.
	 */
	public TextAutoFit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.autoFitWidth = false;
		this.autoFitHeight = false;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextAutoFit);
		boolean foundAttr = false;
		for (int i = 0; i < ta.getIndexCount(); i++)
		{
			int attr = ta.getIndex(i);
			switch (attr)
			{
				case 0:
					autoFitWidth = ta.getBoolean(attr, false);
					foundAttr = true;
					break;
				case 1:
					autoFitHeight = ta.getBoolean(attr, false);
					foundAttr = true;
					break;
				case 2:
					fitText = ta.getString(attr);
					foundAttr = true;
					break;
				default:
					break;
			}
		}
		ta.recycle();

		if (!foundAttr)
			autoFitHeight = true;

		prepareFit();
	}

	private void prepareFit()
	{
		paint = new TextPaint();
		paint.set(getPaint());
		// Example: an initial size of 20 px gives candidates 21 to 40 and caches of 20 entries,
		// where index i holds size 21 + i.
		minTextSize = (int) getTextSize();
		maxTextSize = minTextSize * 2;
		if (autoFitWidth)
		{
			// Fixed once here, so later text changes do not change what width fitting measures.
			if (fitText == null)
				fitText = getText().toString();
			widthCache = new float[maxTextSize - minTextSize];
		}
		if (autoFitHeight)
		{
			heightCache = new float[maxTextSize - minTextSize];
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if (w != oldw || h != oldh)
		{
			// Start at the maximum; each enabled fit can only lower it. With no usable space, the
			// text ends at twice its starting size; with no fit enabled it is left as it is.
			int size = maxTextSize;

			if (autoFitWidth)
			{
				int avail = w - getPaddingLeft() - getPaddingRight();
				if (avail > 0)
				{
					size = minTextSize;
					for (int asize = minTextSize + 1; asize <= maxTextSize; asize++)
					{
						float width;
						// Zero marks an unmeasured entry, so a width that measures 0, as for an
						// empty string, is measured again on every pass.
						if (widthCache[asize - minTextSize - 1] != 0)
						{
							width = widthCache[asize - minTextSize - 1];
						}
						else
						{
							paint.setTextSize(asize);
							width = paint.measureText(fitText);
							widthCache[asize - minTextSize - 1] = width;
						}
						// The scan stops at the first size that overflows and keeps the one
						// before: if 26 px is the first too wide, size stays 25. If even
						// minTextSize + 1 overflows, size stays minTextSize.
						if (width <= avail)
						{
							size = asize;
						}
						else
						{
							break;
						}
					}
				}
			}

			if (autoFitHeight)
			{
				int avail = h - getPaddingTop() - getPaddingBottom();
				if (avail > 0)
				{
					int hsize = minTextSize;
					for (int asize = minTextSize + 1; asize <= maxTextSize; asize++)
					{
						float height;
						if (heightCache[asize - minTextSize - 1] != 0)
						{
							height = heightCache[asize - minTextSize - 1];
						}
						else
						{
							paint.setTextSize(asize);
							Paint.FontMetrics fm = paint.getFontMetrics();
							// Uses the font's full top-to-bottom extent, not the bounds of the
							// shown characters, so the result does not depend on the text.
							height = fm.bottom - fm.top;
							heightCache[asize - minTextSize - 1] = height;
						}
						if (height <= avail)
						{
							hsize = asize;
						}
						else
						{
							break;
						}
					}
					// Can only lower the size, so with both fits on, the tighter limit wins.
					if (hsize < size)
						size = hsize;
				}
			}

			if (autoFitWidth || autoFitHeight)
				setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	public float getMinTextSize()
	{
		return minTextSize;
	}

	/**
	 * The new bound only takes effect at the next size change. The caches are rebuilt because
	 * their indexes are offsets from minTextSize.
	 */
	public void setMinTextSize(int minTextSize)
	{
		this.minTextSize = minTextSize;
		resetCaches();
	}

	public float getMaxTextSize()
	{
		return maxTextSize;
	}

	public void setMaxTextSize(int maxTextSize)
	{
		this.maxTextSize = maxTextSize;
		resetCaches();
	}

	// Rebuilds the measurement caches for the current size range; an empty range gives empty caches.
	private void resetCaches()
	{
		int len = Math.max(0, maxTextSize - minTextSize);
		if (autoFitWidth)
			widthCache = new float[len];
		if (autoFitHeight)
			heightCache = new float[len];
	}
}
