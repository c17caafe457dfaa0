/*
 * Immutable value pairing a radar site's identifier with its map coordinate; Preconditions checks
 * both for null in the constructor.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public final class Radar extends APIModel
{
	public Radar(@NonNull LatLng coordinate, @NonNull String identifier)
	{
		this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
		this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
	}

	@NonNull
	public final LatLng coordinate;
	@NonNull
	public final String identifier;

	/**
	 * Two radars are equal when both identifier and coordinate match. hashCode uses the same two
	 * fields, so equal radars always hash alike.
	 */
	@Override
	public final boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		Radar radar = (Radar) o;
		return Objects.equals(identifier, radar.identifier) && Objects.equals(coordinate, radar.coordinate);
	}

	@Override
	public final int hashCode()
	{
		return Objects.hash(coordinate, identifier);
	}
}
