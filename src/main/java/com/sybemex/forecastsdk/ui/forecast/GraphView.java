/*
 * Draws an hourly chart as a filled area under a curve, with hour labels along the bottom, a value
 * label and icon above each point, and, for wind, a compass direction above each icon. displayData
 * sets the chart type and the formatter's time zone, then prepareData turns the list into point,
 * label and icon lists sized from the view's measured dimensions. buildDataPath turns the points
 * into a closed polygon, and invalidate schedules onDraw to paint everything. The lists are
 * rebuilt together on each prepare and indexed in parallel when drawing; data prepared before
 * measurement is laid out with zero sizes.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.UnitConverter;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.bradanor.mobilemet.utils.images.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

final class GraphView extends View {
    public enum GraphType
    {
        FORECAST,
        PRECIP,
        WIND
    }

    /**
     * Set in prepareData for an entry whose GMT hour matches the current hour. They are not
     * cleared between prepares, so an earlier value stays if no entry matches.
     */
    Point nowp1;
    Point nowp2;

    private GraphType graphType;

    private static final int NUM_LABELS_PER_SCREEN = 7;
    /**
     * Pixel allowance for the hour-label row. prepareData places the labels relative to it and
     * subtracts the same 21 again as a literal when computing usable height.
     */
    private static final int TIME_LABEL_HEIGHT = 21;

    private List<Point> curvePoints;
    private List<CurveLabel> timeLabels;
    private List<CurveLabel> valueLabels;
    private List<CurveLabel> windDirectionLabels;
    private List<IconInfo> iconInfos;

    private Path dataPath;
    private Paint paint;

    private SimpleDateFormat mDateFormatter;
    private Context context;

    public GraphView(final Context context) {
        super(context);

        this.graphType = GraphType.FORECAST;
        this.curvePoints = new ArrayList<>();
        this.timeLabels = new ArrayList<>();
        this.valueLabels = new ArrayList<>();
        this.windDirectionLabels = new ArrayList<>();
        this.iconInfos = new ArrayList<>();

        this.context = context;

        setUpDrawing();
    }

    public GraphView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.graphType = GraphType.FORECAST;
        this.curvePoints = new ArrayList<>();
        this.timeLabels = new ArrayList<>();
        this.valueLabels = new ArrayList<>();
        this.windDirectionLabels = new ArrayList<>();
        this.iconInfos = new ArrayList<>();

        this.context = context;

        setUpDrawing();
    }

    public GraphView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.graphType = GraphType.FORECAST;
        this.curvePoints = new ArrayList<>();
        this.timeLabels = new ArrayList<>();
        this.valueLabels = new ArrayList<>();
        this.windDirectionLabels = new ArrayList<>();
        this.iconInfos = new ArrayList<>();

        this.context = context;

        setUpDrawing();
    }

    /**
     * The curve's fill colour comes from the shared colour scheme. The hour pattern follows the
     * device's 24-hour setting: "HH", or "ha" for hour plus am/pm marker.
     */
    private void setUpDrawing() {
        this.paint = new Paint();
        this.paint.setColor(Color.parseColor(BaronForecast.getInstance().getColorScheme()));

        mDateFormatter = new SimpleDateFormat(DateFormat.is24HourFormat(this.getContext()) ? "HH" : "ha");
    }

    /**
     * The view should already be measured, because prepareData reads the measured width and
     * height.
     */
    public final void displayData(@NonNull final List<HourlyForecast> hourlyForecasts, @NonNull final TimeZone timeZone, @NonNull final GraphType graphType) {
        this.graphType = graphType;
        this.mDateFormatter.setTimeZone(timeZone);
        prepareData(hourlyForecasts);
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // dataPath stays null until a non-empty list has been prepared, so the curve is not drawn
        // before then.
        if (this.dataPath != null) {
            canvas.drawPath(this.dataPath, this.paint);
        }

        for (CurveLabel label : timeLabels) {
            label.addToCanvas(canvas);
        }

        // Paint used only to draw the icon bitmaps; a new one is created on every draw.
        Paint paintBackgroundForIcon = new Paint();
        paintBackgroundForIcon.setAntiAlias(true);
        paintBackgroundForIcon.setColor(Color.WHITE);

        // With no icons nothing has been prepared, and returning here keeps the lookups below from
        // indexing an empty list.
        if (iconInfos.size() == 0) {
            return;
        }

        // valueLabels and iconInfos are filled in the same loop, so index i of one matches index i
        // of the other.
        int index = 0;
        for (CurveLabel label : this.valueLabels) {
            label.addToCanvas(canvas);

            IconInfo ii = iconInfos.get(index);

            canvas.drawBitmap(ii.icon, ii.x, ii.y, paintBackgroundForIcon);
            index++;
        }

        index = 0;
        for (CurveLabel label : this.windDirectionLabels) {
            final IconInfo ii = iconInfos.get(index);
            float textWidth = paint.measureText(label.text);

            // Wind labels are repositioned at draw time: 10 px above the icon's top, and shifted
            // left of the icon centre by twice the text width measured with the curve paint. For
            // other chart types the text is empty and nothing visible is drawn.
            label.y = ii.y - 10;
            label.x = (ii.x + ii.width / 2) - (textWidth * 2);

            label.addToCanvas(canvas);
            index++;
        }
    }

    /**
     * The first pass builds hour labels and finds the value range. The second pass maps each value
     * to a point and builds value labels, direction labels and icons, and then the path is
     * rebuilt. A null or empty list returns at once and leaves the previous lists and path in
     * place.
     */
    public final void prepareData(List<HourlyForecast> hourlyForecasts) {
        if (hourlyForecasts == null || hourlyForecasts.size() == 0) {
            return;
        }

        Date now = new Date();

        final int indexOffset = 0;
        float tempTest;
        // Starting bounds: any value below 200 lowers the minimum, and any value above -100 raises
        // the maximum.
        float minTemp = 200.0f, maxTemp = -100.0f;

        Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();
        Units windUnits = BaronForecast.getInstance().getWindUnits();

        int xoffset = 0;
        // The division is done in integers before widening: a 1000 px view with 24 entries gives
        // 41, so labels sit at 0, 41, 82 and so on. The compound += on the int offset truncates
        // back to int.
        float xincrement = this.getMeasuredWidth() / hourlyForecasts.size();

        this.timeLabels.clear();

        // With indexOffset at 0, the bound and the break together visit each index from 0 to
        // size-1 exactly once.
        for (int i = 0; i <= hourlyForecasts.size() + indexOffset; i++) {
            if (i >= hourlyForecasts.size()) {
                break;
            }

            final HourlyForecast hourlyForecast = hourlyForecasts.get(i);
            final CurveLabel timeLabel = new CurveLabel();
            // The baseline sits 31 px above the bottom: 21 for the label row plus 21/2, which is
            // 10 in integer arithmetic.
            timeLabel.y = this.getMeasuredHeight() - TIME_LABEL_HEIGHT - TIME_LABEL_HEIGHT / 2;

            String date = mDateFormatter.format(hourlyForecast.validBegin).toLowerCase();

            // In 12-hour mode the lowercased text loses its last character, e.g. "3pm" becomes
            // "3p"; in 24-hour mode "15" becomes "15h".
            if (!DateFormat.is24HourFormat(this.context)) {
                String dateX = date.substring(0, date.length() - 1);
                timeLabel.text = dateX;
            }
            else {
                timeLabel.text = date + "h";
            }

            timeLabel.x = xoffset;

            this.timeLabels.add(timeLabel);

            if(sameHour(now, hourlyForecast.validBegin)) {
                final int pixleSize = (this.getMeasuredHeight() / 10);
                final int pixleSize2 = (this.getMeasuredHeight() / 9);

                nowp1 = new Point((int)timeLabel.x +pixleSize, (int)(timeLabel.y - pixleSize2));
            }

            xoffset += xincrement;

            // The plotted value is temperature for FORECAST, wind speed for WIND and precipitation
            // probability otherwise. A FORECAST or WIND entry missing its own field also falls
            // through to precipitation, and an entry with none of these counts as 0.
            if (this.graphType == GraphType.FORECAST && hourlyForecast.temperature != null) {
                tempTest = (float)hourlyForecast.temperature.getValue(tempUnits, tempUnits);
            }
            else if (this.graphType == GraphType.WIND && hourlyForecast.windSpeed != null) {
                tempTest = (float)hourlyForecast.windSpeed.getValue(windUnits, windUnits);
            }
            else if (hourlyForecast.precipitationProbability != null) {
                tempTest = (float)hourlyForecast.precipitationProbability.getSourceValue();
            }
            else {
                tempTest = 0;
            }

            if (tempTest < minTemp) {
                minTemp = tempTest;
            }
            if (tempTest > maxTemp) {
                maxTemp = tempTest;
            }

            // Precipitation always uses a fixed 0..100 scale, so the computed bounds are
            // overwritten on every pass.
            if (this.graphType == GraphType.PRECIP) {
                minTemp = 0;
                maxTemp = 100;
            }

        }

        // maxTemp becomes the value range between the padded minimum and the maximum
        minTemp -= 5;
        maxTemp -= minTemp;

        // Plot height excludes the 21 px label row. 40% of it is left empty at both top and
        // bottom, so the curve spans at most the middle fifth.
        float usable = this.getMeasuredHeight();
        usable -= 21;

        float border = usable * .4f;

        float tempFactor = 5.0f;

        // Worked example with a measured height of 221 and values from 60 to 80: usable 200,
        // border 80, range 80-55 = 25, factor (200-160)/25 = 1.6. The value 60 maps to
        // (60-55-5)*1.6 = 0, giving y = 120; the value 80 maps to 32, giving y = 88. If the range
        // is not positive, the factor stays 5.
        if (maxTemp > 0) {
            tempFactor = (usable - 2 * border) / maxTemp;
        }

        this.curvePoints.clear();
        this.valueLabels.clear();
        this.windDirectionLabels.clear();
        this.iconInfos.clear();

        // The icon edge is a quarter of the view height, forced to at least 1 px so an unmeasured
        // view still requests a bitmap.
        int iconSize = (int)(this.getMeasuredHeight() * .25);
        if (iconSize == 0) {
            iconSize = 1;
        }

        int cp = 0;
        for (HourlyForecast hf : hourlyForecasts) {

            if (this.graphType == GraphType.FORECAST && hf.temperature != null) {
                tempTest = (float)hf.temperature.getValue(tempUnits, tempUnits);
            } else if (this.graphType == GraphType.WIND && hf.windSpeed != null) {
                tempTest = (float)hf.windSpeed.getValue(windUnits, windUnits);
            } else if (hf.precipitationProbability != null) {
                tempTest = (float)hf.precipitationProbability.getSourceValue();
            } else {
                tempTest = 0;
            }

            // Subtracting the padded minimum and then the 5 of padding puts the smallest value at
            // 0 before scaling.
            tempTest -= minTemp;

            tempTest -= 5;

            tempTest *= tempFactor;

            // Each point reuses the x of its matching hour label from the first pass, so curve,
            // labels and icons line up column by column.
            xoffset =(int)this.timeLabels.get(cp++).x;

            final Point point = new Point(xoffset, (int)(usable - border - tempTest));
            this.curvePoints.add(point);

            String value = "";
            String direction = "";

            if (this.graphType == GraphType.FORECAST && hf.temperature != null) {
                direction = "";
                value = Math.round((float)hf.temperature.getValue(tempUnits, tempUnits)) + "\u00ba";
            } else if (this.graphType == GraphType.WIND && hf.windSpeed != null) {
                float windSpeed = (float)hf.windSpeed.getValue(windUnits, windUnits);
                value = "";

                // Speeds below 10 get a leading space, and the speed is truncated rather than
                // rounded, e.g. 7.9 shows " 7".
                if (windSpeed < 10) {
                    value = " ";
                }

                value += (int)windSpeed;

                direction = UnitConverter.degreesToCompass(hf.windDirection.getSourceValue());

            } else if (hf.precipitationProbability != null) {
                direction = "";
                value = Math.round(hf.precipitationProbability.getSourceValue()) + "%";
            }

            CurveLabel valueLabel = new CurveLabel();
            valueLabel.text = value;
            valueLabel.x = point.x;
            // The value label sits an eighth of the view height below its curve point.
            valueLabel.y = point.y + this.getMeasuredHeight() / 8;
            this.valueLabels.add(valueLabel);

            if(sameHour(now, hf.validBegin)) {
                final int pixleSize = (this.getMeasuredHeight() / 10);
                final int pixleSize2 = (this.getMeasuredHeight() / 15);

                nowp2 = new Point((int)valueLabel.x +pixleSize, (int)(valueLabel.y + pixleSize2));
            }

            // A direction label is added for every entry, empty for non-wind charts, so it stays
            // index-aligned with the icons that onDraw pairs it with.
            CurveLabel windDirLabel = new CurveLabel();
            windDirLabel.x = point.x;
            windDirLabel.y = 15;
            windDirLabel.text = direction;

            this.windDirectionLabels.add(windDirLabel);

            int iconKey;

            // FORECAST uses the entry's weather code, with the night variant when daylight is
            // false; WIND and PRECIP use fixed icon codes.
            if (this.graphType == GraphType.FORECAST) {
                iconKey = ImageUtil.getSybeMexIcon(hf.weatherCodeValue, !hf.daylight);
            }
            else if (this.graphType == GraphType.WIND) {
                iconKey = ImageUtil.getSybeMexIcon(9100, false);
            }
            else {
                iconKey = ImageUtil.getSybeMexIcon(14, false);
            }

            Bitmap b = MediaManager.getInstance().getBitmap(this.getContext(), iconKey, iconSize);

            int width = b.getWidth();
            int width2 = b.getWidth() / 2;
            int width4 = b.getWidth() / 4;
            int height = b.getHeight();

            // The icon is placed above the value label: its left edge is a quarter of its width
            // left of the label x, and its bottom edge is half its width above the label baseline.
            iconInfos.add(new IconInfo(b, valueLabel.x - width4, valueLabel.y - width2 - height, width, height));
        }

        this.dataPath = this.buildDataPath();
    }

    /**
     * Builds a closed outline from the bottom-left corner up to the first point's height, through
     * every point, flat to the right edge at the last point's height, then down and back, so the
     * filled area runs edge to edge. It needs at least one point, which prepareData ensures by
     * returning early on empty input.
     */
    private Path buildDataPath() {
        final Path dataPath = new Path();

        dataPath.moveTo(0, getMeasuredHeight());
        dataPath.lineTo(0, curvePoints.get(0).y);

        for (int i = 0; i < curvePoints.size(); i++) {
            final Point p = curvePoints.get(i);

            dataPath.lineTo(p.x, p.y);
        }

        dataPath.lineTo(getMeasuredWidth(), curvePoints.get(curvePoints.size() - 1).y);

        dataPath.lineTo(getMeasuredWidth(), getMeasuredHeight());
        dataPath.lineTo(0, getMeasuredHeight());

        dataPath.close();

        return dataPath;
    }

    private class CurveLabel {

        /**
         * Text size is a tenth of the measured height at construction, so labels created before
         * measurement get size 0 and keep it.
         */
        public CurveLabel() {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setStrokeWidth(1.0f);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(getResources().getColor(R.color.white));
            this.paint.setTextSize(getMeasuredHeight() / 10);
        }

        public float x;
        public float y;
        public String text;

        private Paint paint;

        public void addToCanvas(final Canvas canvas) {
            canvas.drawText(text, x, y, paint);
        }
    }

    /**
     * Compares only the hour of day in GMT, so dates on different days with the same GMT hour
     * count as equal.
     */
    private Boolean sameHour(final Date date1, final Date date2) {

        GregorianCalendar gregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        gregorianCalendar.setTime(date1);
        final int date1Hour = gregorianCalendar.get(GregorianCalendar.HOUR_OF_DAY);
        gregorianCalendar.setTime(date2);
        final int date2Hour = gregorianCalendar.get(GregorianCalendar.HOUR_OF_DAY);

        if( date1Hour == date2Hour)
            {return true;}


        return false;
    }

    private class IconInfo {

        public IconInfo(Bitmap icon, float x, float y, int width, int height) {
            this.icon = icon;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public Bitmap icon;
        public int width;
        public int height;
        public float x;
        public float y;
    }

}
