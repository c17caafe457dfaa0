/*
 * Immutable value describing a forecast office's marine area: the office id and name, a map
 * coordinate, and a list of zone id strings. It is built through the nested Builder, whose build()
 * passes itself to the private constructor. Equality and hashing cover all four fields and accept
 * nulls.
 */
package com.bradanor.velocityweather.Core.Models.MarineZone;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public final class MarineZone extends APIModel
{
	public static Builder builder()
	{
		return new Builder();
	}
	
	private MarineZone(Builder builder)
	{
		this.nwsOfficeId = builder.nwsOfficeId;
		this.coordinate = builder.coordinate;
		this.nwsOfficeName = builder.nwsOfficeName;
		// A null zones list becomes an empty list, so zones is never null after construction. A
		// supplied list is wrapped read-only without any check on its contents.
		this.zones = (builder.zones != null) ? Collections.unmodifiableList(builder.zones) : Collections.emptyList();
	}
	
	public final String nwsOfficeId;
	public final LatLng coordinate;
	public final String nwsOfficeName;
	public final List<String> zones;
	
	@Override
	public final boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MarineZone that = (MarineZone) o;
		if (nwsOfficeId != null ? !nwsOfficeId.equals(that.nwsOfficeId) : that.nwsOfficeId != null) return false;
		if (coordinate != null ? !coordinate.equals(that.coordinate) : that.coordinate != null) return false;
		if (nwsOfficeName != null ? !nwsOfficeName.equals(that.nwsOfficeName) : that.nwsOfficeName != null)
			return false;
		return zones != null ? zones.equals(that.zones) : that.zones == null;
	}
	
	/**
	 * Combines fields as 31 * result + fieldHash in the same order that equals checks them, using
	 * 0 for null. For example, a zone built with no setters hashes to 1, because every field
	 * contributes 0 except the empty zones list, whose hash is 1.
	 */
	@Override
	public final int hashCode()
	{
		int result = (nwsOfficeId != null) ? nwsOfficeId.hashCode() : 0;
		result = 31 * result + ((coordinate != null) ? coordinate.hashCode() : 0);
		result = 31 * result + ((nwsOfficeName != null) ? nwsOfficeName.hashCode() : 0);
		result = 31 * result + ((zones != null) ? zones.hashCode() : 0);
		return result;
	}
	
	public static final class Builder
	{
		private String nwsOfficeId;
		private LatLng coordinate;
		private String nwsOfficeName;
		private List<String> zones;
		
		public final Builder nwsOfficeId(String nwsOfficeId)
		{
			this.nwsOfficeId = nwsOfficeId;
			return this;
		}
		
		public final Builder coordinate(LatLng coordinate)
		{
			this.coordinate = coordinate;
			return this;
		}
		
		public final Builder nwsOfficeName(String nwsOfficeName)
		{
			this.nwsOfficeName = nwsOfficeName;
			return this;
		}
		
		public final Builder zones(List<String> zones)
		{
			this.zones = zones;
			return this;
		}
		
		public final MarineZone build()
		{
			return new MarineZone(this);
		}
	}
}
