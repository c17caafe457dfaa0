/*
 * Immutable tree of aviation chart data in three levels. A SIGWX carries an ICAO code, a name and
 * an abbreviated name, plus FlightLevel entries. Each FlightLevel carries a name, integer max and
 * min bounds, and two lists of Forecast, one for colour images and one for monochrome images. Each
 * Forecast holds an issue time, a valid time and an image URL. Every level has its own nested
 * Builder, and because a parent takes finished children, the tree is assembled bottom-up:
 * Forecasts first, then FlightLevels, then SIGWX. equals and hashCode recurse through all three
 * levels.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Embedded aviation weather charts for flight levels.
 */
public final class SIGWX extends APIModel {

	public final String icaoCode;
	public final String name;
	public final String abbreviatedName;
	/**
	 * Never null after construction; a missing list becomes empty.
	 */
	public final List<FlightLevel> flightLevels;

	private SIGWX(Builder builder) {
		this.icaoCode = builder.icaoCode;
		this.name = builder.name;
		this.abbreviatedName = builder.abbreviatedName;
		// The caller's list is exposed only through a read-only view, and a null list becomes the
		// shared empty list.
		this.flightLevels = builder.flightLevels != null
				? Collections.unmodifiableList(builder.flightLevels)
				: Collections.<FlightLevel>emptyList();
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

		SIGWX sigwx = (SIGWX) o;

		if (icaoCode != null ? !icaoCode.equals(sigwx.icaoCode) : sigwx.icaoCode != null) {
			return false;
		}
		if (name != null ? !name.equals(sigwx.name) : sigwx.name != null) {
			return false;
		}
		if (abbreviatedName != null ? !abbreviatedName.equals(sigwx.abbreviatedName) : sigwx.abbreviatedName != null) {
			return false;
		}
		// Compares the levels in order, and each pair goes through FlightLevel.equals and then
		// Forecast.equals. Two SIGWX values match only if every nested image URL and time matches.
		return flightLevels != null ? flightLevels.equals(sigwx.flightLevels) : sigwx.flightLevels == null;

	}

	@Override
	public final int hashCode() {
		int result = icaoCode != null ? icaoCode.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (abbreviatedName != null ? abbreviatedName.hashCode() : 0);
		result = 31 * result + (flightLevels != null ? flightLevels.hashCode() : 0);
		return result;
	}


	/**
	 * One band of the chart set. It holds its bounds and two independent forecast lists, either of
	 * which may be empty.
	 */
	public static final class FlightLevel {

		public final String name;
		/**
		 * max and min default to 0 in the builder when not set. Nothing here checks that min is at
		 * most max.
		 */
		public final int max;
		public final int min;
		public final List<Forecast> colorForecasts;
		public final List<Forecast> monochromeForecasts;

		private FlightLevel(Builder builder) {
			this.name = builder.name;
			this.max = builder.max;
			this.min = builder.min;
			// Each list is wrapped or defaulted on its own, so a level can have colour forecasts
			// and no monochrome ones, or the reverse.
			this.colorForecasts = builder.colorForecasts != null
					? Collections.unmodifiableList(builder.colorForecasts)
					: Collections.<Forecast>emptyList();
			this.monochromeForecasts = builder.monochromeForecasts != null
					? Collections.unmodifiableList(builder.monochromeForecasts)
					: Collections.<Forecast>emptyList();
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

			FlightLevel that = (FlightLevel) o;

			// The cheap primitive comparisons come first, before the object and list comparisons.
			if (max != that.max) {
				return false;
			}
			if (min != that.min) {
				return false;
			}
			if (name != null ? !name.equals(that.name) : that.name != null) {
				return false;
			}
			if (colorForecasts != null ? !colorForecasts.equals(that.colorForecasts) : that.colorForecasts != null) {
				return false;
			}
			return monochromeForecasts != null ? monochromeForecasts.equals(that.monochromeForecasts) : that.monochromeForecasts == null;

		}

		@Override
		public final int hashCode() {
			int result = name != null ? name.hashCode() : 0;
			// The int fields are added directly. For example, with name null, max 3, min 1 and
			// both lists empty (an empty List hashes to 1), the steps give 0, then 3, then 94,
			// then 2915, and finally 90366.
			result = 31 * result + max;
			result = 31 * result + min;
			result = 31 * result + (colorForecasts != null ? colorForecasts.hashCode() : 0);
			result = 31 * result + (monochromeForecasts != null ? monochromeForecasts.hashCode() : 0);
			return result;
		}


		/**
		 * Leaf of the tree: one chart image with its issue and valid times.
		 */
		public final static class Forecast {

			public final Date issueTime;
			public final Date validTime;
			public final URL imageUrl;

			private Forecast(Builder builder) {
				this.issueTime = builder.issueTime;
				this.validTime = builder.validTime;
				this.imageUrl = builder.imageUrl;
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

				Forecast forecast = (Forecast) o;

				// All three fields are compared null-safely, so a forecast built with no values
				// equals another built with no values.
				if (issueTime != null ? !issueTime.equals(forecast.issueTime) : forecast.issueTime != null) {
					return false;
				}
				if (validTime != null ? !validTime.equals(forecast.validTime) : forecast.validTime != null) {
					return false;
				}
				return imageUrl != null ? imageUrl.equals(forecast.imageUrl) : forecast.imageUrl == null;

			}

			@Override
			public final int hashCode() {
				// Mirrors equals over the same three fields; a Forecast with all fields null
				// hashes to 0.
				int result = issueTime != null ? issueTime.hashCode() : 0;
				result = 31 * result + (validTime != null ? validTime.hashCode() : 0);
				result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
				return result;
			}


			/**
			 * Each setter returns the same builder for chaining. Fields left unset stay null.
			 */
			public final static class Builder {

				private Date issueTime;
				private Date validTime;
				private URL imageUrl;

				public final Builder issueTime(Date issueTime) {
					this.issueTime = issueTime;
					return this;
				}

				public final Builder validTime(Date validTime) {
					this.validTime = validTime;
					return this;
				}

				public final Builder imageUrl(URL imageUrl) {
					this.imageUrl = imageUrl;
					return this;
				}

				/**
				 * Does not validate; the times and URL may be null.
				 */
				public final Forecast build() {
					return new Forecast(this);
				}
			}
		}


		public static final class Builder {

			private String name;
			/**
			 * If min() or max() is never called, the built level reports 0 for that bound.
			 */
			private int max;
			private int min;
			private List<Forecast> colorForecasts;
			private List<Forecast> monochromeForecasts;

			public final Builder name(String name) {
				this.name = name;
				return this;
			}

			public final Builder max(int max) {
				this.max = max;
				return this;
			}

			public final Builder min(int min) {
				this.min = min;
				return this;
			}

			/**
			 * The list is kept by reference until build(), where FlightLevel wraps it as
			 * read-only.
			 */
			public final Builder colorForecasts(List<Forecast> colorForecasts) {
				this.colorForecasts = colorForecasts;
				return this;
			}

			public final Builder monochromeForecasts(List<Forecast> monochromeForecasts) {
				this.monochromeForecasts = monochromeForecasts;
				return this;
			}

			/**
			 * Needs the Forecast lists already built, which is why forecasts are created before
			 * their level.
			 */
			public final FlightLevel build() {
				return new FlightLevel(this);
			}
		}
	}


	/**
	 * Top-level builder; it takes finished FlightLevel objects, so it is used last when assembling
	 * the tree.
	 */
	public static final class Builder {

		private String icaoCode;
		private String name;
		private String abbreviatedName;
		private List<FlightLevel> flightLevels;

		public final Builder icaoCode(String icaoCode) {
			this.icaoCode = icaoCode;
			return this;
		}

		public final Builder name(String name) {
			this.name = name;
			return this;
		}

		public final Builder abbreviatedName(String abbreviatedName) {
			this.abbreviatedName = abbreviatedName;
			return this;
		}

		public final Builder flightLevels(List<FlightLevel> flightLevels) {
			this.flightLevels = flightLevels;
			return this;
		}

		/**
		 * A SIGWX is returned even when nothing was set: its strings are null and its list of
		 * levels is empty.
		 */
		public final SIGWX build() {
			return new SIGWX(this);
		}
	}
}
