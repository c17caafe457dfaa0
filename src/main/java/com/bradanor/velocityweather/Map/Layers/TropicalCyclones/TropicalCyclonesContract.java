package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;

import java.util.List;

/**
 * Specifies the contract between the view and the presenter.
 */
public interface TropicalCyclonesContract {

    /**
     * Load data from some data provider.
     */
    interface Loader {
        /**
         * Load tropical cyclones
         * @param callback callback to check when tropical cyclones are loaded
         */
        void getTropicalCyclones(@NonNull LoadTropicalCyclonesCallback callback);

        /**
         * Cancel loading tropical cyclones
         */
        void cancel();
    }


    /**
     * Shows tropical cyclones.
     */
    interface Presenter {
        /**
         * Display tropical cyclones on the map
         * @param tropicalCyclones List of tropical cyclones to draw
         */
        void presentTropicalCyclones(@NonNull List<TropicalCyclone> tropicalCyclones);

        /**
         * Remove active tropical cyclones from the map
         */
        void removeTropicalCyclones();
    }

    /**
     * Callback for the load operation.
     */
    interface LoadTropicalCyclonesCallback {
        /**
         * The tropical cyclones have been successfully loaded from the data provider
         * @param tropicalCyclones List of loaded tropical cyclones
         */
        void onTropicalCyclonesLoaded(@NonNull List<TropicalCyclone> tropicalCyclones);

        /**
         * An error occurred loading tropical cyclones or no tropical cyclones found
         */
        void onDataNotAvailable();
    }

    /**
     * Interface that allows a user to specify custom markup views for info windows for a TropicalCycloneLayer
     */
    interface InfoWindowAdapter {
        /**
         * Provides a view that is used to draw the entire info window for the displayed {@link TropicalCyclone}
         * @param tropicalCyclone Displayed tropical cyclone
         * @param point Point clicked of the tropical cyclone
         * @return Custom view for the display info window or null to use the default info window
         */
        @Nullable
        View getInfoWindow(@NonNull TropicalCyclone tropicalCyclone, @NonNull TropicalCyclonePoint point);

        /**
         * Provides a view that is used to draw the custom contents of the default info window for the displayed {@link TropicalCyclone}
         * @param tropicalCyclone Displayed tropical cyclone
         * @param point Point clicked of the tropical cyclone
         * @return Custom view for the info content of the display info window or null to use the default info content
         */
        @Nullable
        View getInfoContents(@NonNull TropicalCyclone tropicalCyclone, @NonNull TropicalCyclonePoint point);
    }
}
