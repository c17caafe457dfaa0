/*
 * Shows a single-choice units dialog, preselected from the application's saved metric flag.
 * Picking a row sets both the forecast controller's units and the shared SDK measurement setting
 * to the matching system, then logs the choice and dismisses the dialog. Touching outside also
 * closes it, with no change.
 */
package com.bradanor.mobilemet.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.baynews9.baynews9plus.R;

public class UnitPrefsDialog extends DialogFragment {

    private SybeMexApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here because onCreateDialog, which reads the metric flag from it, runs after
        // onCreate.
        app = SybeMexApplication.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.units);
        int selected = (app.getUseMetric()) ? 0 : 1;

        // Selected to show currently saved choice (0 metric, 1 english)
        // This gets set appropriately in the onclick handler
        builder.setSingleChoiceItems(R.array.unitOptions, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Only row 0 means metric and any other index falls to the english branch, so the
                // unitOptions array must keep metric as its first entry.
                if(item == 0) {
                    BaronForecast.getInstance().setForecastUnits(BaronForecast.BSForecastUnits.Metric);
                    // Both settings are written together so the forecast controller and the SDK
                    // configuration agree on one system.
                    SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Metric;
                    Util.logEvent(UnitPrefsDialog.this.getActivity().getApplicationContext(), "unit system chosen -- metric");
                }
                else {
                    BaronForecast.getInstance().setForecastUnits(BaronForecast.BSForecastUnits.Standard);
                    SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Imperial;
                    Util.logEvent(UnitPrefsDialog.this.getActivity().getApplicationContext(), "unit system chosen -- english");
                }

                UnitPrefsDialog.this.getDialog().dismiss();
            }
        });

        Dialog result = builder.create();
        result.setCanceledOnTouchOutside(true);
        return result;
    }

}
