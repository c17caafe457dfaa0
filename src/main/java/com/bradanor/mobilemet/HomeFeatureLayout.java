/*
 * Pages horizontally through one LinearLayout of feature pages, each assumed to be displayWidth
 * wide. When a touch ends it snaps to the nearest page, and every layout pass scrolls back to the
 * current page. setDisplayWidth must set a non-zero width before any touch ends, because the snap
 * divides by it.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HomeFeatureLayout extends HorizontalScrollView {
	
	GestureDetector gestureDetector;
	int featurePages;
	int displayWidth;
	int currentPage;
	
	public HomeFeatureLayout(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		this.currentPage = 0;
	}
	
	public HomeFeatureLayout(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.currentPage = 0;
	}
	
	public HomeFeatureLayout(Context c) {
		super(c);
		this.currentPage = 0;
	}
	
	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}
	
	public void setFeatureItems(final LinearLayout featureItems) {
		this.addView(featureItems);
		this.featurePages = featureItems.getChildCount();
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
					// Rounds to the nearest page: width 1000 and scrollX 1600 give (1600 + 500) /
					// 1000 = 2.
					currentPage = (HomeFeatureLayout.this.getScrollX() + (HomeFeatureLayout.this.displayWidth/2))/HomeFeatureLayout.this.displayWidth;
					// Clamps to the last page so a drag past the end cannot select a page that
					// does not exist.
					if (currentPage >= (featurePages)) {
						currentPage=featurePages-1;
					}

					HomeFeatureLayout.this.smoothScrollTo(currentPage*HomeFeatureLayout.this.displayWidth,0);
					// Returning true keeps the release from reaching the scroll view's own touch
					// handling, so its fling does not run after the snap starts.
					return true;
				} else return false;
			}
		});
		this.gestureDetector = new GestureDetector(new HomeFeatureGestureListener(this));
	}

	public void moveTo(int pageNum) {
		this.currentPage = pageNum;
		// No clamping here; scrollTo keeps the offset within the scroll range.
		this.scrollTo(this.currentPage*this.displayWidth, 0);
	}
	
	@Override
	protected void onLayout(boolean isChanged, int x, int y, int width, int height) {
		super.onLayout(isChanged, x, y, width, height);
		// Keeps the current page in view after layout passes, such as when sizes change.
		scrollTo(currentPage*displayWidth, 0);
	}
}
