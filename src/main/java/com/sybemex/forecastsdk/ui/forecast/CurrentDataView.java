/*
 * Groups the basic, advanced and pie sub-views of the current-conditions screen and passes each
 * update on to them. It keeps the last condition, sun events and time zone so that updateMetrics
 * can replay them; alerts are passed on but not stored. A null condition or null sun events
 * switches the children to their empty displays, so null is never passed to them.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.sybemex.forecastsdk.R;

import java.util.List;
import java.util.TimeZone;

final class CurrentDataView extends BaseDataView{

    private CurrentBasicDataView currentBasicDataView;
    private CurrentAdvDataView currentAdvDataView;
    private CurrentPieView currentPieView;

    @Nullable
    private SunEvents mSunEvents;
    @Nullable
    private TimeZone mTimeZone;
    @Nullable
    private Condition mMetar;

    public CurrentDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_current, this, true);

        currentBasicDataView = view.findViewById(R.id.view_currentbasicdata);
        currentAdvDataView = view.findViewById(R.id.view_currentadvdata);
        currentPieView = view.findViewById(R.id.view_currentpie);
    }

    public final void updateCurrentData(@Nullable Condition metar) {
        // The value is stored even when null, so a later updateMetrics also replays the empty
        // state.
        mMetar = metar;
        if (metar != null){
            currentBasicDataView.displayCurrentData(metar);
            currentAdvDataView.displayCurrentData(metar);
            currentPieView.displayCurrentData(metar);
        } else {
            currentBasicDataView.displayEmptyCurrentData();
            currentAdvDataView.displayEmptyCurrentData();
            currentPieView.displayEmptyCurrentData();
        }
    }

    public final void updateAlertsData(@Nullable List<Alert> alerts){

        // Only lists that CollectionUtils.isEmpty does not flag reach displayAlertData, which
        // requires a non-empty list; this branch keeps that precondition.
        if (CollectionUtils.isEmpty(alerts)){
            currentBasicDataView.diplayEmptyAlertData();
        } else {
            currentBasicDataView.displayAlertData(alerts);
        }
    }

    public final void updateSunEventsData(@Nullable SunEvents sunEvents, @Nullable TimeZone timeZone) {
        mSunEvents = sunEvents;
        mTimeZone = timeZone;

        // Only sunEvents decides the branch; a null timeZone is still passed to displaySunData.
        if (mSunEvents == null){
            currentAdvDataView.displayEmptySunData();
        } else {
            currentAdvDataView.displaySunData(sunEvents, timeZone);
        }
    }

    /**
     * The child views read units from BaronForecast when their posted work runs, so replaying the
     * cached data redraws it in the current units. Alerts are not replayed.
     */
    public final void updateMetrics() {
        updateCurrentData(mMetar);
        updateSunEventsData(mSunEvents, mTimeZone);
    }

    public final void setOnAlertClickListener(OnClickListener onClickListener){
        currentBasicDataView.setAlertClickListener(onClickListener);
    }
}
