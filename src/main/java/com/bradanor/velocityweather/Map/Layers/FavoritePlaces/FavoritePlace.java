package com.bradanor.velocityweather.Map.Layers.FavoritePlaces;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;

import java.util.List;

/**
 * Data object for a marker on the {@link FavoritePlacesLayer}
 *
 * @see FavoritePlacesLayer
 */
public class FavoritePlace {
    /**
     * The details of the location (name and coordinate)
     */
    public final Placemark placemark;
    /**
     * The current {@link Condition} of the location
     */
    public final Condition condition;
    /**
     * All active {@link Alert}s for the location or an empty list
     */
    public final List<Alert> alerts;

    /**
     * Fields are final and the alerts list is kept as passed, not copied; FavoritePlacesLayer
     * always passes a non-null list, substituting an empty one when alerts fail to load.
     */
    public FavoritePlace(@NonNull Placemark placemark, @NonNull Condition condition, List<Alert> alerts) {
        this.placemark = placemark;
        this.condition = condition;
        this.alerts = alerts;
    }
}
