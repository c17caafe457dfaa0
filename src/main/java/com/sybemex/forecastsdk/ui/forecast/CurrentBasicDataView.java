/*
 * Shows the current temperature, a feels-like value, the condition text and icon, and a summary of
 * active alerts, all in one inflated layout. The constructor binds the child views once and hides
 * the alert row. Each display method checks its argument on the calling thread, then posts its
 * widget changes to the main looper, so these methods can be called from any thread. Temperatures
 * are converted with the unit that BaronForecast reports when each posted runnable runs. The alert
 * click listener is set directly, not posted.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.bradanor.mobilemet.utils.images.ImageUtil;

import java.util.List;

/** View to display basic current information: temperature, condition, alerts
 */
final class CurrentBasicDataView extends BaseDataView {

    private ImageView conditionIcon;
    private TextView tempTextView;
    private TextView conditionTextView;
    private TextView feelsLikeTextView;
    private LinearLayout alertLayout;
    private TextView alertTitleTextView;

    public CurrentBasicDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_currentbasicdata, this, true);

        conditionIcon = (ImageView) view.findViewById(R.id.iv_currentbasicIcon);
        tempTextView = (TextView) view.findViewById(R.id.tv_currentbasicTemp);
        conditionTextView = (TextView) view.findViewById(R.id.tv_currentbasicCondition);
        feelsLikeTextView = (TextView) view.findViewById(R.id.tv_currentbasicFeelsLike);
        alertLayout = (LinearLayout) view.findViewById(R.id.ll_alertLayout);
        alertTitleTextView = (TextView) view.findViewById(R.id.tv_alertName);

        // INVISIBLE keeps the alert row's space in the layout, so showing or hiding it later does
        // not move the other views.
        alertLayout.setVisibility(INVISIBLE);
    }

    public final void setData(Condition metar, List<Alert> alerts) {

    }

    public final void displayCurrentData(@NonNull final Condition metar) {
        // The check runs before posting, so a null condition fails in the caller's thread and not
        // later inside the runnable.
        Preconditions.checkNotNull(metar, "metar cannot be null");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The unit is read when the runnable runs, not when displayCurrentData was called,
                // so a unit change made in between is still used.
                Units tempUnit = BaronForecast.getInstance().getTemperatureUnits();
                DataValue heatIndex = metar.heatIndex;
                DataValue windChill = metar.windChill;

                double temp = metar.temperature.getValue(tempUnit, tempUnit);

                // Math.round rounds half up to a long before the symbol is appended, so 72.5 is
                // shown as 73.
                String tempString = Math.round(temp) + "\u00BA";

                tempTextView.setText(tempString);

                // Heat index is used only when it is above the temperature, and wind chill is
                // checked only if that fails and only when it is below. Examples: temperature 90
                // with heat index 97 shows FEELS LIKE: 97; temperature 30 with no heat index and
                // wind chill 22 shows 22; in any other case the temperature itself is repeated.
                if (heatIndex != null && heatIndex.getValue(tempUnit, tempUnit) > temp) {

                    double heatIndexValue = heatIndex.getValue(tempUnit, tempUnit);
                    String heatIndexString = Math.round(heatIndexValue) + "\u00BA";
                    feelsLikeTextView.setText("FEELS LIKE: " + heatIndexString);

                } else if (windChill != null && windChill.getValue(tempUnit, tempUnit) < temp) {

                    double windChillValue = windChill.getValue(tempUnit, tempUnit);
                    String windChillString = Math.round(windChillValue) + "\u00BA";
                    feelsLikeTextView.setText("FEELS LIKE: " + windChillString);
                } else {
                    feelsLikeTextView.setText("FEELS LIKE: " + Math.round(temp) + "\u00BA");
                }

                conditionTextView.setText(metar.weatherCodeText);

                conditionIcon.setImageResource(ImageUtil.getSybeMexIcon(metar.weatherCodeValue, false));
            }
        });
    }

    public final void displayEmptyCurrentData() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // Only the temperature and feels-like text are reset; the condition text and icon
                // keep whatever the last displayCurrentData set.
                tempTextView.setText("---");
                feelsLikeTextView.setText("FEELS LIKE: ---");
            }
        });
    }

    public final void displayAlertData(@NonNull @Size(min = 1) final List<Alert> alerts){
        Preconditions.checkNotNullOrEmpty(alerts, "alerts cannot be empty");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The row is shown before the title is set, and it stays visible until
                // diplayEmptyAlertData posts a hide.
                alertLayout.setVisibility(VISIBLE);

                if (alerts.size() == 0) return;

                Alert firstAlert = alerts.get(0);

                // The count in the title leaves out the first alert. One alert shows its type
                // alone, two show the type plus "and 1 other...", and five show the type plus "and
                // 4 others...".
                if (alerts.size() == 1){
                    alertTitleTextView.setText(firstAlert.type);
                } else if (alerts.size() == 2){
                    String alertTitle = firstAlert.type + " and 1 other...";
                    alertTitleTextView.setText(alertTitle);
                } else {
                    String alertTitle = firstAlert.type + " and " + (alerts.size() - 1) + " others...";
                    alertTitleTextView.setText(alertTitle);
                }
            }
        });
    }

    public final void diplayEmptyAlertData(){

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                alertLayout.setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * This is not posted like the display methods; the listener is set on the calling thread.
     */
    public final void setAlertClickListener(OnClickListener onClickListener){
        alertLayout.setOnClickListener(onClickListener);
    }
}
