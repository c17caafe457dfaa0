package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

/**
 * A sensor's identifier and map coordinate are fixed at construction, each checked for null, while
 * its priority is a mutable field that starts at 0. All three fields take part in equality and
 * hashing.
 */
public final class Sensor extends APIModel
{
	public Sensor(@NonNull LatLng coordinate, @NonNull String identifier)
	{
		this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
		this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
	}

	@NonNull
	public final LatLng coordinate;
	@NonNull
	public final String identifier;
	/**
	 * This field is part of equals and hashCode, so changing it on a Sensor already held in a
	 * hash-based set or map changes its hash, and that collection may then fail to find it.
	 */
	public int priority;

	@Override
	public final boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		Sensor sensor = (Sensor) o;
		return Objects.equals(identifier, sensor.identifier) && Objects.equals(coordinate, sensor.coordinate) && Objects.equals(priority, sensor.priority);
	}

	@Override
	public final int hashCode()
	{
		return Objects.hash(coordinate, identifier, priority);
	}
}
