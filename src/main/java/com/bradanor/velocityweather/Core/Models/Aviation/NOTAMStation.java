/*
 * Immutable value for a station: its identifier, name and map coordinate, plus the NOTAMs issued
 * for it. The nested Builder collects the values and build() passes itself to the private
 * constructor. The constructor turns a missing NOTAM list into an empty one, so consumers can
 * iterate notams without a null check. equals and hashCode cover all four fields, and NOTAM.equals
 * decides equality of list elements.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

/**
 * A collection of Notice to Airmen from a particular station.
 */
public final class NOTAMStation extends APIModel {

	/**
	 * '''Readonly''' The identifier of the NOTAM station.
	 */
	public final String identifier;

	/**
	 * '''Readonly''' The name of the station.
	 */
	public final String name;

	/**
	 * The location of the NOTAM station.
	 */
	public final LatLng coordinate;

	/**
	 * '''Readonly''' The NOTAMs for the station.
	 */
	public final List<NOTAM> notams;

	private NOTAMStation(Builder builder) {
		this.identifier = builder.identifier;
		this.name = builder.name;
		this.coordinate = builder.coordinate;
		// Stores a read-only view of the builder's list, or the shared empty list when none was
		// set. The field is therefore never null.
		this.notams = builder.notams != null
				? Collections.unmodifiableList(builder.notams)
				: Collections.<NOTAM>emptyList();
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

		NOTAMStation that = (NOTAMStation) o;

		if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) {
			return false;
		}
		if (name != null ? !name.equals(that.name) : that.name != null) {
			return false;
		}
		// Coordinates are compared with LatLng.equals, so the two stations must have exactly equal
		// latitude and longitude values.
		if (coordinate != null ? !coordinate.equals(that.coordinate) : that.coordinate != null) {
			return false;
		}
		// Element-by-element, in-order comparison using NOTAM.equals; an empty list equals only
		// another empty list.
		return notams != null ? notams.equals(that.notams) : that.notams == null;

	}

	@Override
	public final int hashCode() {
		int result = identifier != null ? identifier.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (coordinate != null ? coordinate.hashCode() : 0);
		// Uses the same four fields as equals, so equal stations hash alike; each null field adds
		// 0 before the next multiplication.
		result = 31 * result + (notams != null ? notams.hashCode() : 0);
		return result;
	}

	public static final class Builder {

		private String identifier;
		private String name;
		private LatLng coordinate;
		private List<NOTAM> notams;

		public final Builder identifier(String identifier) {
			this.identifier = identifier;
			return this;
		}

		public final Builder name(String name) {
			this.name = name;
			return this;
		}

		public final Builder coordinate(LatLng coordinate) {
			this.coordinate = coordinate;
			return this;
		}

		/**
		 * No copy is taken here. The list reference is kept until build() wraps it.
		 */
		public final Builder notams(List<NOTAM> notams) {
			this.notams = notams;
			return this;
		}

		public final NOTAMStation build() {
			return new NOTAMStation(this);
		}
	}
}
