/*
 * Immutable value for one area forecast: its raw text and issue time. Callers fill a Builder, and
 * build() passes that builder to the private constructor, which copies both fields once.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Date;

/**
 * An area forecast.
 */
public final class AreaForecast extends APIModel {

	/**
	 *  '''Readonly''' The actual raw text of the area forecast.
	 */
	public final String rawText;

	/**
	 * '''Readonly''' The issue time of the area forecast.
	 */
	public final Date issueTime;

	private AreaForecast(Builder builder) {
		this.rawText = builder.rawText;
		this.issueTime = builder.issueTime;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Rejects null and any object of another class before the cast below, so the cast cannot
		// fail.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		AreaForecast that = (AreaForecast) o;

		if (rawText != null ? !rawText.equals(that.rawText) : that.rawText != null) {
			return false;
		}
		// Null-safe comparison: two forecasts whose issue times are both null count as equal here.
		return issueTime != null ? issueTime.equals(that.issueTime) : that.issueTime == null;

	}

	@Override
	public final int hashCode() {
		int result = rawText != null ? rawText.hashCode() : 0;
		// Combines the same two fields that equals compares, so equal forecasts always get equal
		// hashes; with both fields null the result is 0.
		result = 31 * result + (issueTime != null ? issueTime.hashCode() : 0);
		return result;
	}

	public static final class Builder {

		private String rawText;
		private Date issueTime;

		public final Builder rawText(String rawText) {
			this.rawText = rawText;
			return this;
		}

		public final Builder issueTime(Date issueTime) {
			this.issueTime = issueTime;
			return this;
		}

		public final AreaForecast build() {
			return new AreaForecast(this);
		}
	}
}
