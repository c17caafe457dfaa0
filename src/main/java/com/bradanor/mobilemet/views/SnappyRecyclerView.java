/*
 * A horizontal RecyclerView that snaps so one item sits centred on the screen after a fling or
 * after scrolling stops. Both fling and onScrollStateChanged take the first and last visible item
 * views from the layout manager. They then work out the scroll that centres either one against the
 * display width. The casts assume a LinearLayoutManager, and the item lookups expect at least one
 * visible item.
 */
package com.bradanor.mobilemet.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SnappyRecyclerView extends RecyclerView {
    public SnappyRecyclerView(Context context)
    {
        super(context);
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY)
    {
        LinearLayoutManager lm = (LinearLayoutManager) this.getLayoutManager();

        // The display width, not the view's own width, is the centring reference, so items centre
        // on the screen.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;

        View lastCompletelyVisible = lm.findViewByPosition(lm.findLastVisibleItemPosition());
        View firstCompletelyVisible = lm.findViewByPosition(lm.findFirstVisibleItemPosition());

        // With a 1080 px screen and 800 px items, offsetRight is 140 and offsetLeft 940. Scrolling
        // by leftSide moves the last item's left edge to 140, and scrolling by -rightSide moves
        // the first item's right edge to 940, centring that item either way.
        int offsetRight = (width - lastCompletelyVisible.getWidth()) / 2;
        int offsetLeft = (width - firstCompletelyVisible.getWidth()) / 2 + firstCompletelyVisible.getWidth();

        int leftSide = lastCompletelyVisible.getLeft() - offsetRight;
        int rightSide = offsetLeft - firstCompletelyVisible.getRight();

        // Slow flings under 1000 px/s snap by position. The first item is centred when the last
        // item's left edge is past the screen middle, or when the first item still reaches the
        // middle and the velocity is positive; otherwise the last item is centred.
        if(Math.abs(velocityX) < 1000)
        {
            int half = width / 2;


            if(lastCompletelyVisible.getLeft() > half)
                smoothScrollBy(-rightSide, 0);
            else if(firstCompletelyVisible.getRight() >= half && velocityX > 0)
                smoothScrollBy(-rightSide, 0);
            else
                smoothScrollBy(leftSide, 0);
        }
        else
        {
            // Fast flings go by direction only: positive velocity centres the last visible item,
            // anything else the first.
            if(velocityX > 0)
                smoothScrollBy(leftSide, 0);
            else
                smoothScrollBy(-rightSide, 0);
        }

        // Returning true reports the fling as handled without calling super.fling, so only the
        // snap scroll runs.
        return true;
    }

    @Override
    public void onScrollStateChanged(int newScrollState)
    {
        super.onScrollStateChanged(newScrollState);

        // State 0 is idle, reached when a drag or a snap scroll ends. A centred item makes both
        // tests below false, so repeated idle callbacks stop scrolling.
        if(newScrollState == 0)
        {
            LinearLayoutManager lm = (LinearLayoutManager) this.getLayoutManager();


            int width = Resources.getSystem().getDisplayMetrics().widthPixels;

            View lastCompletelyVisible = lm.findViewByPosition(lm.findLastVisibleItemPosition());
            View firstCompletelyVisible = lm.findViewByPosition(lm.findFirstVisibleItemPosition());

            int offsetRight = (width - lastCompletelyVisible.getWidth()) / 2;
            int offsetLeft = (width - firstCompletelyVisible.getWidth()) / 2 + firstCompletelyVisible.getWidth();

            int leftSide = lastCompletelyVisible.getLeft() - offsetRight;
            int rightSide = offsetLeft - firstCompletelyVisible.getRight();

            int half = width / 2;

            if(lastCompletelyVisible.getLeft() > half)
            {
                // Centres the item just before the last visible one, clamped to the first visible
                // position so a lone visible item centres itself.
                View previous = lm.findViewByPosition(Math.max(lm.findFirstVisibleItemPosition(), lm.findLastVisibleItemPosition() - 1));
                smoothScrollBy(previous.getLeft() - (width - previous.getWidth()) / 2, 0);
            }
            else if(firstCompletelyVisible.getRight() < half)
                smoothScrollBy(leftSide, 0);

        }
    }
}
