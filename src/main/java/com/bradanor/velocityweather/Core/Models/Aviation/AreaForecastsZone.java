/*
 * Immutable value grouping a station identifier and name with its list of AreaForecast objects.
 * Callers set fields on the Builder and call build(). The private constructor copies the builder's
 * values and replaces a null list with an empty one. Equality and hashing cover all three fields,
 * and the list comparison defers to AreaForecast.equals for each element.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Collections;
import java.util.List;

/**
 * A zone with its area forecasts.
 */
public final class AreaForecastsZone extends APIModel {

	/**
	 * '''Readonly''' The identifier of the area forecast station.
	 */
	public final String identifier;

	/**
	 * '''Readonly''' The name of the area forecast station.
	 */
	public final String name;

	/**
	 * '''Readonly''' The area forecasts for the area forecast station.
	 */
	public final List<AreaForecast> forecasts;

	private AreaForecastsZone(Builder builder) {
		this.identifier = builder.identifier;
		this.name = builder.name;
		// The caller keeps ownership of the list it passed in, and this field is a read-only view
		// over it. A null list becomes the shared empty list, so forecasts is never null after
		// construction.
		this.forecasts = builder.forecasts != null
				? Collections.unmodifiableList(builder.forecasts)
				: Collections.<AreaForecast>emptyList();
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		AreaForecastsZone zone = (AreaForecastsZone) o;

		if (identifier != null ? !identifier.equals(zone.identifier) : zone.identifier != null) {
			return false;
		}
		if (name != null ? !name.equals(zone.name) : zone.name != null) {
			return false;
		}
		// The constructor never stores null, so the first branch is the one taken. Lists are equal
		// when they hold equal AreaForecast elements in the same order.
		return forecasts != null ? forecasts.equals(zone.forecasts) : zone.forecasts == null;

	}

	@Override
	public final int hashCode() {
		int result = identifier != null ? identifier.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		// A List's hashCode is built from its elements in order, so two zones holding the same
		// forecasts in a different order usually hash differently, matching equals.
		result = 31 * result + (forecasts != null ? forecasts.hashCode() : 0);
		return result;
	}

	public static final class Builder {

		private String identifier;
		private String name;
		private List<AreaForecast> forecasts;

		public final Builder identifier(String identifier) {
			this.identifier = identifier;
			return this;
		}

		public final Builder name(String name) {
			this.name = name;
			return this;
		}

		/**
		 * The list is stored as given and wrapped only in build(); passing null is allowed and
		 * yields an empty list.
		 */
		public final Builder forecasts(List<AreaForecast> forecasts) {
			this.forecasts = forecasts;
			return this;
		}

		public final AreaForecastsZone build() {
			return new AreaForecastsZone(this);
		}
	}
}
