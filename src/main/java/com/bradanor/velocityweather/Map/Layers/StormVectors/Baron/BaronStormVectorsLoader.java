/*
 * Fetches Baron storm vectors through VelocityWeatherAPI without blocking the caller and passes
 * the outcome to a layer callback. The site-aware method either requests one NEXRAD site's vectors
 * or, given null, hands off to the site-less method. Both paths use the same mapping: a response
 * goes to onStormVectorsLoaded and any error goes to onDataNotAvailable.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors.Baron;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLoader;

public class BaronStormVectorsLoader extends StormVectorsLoader implements StormVectorsLayerContract.Loader
{
	@Override
	public void getStormVectors(@Nullable final String nexradSite, @NonNull final StormVectorsLayerContract.LoadStormVectorsCallback callback) {
		// A null site is the only way to reach the site-less request from this method.
		if (nexradSite != null)
		{
			VelocityWeatherAPI.stormVectors()
					.getBaronStormVectors(nexradSite)
					.executeAsync(new UIThreadAPICallback<StormVectorArray>()
					{
						@Override
						public final void onResponse(@NonNull final StormVectorArray stormVectors)
						{
							callback.onStormVectorsLoaded(stormVectors);
						}

						@Override
						public final void onError(@NonNull final Error e)
						{
							// The Error is dropped, so the callback learns that no data is
							// available but never why.
							callback.onDataNotAvailable();
						}
					});
		}
		else
		{
			// Delegating keeps the site-less request and its callback mapping in one place.
			getStormVectors(callback);
		}
	}

	@Override
	public void getStormVectors(@NonNull final StormVectorsLayerContract.LoadStormVectorsCallback callback)
	{
		// Returns at once, and the callback fires later from executeAsync.
		VelocityWeatherAPI.stormVectors()
				.getBaronStormVectors()
				.executeAsync(new UIThreadAPICallback<StormVectorArray>()
				{
					@Override
					public final void onResponse(@NonNull final StormVectorArray stormVectors)
					{
						callback.onStormVectorsLoaded(stormVectors);
					}

					@Override
					public final void onError(@NonNull final Error e)
					{
						callback.onDataNotAvailable();
					}
				});
	}
}
