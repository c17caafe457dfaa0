/*
 * Base loader that subclasses complete with the storm vector queries. This part fetches the cities
 * inside a vector's fan polygon through the geocode API and supports canceling. citiesRequest
 * tracks the newest request, so successful responses from replaced or canceled requests are
 * dropped before reaching the callback.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Preconditions;

public abstract class StormVectorsLoader implements StormVectorsLayerContract.Loader {
	private TextProductRequest<PlacemarkArray> citiesRequest;

	@Override
	public void requestCities(@NonNull final StormVector vector,
							  @NonNull final StormVectorsLayerContract.LoadCitiesCallback callback) {
		// No fan, or a fan with no polygon points, reports onDataNotAvailable right away on the
		// caller's thread, and no request is made.
		if (vector.fan == null || CollectionUtils.isEmpty(vector.fan.polygonPoints)) {
			callback.onDataNotAvailable();
			return;
		}

		Preconditions.checkNotNull(callback, "LoadCitiesCallback cannot be null");
		final TextProductRequest<PlacemarkArray> request = VelocityWeatherAPI.geocode().getCities(vector.fan.polygonPoints);
		// Stored before executing, so cancel and any newer request can tell this request apart.
		citiesRequest = request;

		request.executeAsync(new UIThreadAPICallback<PlacemarkArray>() {
			@Override
			public void onResponse(@NonNull PlacemarkArray cities) {
				// A response to a request that a newer one replaced is dropped.
				if (citiesRequest != request) return;
				callback.onCitiesLoaded(vector, cities);
				// Cleared after delivery, so a later cancel has nothing left to cancel.
				citiesRequest = null;
			}

			@Override
			public void onError(@NonNull Error error) {
				callback.onDataNotAvailable();
			}
		});
	}

	@Override
	public void cancel() {
		if (this.citiesRequest == null) { return; }

		this.citiesRequest.cancel();
		this.citiesRequest = null;
	}
}
