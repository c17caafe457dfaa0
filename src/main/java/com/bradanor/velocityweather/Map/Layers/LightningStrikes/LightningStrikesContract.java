/*
 * Declares the roles that the lightning layer connects: a callback that receives load results or a
 * failure, a presenter that draws and clears strike markers, and a loader that fetches strikes for
 * a region and time window.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Date;
import java.util.List;

public interface LightningStrikesContract
{
    interface LoadLightningStrikesCallback
    {
        void onLightningStrikesLoaded(List<LightningStrike> strikes);

        /**
         * Called instead of onLightningStrikesLoaded when the request ends in an error.
         */
        void onDataNotAvailable();
    }

    interface Presenter
    {
        void presentLightningStrikes(List<LightningStrike> strikes);

        void removeLightningStrikes();
    }

    interface Loader
    {
        void getLightningStrikes(@NonNull VisibleRegion region, @NonNull Date fromDate, @NonNull Date toDate,
                                 @NonNull LoadLightningStrikesCallback callback);

        /**
         * Stops the loader's pending request, if there is one.
         */
        void cancel();
    }
}
