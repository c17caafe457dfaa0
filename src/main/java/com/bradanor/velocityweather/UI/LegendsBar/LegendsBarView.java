/*
 * Legends bar widget that builds its own LegendsBarModel and LegendsBar presenter, registers with
 * the presenter while attached to a window, and shows either a pager of legend pages or an
 * empty-state text. A long press on the pager shows an info bubble with the value and color under
 * the finger; dragging moves it and lifting the finger hides it. Callers add and remove legends
 * through getLegendsBar. Trio codes are read only in showLegends, so a change takes effect on the
 * next legend update.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.LegendsBar.View.LegendEntryInfoView;
import com.bradanor.velocityweather.Utilities.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LegendsBarView extends LinearLayout implements OnTouchListener, LegendsBarContract.View {

    private TextView emptyText;
    private LegendsViewPager pager;
    private LegendsPagerAdapter pagerAdapter;
    private LegendEntryInfoView infoView;

    private GestureDetectorCompat gestureDetector;

    private LegendsBar legendsBar;

    @NonNull
    private List<String> trioLegendCodes = new ArrayList<>();

    public LegendsBarView(Context context) {
        super(context);
        setupViews();
    }

    public LegendsBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    /**
     * Starts in the empty state, with the text visible and the pager and info bubble gone until
     * the presenter reports legends.
     */
    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_legends_bar, this, true);

        pagerAdapter = new LegendsPagerAdapter();
        pager = (LegendsViewPager) findViewById(R.id.view_legends_bar_pager);
        pager.setAdapter(pagerAdapter);
        pager.setOnTouchListener(this);
        pager.setVisibility(GONE);

        infoView = (LegendEntryInfoView) findViewById(R.id.view_legends_bar_info);
        infoView.setVisibility(GONE);

        emptyText = (TextView) findViewById(R.id.textview_empty);
        emptyText.setVisibility(VISIBLE);

        gestureDetector = new GestureDetectorCompat(getContext(), new LongPressListener());

        LegendsBarModel model = new LegendsBarModel();
        legendsBar = new LegendsBar(model);
        legendsBar.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        legendsBar.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        legendsBar.detachView();
    }

    /**
     * Sets the trio legend codes. Legends with these codes and three palettes render as a trio page
     *
     * @param legendCodes legend codes
     */
    public void setTrioLegendCodes(@Nullable List<String> legendCodes) {
        // Null or empty input becomes a fresh empty list; any other list is kept by reference and
        // copied by the adapter on each showLegends.
        this.trioLegendCodes = !CollectionUtils.notEmpty(legendCodes) ? new ArrayList<>() : legendCodes;
    }

    /**
     * Returns the legends bar presenter
     *
     * @return legends bar presenter
     */
    public LegendsBar getLegendsBar() {
        return legendsBar;
    }


    @Override
    public void showLegends(@NonNull Set<LegendItem> legends) {
        pagerAdapter.setLegends(legends, trioLegendCodes);
        // The adapter reports POSITION_NONE for every page, so this rebuilds all pages from the
        // new list.
        pagerAdapter.notifyDataSetChanged();
        emptyText.setVisibility(GONE);
        pager.setVisibility(VISIBLE);
    }

    @Override
    public void showEmptyLegendsBar() {
        pagerAdapter.clearLegends();
        pagerAdapter.notifyDataSetChanged();
        emptyText.setVisibility(VISIBLE);
        pager.setVisibility(GONE);
    }

    private void positionInfo(int x) {
        Legend.LegendEntry entry = pager.getColor(x);
        if (entry == null) {
            return;
        }

        infoView.setParams(entry.value, entry.color);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoView.getLayoutParams();

        // Keeps the bubble 7 dp from either edge; at density 2 that is 14 px.
        int margin = (int) (7 * Resources.getSystem().getDisplayMetrics().density);

        // Centres the bubble on x, then clamps it. Example: bar 1000 px wide, bubble 100, margin
        // 14; x = 30 gives 30 − 50 − 14 < 0, so left is 14; x = 980 gives 980 + 50 ≥ 986, so left
        // is 1000 − 100 − 14 = 886.
        int leftPos = (int) (x - infoView.getWidth() * .5);
        if (x - infoView.getWidth() * .5 - margin < 0) {
            leftPos = margin;
        } else if (x + infoView.getWidth() * .5 >= getWidth() - margin) {
            leftPos = getWidth() - infoView.getWidth() - margin;
        }

        params.leftMargin = leftPos;
        infoView.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While the bubble shows, move events only reposition it and are consumed, so the pager
        // does not scroll under the finger.
        if (infoView.getVisibility() == VISIBLE && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            positionInfo((int) motionEvent.getRawX());
            return true;
        }

        if (infoView.getVisibility() == VISIBLE && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            infoView.setVisibility(GONE);
        }

        // The detector's result decides whether the event counts as handled; when it returns false
        // the pager handles the touch as usual.
        return gestureDetector.onTouchEvent(motionEvent);
    }

    private final class LongPressListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final void onLongPress(MotionEvent motionEvent) {
            positionInfo((int) motionEvent.getRawX());
            infoView.setVisibility(VISIBLE);
        }
    }
}
