/*
 * Measures and positions children in rows that wrap at the width available inside the padding.
 * onMeasure walks the visible children through the shared FlowRows, starting a new row whenever
 * the next child would pass that width, and copies each row's height into rowHeights. onLayout
 * repeats the same walk and places every child in a cell as wide as the child and as tall as its
 * row, positioned by the child's gravity. onLayout therefore relies on rowHeights from the measure
 * pass before it.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.baynews9.baynews9plus.R;

/**
 * Layout that places its children left to right and wraps them onto a new
 * row when the available width runs out.
 */
public class WrappingLayout extends ViewGroup {
	
    /**
     * Reused for every child so layout allocates no rectangles.
     */
    private Rect resolvedBounds = new Rect();
    private Rect cellBounds = new Rect();
    private FlowRows flow = new FlowRows();
    /**
     * Null until the first onMeasure; onLayout indexes it by row number.
     */
    private int[] rowHeights = null;

    public WrappingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
		int measureWidth = widthSize;
        
        // Children are measured first because the wrapping test below uses their measured widths.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        
        int widthRemaining = measureWidth - paddingLeft - paddingRight;

        flow.reset();

        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            final View child = getChildAt(i);
            // GONE children take no space; INVISIBLE ones still do.
            if (child.getVisibility() != GONE) {
            	int childW = child.getMeasuredWidth();
                int childH = child.getMeasuredHeight();
                
                // For example, with 300 pixels available and flow.x at 240 after two 120-wide
                // children, a third 120-wide child gives 360 > 300 and begins a new row.
                if (flow.x + childW > widthRemaining)
                	flow.newRow();
                flow.add(childW, childH);

            }
        }
        // onLayout reads rowHeights[row] for every row it starts, so heights needs an entry per
        // row; this call ends the last row the same way a wrap ends the others.
        flow.newRow();

        FlowRows result = flow;
        int rowCount = result.heights.size();
        int[] rowHeights = new int[rowCount];
        for (int i = 0; i < rowCount; i++)
            rowHeights[i] = result.heights.get(i);
        this.rowHeights = rowHeights;

        final int width = result.maxWidth + paddingLeft + paddingRight;
        final int height = result.y + getPaddingTop() + getPaddingBottom();

        // EXACTLY takes the spec size; otherwise the content size is used, e.g. a widest row of
        // 250 with 10 pixels of padding each side gives 270.
        final int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) ==
                MeasureSpec.EXACTLY ? widthSize : width;
        final int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) ==
                MeasureSpec.EXACTLY ? heightSize : height;

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow.reset();

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int row = 0;

        // Width comes from the assigned bounds, so rows break at the same points as in onMeasure
        // only when these bounds match the measured width.
        int widthRemaining = r - l - paddingLeft - paddingRight;
        
        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE) {
            	int childW = child.getMeasuredWidth();
                int childH = child.getMeasuredHeight();

                // Same test as in onMeasure, which keeps row in step with the index into
                // rowHeights.
                if (flow.x + childW > widthRemaining)
                {
                	flow.newRow();
                	row++;
                }
                int cellX = flow.x + paddingLeft;
                
                int cellY = flow.y + paddingTop;
                int rowHeight = rowHeights[row];
                
                cellBounds.left = cellX;
                cellBounds.top = cellY;
                cellBounds.right = cellX + childW;
                cellBounds.bottom = cellY + rowHeight;

                // Since the cell is exactly as wide as the child, gravity only moves it
                // vertically: a 30-pixel child with CENTER_VERTICAL in a 50-pixel row sits 10
                // pixels below the row top.
                Gravity.apply(params.gravity, childW, childH, cellBounds, resolvedBounds);
    
                child.layout(resolvedBounds.left, resolvedBounds.top,
                        resolvedBounds.right, resolvedBounds.bottom);
                
                // Advances only after placing, so the next child starts after this one.
                flow.add(childW, childH);
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Guarantees the cast in onLayout; other params are converted through
        // generateLayoutParams(p).
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int gravity = Gravity.TOP | Gravity.START;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.WrappingLayout);
            // Reads the first attribute of the WrappingLayout styleable, keeping TOP | START when
            // it is not set.
            gravity = a.getInt(0, gravity);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
