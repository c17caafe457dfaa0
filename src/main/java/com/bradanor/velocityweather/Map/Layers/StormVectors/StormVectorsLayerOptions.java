/*
 * Holds the storm vector layer settings: the vector types to draw and an optional NEXRAD site
 * handed to the loader. The layer z index defaults to 998.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;

public abstract class StormVectorsLayerOptions extends LayerOptions {
	public @NonNull List<String> displayTypes;
	public @Nullable String nexradSite;

	public StormVectorsLayerOptions(@NonNull List<String> displayTypes) {
		Preconditions.checkNotNull(displayTypes, "displaysTypes cannot be null");
		this.displayTypes = displayTypes;
		zIndex(998);
	}

	public StormVectorsLayerOptions(@NonNull String nexradSite,
									@NonNull List<String> displayTypes) {
		// Chaining sets displayTypes and the 998 z index first. nexradSite stays null only when
		// the one-argument constructor is used.
		this(displayTypes);
		Preconditions.checkNotNull(nexradSite, "nexradSite cannot be null");
		this.nexradSite = nexradSite;
	}
}
