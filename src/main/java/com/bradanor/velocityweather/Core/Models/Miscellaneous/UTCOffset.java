/*
 * Immutable record of a time zone's UTC offset string, daylight-saving flag and abbreviation, kept
 * alongside the TimeZone they describe. Equality and hashing use the zone's ID instead of the
 * TimeZone object.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;
import java.util.TimeZone;

public final class UTCOffset extends APIModel
{
	public final boolean isDst;
	@NonNull
	public final TimeZone timeZone;
	@NonNull
	public final String utcOffset;
	@NonNull
	public final String timeZoneAbbreviation;
	@NonNull
	public final String zoneInfoName;

	public UTCOffset(@NonNull TimeZone timeZone, @NonNull String utcOffset, boolean isDst, @NonNull String timeZoneAbbreviation)
	{
		this.timeZone = Preconditions.checkNotNull(timeZone, "timeZone cannot be null");
		this.utcOffset = Preconditions.checkNotNull(utcOffset, "utcOffset cannot be null");
		this.timeZoneAbbreviation = Preconditions.checkNotNull(timeZoneAbbreviation, "zoneInfoName cannot be null");
		// Read from the zone after the null check above, so a zone with ID "America/Chicago" gives
		// "America/Chicago". This string stands in for timeZone in equals and hashCode.
		this.zoneInfoName = timeZone.getID();
		this.isDst = isDst;
	}

	/**
	 * Compares ID, abbreviation, offset string and DST flag but not the TimeZone object, so
	 * instances holding different TimeZone objects with the same ID and values are equal.
	 */
	@Override
	public final boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		UTCOffset utcOffset1 = (UTCOffset) o;
		return Objects.equals(zoneInfoName, utcOffset1.zoneInfoName) &&
				Objects.equals(timeZoneAbbreviation, utcOffset1.timeZoneAbbreviation) &&
				Objects.equals(utcOffset, utcOffset1.utcOffset) &&
				Objects.equals(isDst, utcOffset1.isDst);
	}

	@Override
	public final int hashCode()
	{
		return Objects.hash(timeZoneAbbreviation, zoneInfoName, utcOffset, isDst);
	}
}
