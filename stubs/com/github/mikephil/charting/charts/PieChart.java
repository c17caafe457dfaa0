// Stand-in for MPAndroidChart's PieChart, used by the forecast SDK's CurrentPieView (humidity and
// wind rings). A small working view: it draws the slices of its data set as a ring, each slice in
// its colour, with a hole of the given radius (percent of the ring) and the caption text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private PieData data;
    private boolean touchEnabled = true;
    private float holeRadius = 50f;
    private int holeColor = 0xFFFFFFFF;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    /**
     * The sweep of each slice in degrees, in entry order (slices share 360 by value).
     */
    public float[] getSliceAngles() {
        if (data == null) return new float[0];
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = 0;
        for (PieEntry entry : entries) total += entry.getY();
        float[] angles = new float[entries.size()];
        // Not a method of MPAndroidChart, whose per-slice sweeps come from getDrawAngles. For
        // example, entries 61 and 39 total 100 and give 219.6 and 140.4 degrees. A zero total
        // gives zeros instead of dividing by it.
        for (int i = 0; i < angles.length; i++) angles[i] = total == 0 ? 0 : 360f * entries.get(i).getY() / total;
        return angles;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        PieDataSet set = data.getDataSet();
        float[] angles = getSliceAngles();
        float start = 270f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < angles.length; i++) {
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, Math.max(0, angles[i] - set.getSliceSpace()), true, paint);
            start += angles[i];
        }
        paint.setColor(holeColor);
        canvas.drawCircle(oval.centerX(), oval.centerY(), size / 2 * holeRadius / 100f, paint);
        if (description.getText().length() > 0) {
            paint.setColor(0xFF000000);
            // The caption is drawn at the bottom left here; MPAndroidChart draws it at the bottom
            // right.
            canvas.drawText(description.getText(), 0, getHeight() - paint.descent(), paint);
        }
    }
}
