package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;

import java.util.List;

/**
 * Roles for the hurricane hunter layer: loading hunters, presenting them on the map, and building
 * their info windows.
 */
public interface HurricaneHuntersContract
{
    interface Loader
    {
        /**
         * Get a list of hurricane hunters from the Velocity API.
         *
         * @param callback the callback of the loading response
         */
        void getHurricaneHunters(@NonNull LoadHurricaneHuntersCallback callback);

        /**
         * Cancel any outstanding async requests.
         */
        void cancel();
    }

    interface LoadHurricaneHuntersCallback
    {
        /**
         * Invoked when a set of hurricane hunters have been loaded successfully.
         *
         * @param hurricaneHunters Loaded set of hurricane hunters
         */
        void onHurricaneHuntersLoaded(@NonNull @Size(min = 1) List<HurricaneHunter> hurricaneHunters);

        /**
         * Invoked when the loading fails.
         */
        void onDataNotAvailable();
    }

    /**
     * removeHurricaneHunters takes away everything added by earlier presentHurricaneHunters calls.
     */
    interface Presenter
    {
        // Presentation

        void presentHurricaneHunters(@NonNull List<HurricaneHunter> hurricaneHunters);

        void removeHurricaneHunters();
    }

    /**
     * Both methods receive the hunter and the point its marker stands for; either may return null.
     */
    interface InfoWindowAdapter
    {
        @Nullable
        View getInfoWindow(@NonNull HurricaneHunter hunter, @NonNull HurricaneHunterPoint point);

        @Nullable
        View getInfoContents(@NonNull HurricaneHunter hunter, @NonNull HurricaneHunterPoint point);
    }

}
