/*
 * Inflates its layout once and keeps the six views it fills. updateSunData and updateMoonData may
 * be called from any thread, because each posts its work to the main looper before touching views.
 * A missing sun event, single time or moon phase shows "---" instead of failing.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.mobilemet.utils.images.ImageUtil;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.sybemex.forecastsdk.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The sun and moon section: sunrise, sunset, dawn and dusk in the location's time zone, and the
 * moon phase with its icon.
 */
final class MasterSunMoonView extends BaseDataView {
    /**
     * One formatter serves all four times; updateSunData changes its time zone in place, and the
     * zone carries over to later calls.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
    private final TextView sunriseTextView;
    private final TextView sunsetTextView;
    private final TextView dawnTextView;
    private final TextView duskTextView;
    private final TextView moonNameTextView;
    private final ImageView moonIcon;

    public MasterSunMoonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.bs_view_sunmoon, this, true);
        sunriseTextView = (TextView) view.findViewById(R.id.bs_tv_sunrise);
        sunsetTextView = (TextView) view.findViewById(R.id.bs_tv_sunset);
        dawnTextView = (TextView) view.findViewById(R.id.bs_tv_dawn);
        duskTextView = (TextView) view.findViewById(R.id.bs_tv_dusk);
        moonNameTextView = (TextView) view.findViewById(R.id.bs_tv_moonName);
        moonIcon = (ImageView) view.findViewById(R.id.bs_iv_moonIcon);
    }

    public final void updateSunData(@Nullable final SunEvents sunEvents, @Nullable final TimeZone timeZone) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null zone keeps the zone the formatter last had (initially the device
                // default), so a call without a zone reuses the previous location's zone.
                if (timeZone != null) timeFormat.setTimeZone(timeZone);
                sunriseTextView.setText(format(sunEvents == null ? null : sunEvents.riseTime));
                sunsetTextView.setText(format(sunEvents == null ? null : sunEvents.setTime));
                dawnTextView.setText(format(sunEvents == null ? null : sunEvents.dawnTime));
                duskTextView.setText(format(sunEvents == null ? null : sunEvents.duskTime));
            }
        });
    }

    private String format(java.util.Date date) {
        // Lowercases the AM/PM marker, so a time prints as "6:42 am"; a null time prints "---".
        return date == null ? "---" : timeFormat.format(date).toLowerCase(Locale.US);
    }

    public final void updateMoonData(@Nullable final MoonPhase moonPhase) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (moonPhase == null) {
                    moonNameTextView.setText("---");
                    // Clearing the icon stops the previous phase's image from staying on screen.
                    moonIcon.setImageDrawable(null);
                    return;
                }
                moonNameTextView.setText(ImageUtil.getBaronMoonName(moonPhase));
                moonIcon.setImageResource(ImageUtil.getBaronMoonIcon(moonPhase));
            }
        });
    }
}
