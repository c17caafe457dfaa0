/*
 * Immutable description of a weather station, built through a Builder that requires a coordinate
 * up front and takes name, station id, elevation and priority through optional setters. The
 * private constructor copies the builder's values. equals and hashCode use every field except
 * priority.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public final class Station extends APIModel
{
	/**
	 * The only way to create this Builder is Station.builder(coordinate), so no Station can be
	 * built without its coordinate first passing the null check.
	 */
	public static final class Builder
	{
		private final LatLng coordinate;
		private String name;
		private String stationId;
		private DataValue elevation;
		/**
		 * Stays 0 when priority(int) is never called.
		 */
		private int priority;
		
		private Builder(@NonNull LatLng coordinate)
		{
			this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
		}
		
		public final Builder name(String name)
		{
			this.name = name;
			return this;
		}
		
		public final Builder stationId(String stationId)
		{
			this.stationId = stationId;
			return this;
		}
		
		public final Builder elevation(DataValue elevation)
		{
			this.elevation = elevation;
			return this;
		}
		
		public final Builder priority(int priority)
		{
			this.priority = priority;
			return this;
		}
		
		public final Station build()
		{
			return new Station(this);
		}
	}
	
	public static Builder builder(@NonNull LatLng coordinate)
	{
		return new Builder(coordinate);
	}
	
	private Station(Builder builder)
	{
		this.name = builder.name;
		this.stationId = builder.stationId;
		this.elevation = builder.elevation;
		this.priority = builder.priority;
		this.coordinate = builder.coordinate;
	}
	
	@Nullable
	public final String name;
	@Nullable
	public final String stationId;
	@Nullable
	public final DataValue elevation;
	public final int priority;
	@NonNull
	public final LatLng coordinate;
	
	/**
	 * Priority is left out, so stations that differ only in priority compare equal. hashCode
	 * covers the same four fields, so such stations also hash alike.
	 */
	@Override
	public final boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		Station station = (Station) o;
		return Objects.equals(stationId, station.stationId) && Objects.equals(coordinate, station.coordinate)
				&& Objects.equals(name, station.name) && Objects.equals(elevation, station.elevation);
	}
	
	@Override
	public final int hashCode()
	{
		return Objects.hash(coordinate, name, elevation, stationId);
	}
}
