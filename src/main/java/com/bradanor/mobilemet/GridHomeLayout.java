/*
 * Arranges children in a grid whose column count and gutter come from resources. onMeasure gives
 * every child the column width as an upper bound with unbounded height, then sums the tallest
 * child of each row plus the gutters; onLayout places children left to right with a gutter before
 * each and starts a new row every columns children. It needs a bounded width and an unspecified
 * height, as inside a vertical ScrollView, or onMeasure throws.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baynews9.baynews9plus.R;

public class GridHomeLayout extends ViewGroup {
	final int spacing;
	final int columns;
	
	public GridHomeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.page_margin);
        columns = context.getResources().getInteger(R.integer.columns);
	}
	
	public GridHomeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.page_margin);
        columns = context.getResources().getInteger(R.integer.columns);
	}
	
	public GridHomeLayout(Context c) {
		super(c);
        spacing = c.getResources().getDimensionPixelSize(R.dimen.page_margin);
        columns = c.getResources().getInteger(R.integer.columns);
	}
	
	protected int measureHeight() {
		int bestHeight = 0;
		int tempHeight = 0;
		int rows = 0;
		for (int i=0; i<this.getChildCount(); i++) {
			// With 2 columns and heights 100, 120, 80, 90, rows reaches 3 and the result is 210
			// plus three spacings, matching the top margin, the gap between rows and the bottom
			// margin.
			if ((i%this.columns) == 0) {
				bestHeight += tempHeight;
				tempHeight = 0;
				rows++;
			}
			if (this.getChildAt(i).getMeasuredHeight() > tempHeight) tempHeight = this.getChildAt(i).getMeasuredHeight();
		}
		if (tempHeight > 0) {
			bestHeight += tempHeight;
			rows++;
		}
		return bestHeight + this.spacing*rows;
	}
	
	@Override
	protected void onMeasure(int pixelWidthSpec, int pixelHeightSpec) {
		// Rejects an unspecified width or a bounded height with UnsupportedOperationException.
		if ((MeasureSpec.getMode(pixelWidthSpec) == MeasureSpec.UNSPECIFIED) || (MeasureSpec.getMode(pixelHeightSpec) != MeasureSpec.UNSPECIFIED)) {
			throw new UnsupportedOperationException();
		}
		
		// Measure children
		int childWidthSpec = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(pixelWidthSpec) - (this.columns+1)*this.spacing)/this.columns, MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		this.measureChildren(childWidthSpec, childHeightSpec);
		
		// width comes from the spec, height from the measured rows
		setMeasuredDimension(MeasureSpec.getSize(pixelWidthSpec), measureHeight());
	}

	@Override
	protected void onLayout(final boolean isChanged, int x, int y, int width, int height) {
		int xPos = this.spacing;
		int yPos = this.spacing;
		
		int lastHeight = 0;
		for (int i=0; i<this.getChildCount(); i++) {
			if (i>0) {
				// Every columns-th child starts a row below the tallest child of the previous row.
				if ((i%this.columns) == 0) {
					xPos = this.spacing;
					yPos += lastHeight + this.spacing;
					lastHeight = 0;
				}
			}
			View child = this.getChildAt(i);
			int childH = child.getMeasuredHeight();
			int childW = child.getMeasuredWidth();
			
			int left = xPos;
			int top = yPos;
			int right = left + childW;
			int bottom = top + childH;
			child.layout(left, top, right, bottom);
			
			if (childH > lastHeight) lastHeight = childH;
			// Advances by the child's own measured width, so children narrower than the column
			// pack to the left instead of lining up in columns.
			xPos += childW + this.spacing;
		}
	}
}
