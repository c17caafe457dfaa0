/*
 * Shows the current date with a location's nickname and actual name, all taken from a
 * BSLocationModel each time updateData is called. Unlike the data views, it sets its text views
 * directly and does not post to the main looper, so callers must be on the UI thread.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.text.SimpleDateFormat;
import java.util.Date;

final class CurrentLocationView extends LinearLayout {

    private TextView tv_date;
    private TextView tv_nickname;
    private TextView tv_actualname;

    public CurrentLocationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_currentlocation, this, true);

        tv_date = (TextView) view.findViewById(R.id.tv_locCurrentDate);
        tv_nickname = (TextView) view.findViewById(R.id.tv_locNickName);
        tv_actualname = (TextView) view.findViewById(R.id.tv_locActualName);
    }

    /* Populates the view with BSLocationModel data. */
    public final void updateData(BSLocationModel bsLocationModel) {

        //Date formatter
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE / MMM dd, yyyy");
        // The time is taken at call time and formatted with the default locale and time zone, so
        // the date shown only changes when updateData runs again.
        Date currentTime = new Date();

        // Set the date upon each update
        tv_date.setText(sdf.format(currentTime));

        // A null model shows "---" for the nickname and a single space for the actual name. The
        // same placeholders are used below when only one of the two names is null.
        if (bsLocationModel == null) {
            tv_nickname.setText("---");
            tv_actualname.setText(" ");
            return;
        }

        // Set nickname
        if (bsLocationModel.getNickName() != null) {
            tv_nickname.setText(bsLocationModel.getNickName());
        } else {
            tv_nickname.setText("---");
        }

        // Set actual name
        if (bsLocationModel.getActualName() != null) {
            tv_actualname.setText(bsLocationModel.getActualName());
        } else {
            tv_actualname.setText(" ");
        }
    }
}
