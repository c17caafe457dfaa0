// Stand-in for the SlidingMenu library (a side menu behind the content), used by MobileMetActivity.
// A small working side menu: attachToActivity moves the activity's content into this view; the menu
// view lies over the content's left side, shown or hidden by toggle.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout content;
    private View menu;
    private int behindWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private float fadeDegree;
    private int touchmodeMarginThreshold;
    private int shadowWidth;
    private Drawable shadowDrawable;

    public SlidingMenu(Activity activity) {
        super(activity);
        content = new FrameLayout(activity);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
    }

    public void setMenu(View view) {
        if (menu != null) removeView(menu);
        menu = view;
        menu.setVisibility(View.GONE);
        addView(menu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            content.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        if (menu != null) {
            ViewGroup.LayoutParams params = menu.getLayoutParams();
            params.width = width;
            menu.setLayoutParams(params);
        }
    }

    public void setBehindWidthRes(int resId) {
        setBehindWidth(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchmodeMarginThreshold(int threshold) {
        touchmodeMarginThreshold = threshold;
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == View.VISIBLE;
    }

    public void showMenu() {
        if (menu != null) {
            menu.setVisibility(View.VISIBLE);
            menu.bringToFront();
        }
    }

    public void showContent() {
        if (menu != null) menu.setVisibility(View.GONE);
    }

    public void toggle() {
        if (isMenuShowing()) showContent();
        else showMenu();
    }
}
