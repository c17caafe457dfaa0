package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;

/**
 * An airport.
 */
public final class Airport extends APIModel {

	/**
	 * Type codes stored in type. NO_DATA is the value a built airport holds when the builder's
	 * type was never set. The other codes run from 0 to 6 with no gaps.
	 */
	public static final int NO_DATA = -1;
	public static final int LARGE = 0;
	public static final int MEDIUM = 1;
	public static final int SMALL = 2;
	public static final int HELIPORT = 3;
	public static final int SEAPLANEBASE = 4;
	public static final int BALLOONBASE = 5;
	public static final int CLOSED = 6;

	/**
	 * The airport type values above.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Type {
	}

	/**
	 * '''Readonly''' The airport identifier (e.g. KOKC).
	 */
	public final String identifier;

	/**
	 * '''Readonly''' The airport name.
	 */
	public final String name;

	/**
	 * '''Readonly''' This is the airport type, to distinguish between large and small
	 * airports, balloon bases etc... For possible values,
	 * see {@link Type}.
	 */
	@Type public final int type;

	/**
	 * '''Readonly''' The location of the airport.
	 */
	public final LatLng coordinate;

	/**
	 * '''Readonly''' The elevation of the airport above mean sea level.
	 */
	public final DataValue elevation;

	/**
	 * '''Readonly''' The URL of airport's home page.
	 */
	public final URL homePageURL;

	/**
	 * '''Readonly''' The URL of airport's wiki page.
	 */
	public final URL wikiPageURL;

	/**
	 * '''Readonly''' The name of the country the airport is located in.
	 */
	public final String country;

	/**
	 * '''Readonly''' The ISO country code of the country the airport is located in.
	 */
	public final String countryCode;

	/**
	 * '''Readonly''' The name of the region the airport is located in.
	 */
	public final String region;

	/**
	 * '''Readonly''' The ISO region code of the region the airport is located in.
	 */
	public final String regionCode;

	/**
	 * '''Readonly''' The city the airport is located in or nearest to.
	 */
	public final String city;

	/**
	 * '''Readonly''' The keywords.
	 */
	public final String keywords;

	/**
	 * '''Readonly''' The municipality of the airport.
	 */
	public final String municipality;

	/**
	 * '''Readonly''' The continent the airport is located on.
	 */
	public final String continent;

	/**
	 * '''Readonly''' The continent code the airport is located in.
	 */
	public final String continentCode;

	/**
	 * '''Readonly''' The GPS code of the airport.
	 */
	public final String gps;

	/**
	 * '''Readonly''' The IATA code of the airport.
	 */
	public final String iata;

	/**
	 * '''Readonly''' The local code of the airport.
	 */
	public final String local;

	/**
	 * '''Readonly''' The scheduled service of the airport.
	 *
	 * <b>[Discussion]</b><br>
	 * true if the airport offers scheduled civil airline services, false otherwise
	 */
	public final boolean scheduledService;

	/**
	 * Copies each builder field by reference, so changing the builder and building again does not
	 * touch airports already built. Fields never set stay null, except type, which is NO_DATA, and
	 * scheduledService, which is false.
	 */
	private Airport(Builder builder) {
		this.identifier = builder.identifier;
		this.name = builder.name;
		this.type = builder.type;
		this.coordinate = builder.coordinate;
		this.elevation = builder.elevation;
		this.homePageURL = builder.homePageURL;
		this.wikiPageURL = builder.wikiPageURL;
		this.country = builder.country;
		this.countryCode = builder.countryCode;
		this.region = builder.region;
		this.regionCode = builder.regionCode;
		this.municipality = builder.municipality;
		this.continent = builder.continent;
		this.continentCode = builder.continentCode;
		this.city = builder.city;
		this.keywords = builder.keywords;
		this.gps = builder.gps;
		this.iata = builder.iata;
		this.local = builder.local;
		this.scheduledService = builder.scheduledService;
	}

	/**
	 * Each call returns a new builder; two builders share no state.
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Two airports are equal only when all twenty fields match, and a null on both sides counts as
	 * a match. Keep this field list the same as the one in hashCode, or equal airports could hash
	 * differently.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// getClass is used instead of instanceof; because Airport is final, both give the same
		// answer.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Airport airport = (Airport) o;

		// The primitive fields are compared first. This order affects only speed, never the
		// result.
		if (type != airport.type) {
			return false;
		}
		if (scheduledService != airport.scheduledService) {
			return false;
		}
		if (identifier != null ? !identifier.equals(airport.identifier) : airport.identifier != null) {
			return false;
		}
		if (name != null ? !name.equals(airport.name) : airport.name != null) {
			return false;
		}
		if (coordinate != null ? !coordinate.equals(airport.coordinate) : airport.coordinate != null) {
			return false;
		}
		if (elevation != null ? !elevation.equals(airport.elevation) : airport.elevation != null) {
			return false;
		}
		if (homePageURL != null ? !homePageURL.equals(airport.homePageURL) : airport.homePageURL != null) {
			return false;
		}
		if (wikiPageURL != null ? !wikiPageURL.equals(airport.wikiPageURL) : airport.wikiPageURL != null) {
			return false;
		}
		if (country != null ? !country.equals(airport.country) : airport.country != null) {
			return false;
		}
		if (countryCode != null ? !countryCode.equals(airport.countryCode) : airport.countryCode != null) {
			return false;
		}
		if (region != null ? !region.equals(airport.region) : airport.region != null) {
			return false;
		}
		if (regionCode != null ? !regionCode.equals(airport.regionCode) : airport.regionCode != null) {
			return false;
		}
		if (city != null ? !city.equals(airport.city) : airport.city != null) {
			return false;
		}
		if (keywords != null ? !keywords.equals(airport.keywords) : airport.keywords != null) {
			return false;
		}
		if (municipality != null ? !municipality.equals(airport.municipality) : airport.municipality != null) {
			return false;
		}
		if (continent != null ? !continent.equals(airport.continent) : airport.continent != null) {
			return false;
		}
		if (continentCode != null ? !continentCode.equals(airport.continentCode) : airport.continentCode != null) {
			return false;
		}
		if (gps != null ? !gps.equals(airport.gps) : airport.gps != null) {
			return false;
		}
		if (iata != null ? !iata.equals(airport.iata) : airport.iata != null) {
			return false;
		}
		return local != null ? local.equals(airport.local) : airport.local == null;

	}

	/**
	 * Folds the fields in with the usual multiply-by-31 scheme, in a fixed order. Reordering the
	 * lines changes every hash value, but equal airports still hash alike. Int overflow wraps
	 * silently.
	 */
	@Override
	public final int hashCode() {
		int result = identifier != null ? identifier.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		// type is added as is, so NO_DATA adds -1. For example, with identifier and name null,
		// result here is 31 * 0 + (-1) = -1.
		result = 31 * result + type;
		result = 31 * result + (coordinate != null ? coordinate.hashCode() : 0);
		result = 31 * result + (elevation != null ? elevation.hashCode() : 0);
		result = 31 * result + (homePageURL != null ? homePageURL.hashCode() : 0);
		result = 31 * result + (wikiPageURL != null ? wikiPageURL.hashCode() : 0);
		result = 31 * result + (country != null ? country.hashCode() : 0);
		result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
		result = 31 * result + (region != null ? region.hashCode() : 0);
		result = 31 * result + (regionCode != null ? regionCode.hashCode() : 0);
		result = 31 * result + (city != null ? city.hashCode() : 0);
		result = 31 * result + (keywords != null ? keywords.hashCode() : 0);
		result = 31 * result + (municipality != null ? municipality.hashCode() : 0);
		result = 31 * result + (continent != null ? continent.hashCode() : 0);
		result = 31 * result + (continentCode != null ? continentCode.hashCode() : 0);
		result = 31 * result + (gps != null ? gps.hashCode() : 0);
		result = 31 * result + (iata != null ? iata.hashCode() : 0);
		result = 31 * result + (local != null ? local.hashCode() : 0);
		// A true flag adds 1 to the final value; false adds 0.
		result = 31 * result + (scheduledService ? 1 : 0);
		return result;
	}


	/**
	 * Mutable holder for an Airport's fields. Each setter returns the same builder so calls can be
	 * chained. build may be called more than once, and each call gives a new Airport.
	 */
	public static final class Builder {

		private String identifier;
		private String name;
		/**
		 * An unset type defaults to NO_DATA rather than 0, because 0 is LARGE.
		 */
		private @Type int type = Airport.NO_DATA;
		private LatLng coordinate;
		private DataValue elevation;
		private URL homePageURL;
		private URL wikiPageURL;
		private String country;
		private String countryCode;
		private String region;
		private String regionCode;
		private String city;
		private String keywords;
		private String municipality;
		private String continent;
		private String continentCode;
		private String gps;
		private String iata;
		private String local;
		/**
		 * Unset means false, so an airport built without this call reads as having no scheduled
		 * service.
		 */
		private boolean scheduledService;

		public final Builder identifier(String identifier) {
			this.identifier = identifier;
			return this;
		}

		public final Builder name(String name) {
			this.name = name;
			return this;
		}

		/**
		 * Accepts any int; nothing here checks that the value is one of the constants above.
		 */
		public final Builder type(@Type int type) {
			this.type = type;
			return this;
		}

		public final Builder coordinate(LatLng coordinate) {
			this.coordinate = coordinate;
			return this;
		}

		public final Builder elevation(DataValue elevation) {
			this.elevation = elevation;
			return this;
		}

		public final Builder homePageURL(URL homePageURL) {
			this.homePageURL = homePageURL;
			return this;
		}

		public final Builder wikiPageURL(URL wikiPageURL) {
			this.wikiPageURL = wikiPageURL;
			return this;
		}

		public final Builder country(String country) {
			this.country = country;
			return this;
		}

		public final Builder countryCode(String countryCode) {
			this.countryCode = countryCode;
			return this;
		}

		public final Builder region(String region) {
			this.region = region;
			return this;
		}

		public final Builder regionCode(String regionCode) {
			this.regionCode = regionCode;
			return this;
		}

		public final Builder city(String city) {
			this.city = city;
			return this;
		}

		public final Builder keywords(String keywords) {
			this.keywords = keywords;
			return this;
		}

		public final Builder municipality(String municipality) {
			this.municipality = municipality;
			return this;
		}

		public final Builder continent(String continent) {
			this.continent = continent;
			return this;
		}

		public final Builder continentCode(String continentCode) {
			this.continentCode = continentCode;
			return this;
		}

		public final Builder gps(String gps) {
			this.gps = gps;
			return this;
		}

		public final Builder iata(String iata) {
			this.iata = iata;
			return this;
		}

		public final Builder local(String local) {
			this.local = local;
			return this;
		}

		public final Builder scheduledService(boolean scheduledService) {
			this.scheduledService = scheduledService;
			return this;
		}

		public final Airport build() {
			return new Airport(this);
		}
	}
}
