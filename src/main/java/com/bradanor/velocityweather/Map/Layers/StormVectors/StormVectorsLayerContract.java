package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;

import java.util.List;

/**
 * Contract between the layer, its data source and its info window adapter.
 */
public interface StormVectorsLayerContract {
	interface Loader {
		void getStormVectors(@Nullable String nexradSite, @NonNull LoadStormVectorsCallback callback);

        void getStormVectors(@NonNull LoadStormVectorsCallback callback);

        /**
         * The result arrives through the callback, either as onCitiesLoaded or as
         * onDataNotAvailable.
         */
        void requestCities(@Nullable StormVector vector, @NonNull LoadCitiesCallback callback);

		/**
		 * Stops pending requests so their callbacks do not reach the layer.
		 */
		void cancel();
	}

	interface LoadStormVectorsCallback {
		void onStormVectorsLoaded(@NonNull List<StormVector> ssrs);

		void onDataNotAvailable();
	}

	interface LoadCitiesCallback {
		void onCitiesLoaded(@NonNull StormVector vector, @NonNull List<Placemark> cities);

		void onDataNotAvailable();
	}

	/**
	 * Follows the window/contents pair: a null from getInfoWindow leaves getInfoContents to supply
	 * the content.
	 */
	interface InfoWindowAdapter {
		/**
		 * Provides custom content for the contents of an info window.
		 *
		 * @param marker the {@link StormVector} currently bound to the info window
		 * @return the view for displaying the info window or <code>null</code>
		 */
		@Nullable
		View getInfoWindow(@NonNull StormVector marker);

		/**
		 * Customize the content of the default info window.
		 *
		 * @param marker the {@link StormVector} currently bound to the info window
		 * @return the view for displaying the contents of the info window or <code>null</code>
		 */
		@Nullable
		View getInfoContents(@NonNull StormVector marker);
	}
}
