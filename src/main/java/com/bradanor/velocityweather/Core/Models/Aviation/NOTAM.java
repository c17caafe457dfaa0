/*
 * Immutable record of one NOTAM: an identifier, an issue time, the start and end of validity, and
 * the raw text. All five are plain strings. Values go into the nested Builder and build() hands
 * the builder to the private constructor. There is no parsing or validation, so any field may be
 * null. equals and hashCode cover the same five fields in the same order.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIModel;

/**
 * A class defining Notice to Airmen from the API.
 */
public final class NOTAM extends APIModel {

	public final String identifier;
	/**
	 * The time fields are strings, not dates, so equality compares their text. The same instant
	 * written in two formats makes two NOTAMs unequal.
	 */
	public final String issuetime;
	public final String validBegin;
	public final String validEnd;
	public final String rawText;

	private NOTAM(Builder builder) {
		this.identifier = builder.identifier;
		this.issuetime = builder.issuetime;
		this.validBegin = builder.validBegin;
		this.validEnd = builder.validEnd;
		this.rawText = builder.rawText;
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

		NOTAM notam = (NOTAM) o;

		// Each field is compared null-safely: a pair of nulls matches, while null against a value
		// fails. The method returns on the first mismatch.
		if (identifier != null ? !identifier.equals(notam.identifier) : notam.identifier != null) {
			return false;
		}
		if (issuetime != null ? !issuetime.equals(notam.issuetime) : notam.issuetime != null) {
			return false;
		}
		if (validBegin != null ? !validBegin.equals(notam.validBegin) : notam.validBegin != null) {
			return false;
		}
		if (validEnd != null ? !validEnd.equals(notam.validEnd) : notam.validEnd != null) {
			return false;
		}
		return rawText != null ? rawText.equals(notam.rawText) : notam.rawText == null;

	}

	@Override
	public final int hashCode() {
		// Folds the five field hashes with multiplier 31, counting null as 0. If every field is
		// null the result is 0.
		int result = identifier != null ? identifier.hashCode() : 0;
		result = 31 * result + (issuetime != null ? issuetime.hashCode() : 0);
		result = 31 * result + (validBegin != null ? validBegin.hashCode() : 0);
		result = 31 * result + (validEnd != null ? validEnd.hashCode() : 0);
		result = 31 * result + (rawText != null ? rawText.hashCode() : 0);
		return result;
	}

	public static final class Builder {

		private String identifier;
		private String issuetime;
		private String validBegin;
		private String validEnd;
		private String rawText;

		public final Builder identifier(String identifier) {
			this.identifier = identifier;
			return this;
		}

		public final Builder issuetime(String issuetime) {
			this.issuetime = issuetime;
			return this;
		}

		public final Builder validBegin(String validBegin) {
			this.validBegin = validBegin;
			return this;
		}

		public final Builder validEnd(String validEnd) {
			this.validEnd = validEnd;
			return this;
		}

		/**
		 * NOTAM.Builder is the same type as Builder, so chaining works like the other setters.
		 */
		public final NOTAM.Builder rawText(String rawText) {
			this.rawText = rawText;
			return this;
		}

		/**
		 * Performs no checks, so a NOTAM can be built with every field still null.
		 */
		public final NOTAM build() {
			return new NOTAM(this);
		}
	}
}
