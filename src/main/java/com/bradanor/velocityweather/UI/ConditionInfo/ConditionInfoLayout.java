/*
 * Stacks three text views vertically: title, then condition, then alerts. setTitle and
 * setParameters only replace their own text, so they can be called in any order and as often as
 * needed.
 */
package com.bradanor.velocityweather.UI.ConditionInfo;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;

import java.util.List;

/**
 * The details of a place: its name, the observed weather and the alerts in force.
 */
public class ConditionInfoLayout extends LinearLayout {

    private final TextView titleView;
    private final TextView conditionView;
    private final TextView alertsView;

    public ConditionInfoLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        conditionView = new TextView(context);
        alertsView = new TextView(context);
        addView(titleView);
        addView(conditionView);
        addView(alertsView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setParameters(Condition condition, List<Alert> alerts) {
        // A null condition clears the line rather than keeping the old text.
        conditionView.setText(condition == null ? "" : condition.weatherCodeText);
        StringBuilder text = new StringBuilder();
        if (alerts != null) {
            for (Alert alert : alerts) {
                // The newline goes only between entries, so alerts of types A and B give "A\nB"
                // with no trailing break. A null or empty list empties the view.
                if (text.length() > 0) text.append('\n');
                text.append(alert.type);
            }
        }
        alertsView.setText(text.toString());
    }
}
