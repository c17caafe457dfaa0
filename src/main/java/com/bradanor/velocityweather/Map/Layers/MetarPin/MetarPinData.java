/*
 * Holds what the pin's info window displays for one coordinate: a placemark and an observed
 * condition, both required by the constructor. Alerts are optional and are added afterwards
 * through setAlerts.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;

public class MetarPinData
{
    private Placemark placemark;
    private Condition condition;
    /**
     * Not set by the constructor, so it stays null until setAlerts is called; readers check for
     * null before use.
     */
    private List<Alert> alerts;

    public MetarPinData(@NonNull Placemark placemark, @NonNull Condition condition)
    {
        // A null placemark or condition fails here instead of later, when the info window is
        // drawn.
        this.placemark = Preconditions.checkNotNull(placemark, "placemark cannot be null");
        this.condition = Preconditions.checkNotNull(condition, "condition cannot be null");
    }

    public Placemark getPlacemark()
    {
        return placemark;
    }

    public Condition getCondition()
    {
        return condition;
    }

    public List<Alert> getAlerts()
    {
        return alerts;
    }

    public void setAlerts(List<Alert> alerts)
    {
        this.alerts = alerts;
    }
}
