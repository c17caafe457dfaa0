/*
 * Mutable holder shared by MetarPinFetchTask's callbacks, each writing one field. A null field
 * means no result arrived for it before delivery.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;

import java.util.List;

final class MetarPinRequest
{
    final MetarPinLoader loader;
    Placemark placemark;
    Condition condition;
    List<Alert> alerts;

    MetarPinRequest(MetarPinLoader loader)
    {
        this.loader = loader;
    }
}
