/*
 * Immutable value holding one marine forecast product: a set of descriptive strings plus a list of
 * per-period ZoneForecast entries. Instances come only from the nested Builder, whose setters
 * store values and chain, and whose build() hands itself to the private constructor that copies
 * each field across. Equality and hashing go field by field and accept nulls, so forecasts built
 * from equal inputs compare equal and can serve as map keys or set members.
 */
package com.bradanor.velocityweather.Core.Models.MarineZone;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Collections;
import java.util.List;

public final class MarineForecast extends APIModel
{
	/**
	 * Returns a fresh Builder whose fields all start null until their setters are called.
	 */
	public static Builder builder()
	{
		return new Builder();
	}
	
	/**
	 * Reads the builder's fields once, so later setter calls on the same builder do not change
	 * this instance's string fields.
	 */
	private MarineForecast(Builder builder)
	{
		this.category = builder.category;
		this.fileHeader = builder.fileHeader;
		this.zoneId = builder.zoneId;
		this.nwsOffice = builder.nwsOffice;
		this.blockHeader = builder.blockHeader;
		this.text = builder.text;
		this.issueTime = builder.issueTime;
		// A null list from the builder becomes the shared empty list, so forecasts can be iterated
		// without a null check. Otherwise the builder's list is wrapped in a read-only view, which
		// blocks adding or removing through this field.
		this.forecasts = (builder.forecasts != null) ? Collections.unmodifiableList(builder.forecasts) : Collections.emptyList();
	}
	
	@NonNull
	public final String category;
	public final String fileHeader;
	@NonNull
	public final String zoneId;
	@NonNull
	public final String nwsOffice;
	public final String blockHeader;
	public final String text;
	public final String issueTime;
	@Size(min = 1)
	@NonNull
	public final List<ZoneForecast> forecasts;
	
	/**
	 * Compares every field and treats two nulls as equal; for example, two forecasts with the same
	 * zoneId but different issueTime are unequal.
	 */
	@Override
	public final boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MarineForecast that = (MarineForecast) o;
		if (category != null ? !category.equals(that.category) : that.category != null) return false;
		if (fileHeader != null ? !fileHeader.equals(that.fileHeader) : that.fileHeader != null) return false;
		if (zoneId != null ? !zoneId.equals(that.zoneId) : that.zoneId != null) return false;
		if (nwsOffice != null ? !nwsOffice.equals(that.nwsOffice) : that.nwsOffice != null) return false;
		if (blockHeader != null ? !blockHeader.equals(that.blockHeader) : that.blockHeader != null) return false;
		if (text != null ? !text.equals(that.text) : that.text != null) return false;
		if (forecasts != null ? !forecasts.equals(that.forecasts) : that.forecasts != null) return false;
		return issueTime != null ? issueTime.equals(that.issueTime) : that.issueTime == null;
	}
	
	/**
	 * Folds each field into the running result as 31 * result + fieldHash, using 0 for a null
	 * field, over the same eight fields as equals so that equal objects hash equally. For example,
	 * with every string null and an empty forecasts list (whose hash is 1), the result is 0 until
	 * forecasts gives 1, and issueTime then makes it 31 * 1 + 0 = 31.
	 */
	@Override
	public final int hashCode()
	{
		int result = (category != null) ? category.hashCode() : 0;
		result = 31 * result + ((fileHeader != null) ? fileHeader.hashCode() : 0);
		result = 31 * result + ((zoneId != null) ? zoneId.hashCode() : 0);
		result = 31 * result + ((nwsOffice != null) ? nwsOffice.hashCode() : 0);
		result = 31 * result + ((blockHeader != null) ? blockHeader.hashCode() : 0);
		result = 31 * result + ((text != null) ? text.hashCode() : 0);
		result = 31 * result + ((forecasts != null) ? forecasts.hashCode() : 0);
		result = 31 * result + ((issueTime != null) ? issueTime.hashCode() : 0);
		return result;
	}
	
	/**
	 * Text for one forecast period paired with its period label; equality and hashing use both
	 * fields.
	 */
	public static final class ZoneForecast
	{
		public static Builder builder()
		{
			return new Builder();
		}
		
		private ZoneForecast(Builder builder)
		{
			this.text = builder.text;
			this.period = builder.period;
		}
		
		public final String text;
		public final String period;
		
		@Override
		public final boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			ZoneForecast that = (ZoneForecast) o;
			if (text != null ? !text.equals(that.text) : that.text != null) return false;
			return period != null ? period.equals(that.period) : that.period == null;
		}
		
		@Override
		public final int hashCode()
		{
			int result = (text != null) ? text.hashCode() : 0;
			result = 31 * result + ((period != null) ? period.hashCode() : 0);
			return result;
		}
		
		/**
		 * Each setter overwrites its field and returns this for chaining, and build() may be
		 * called more than once, each call producing a separate ZoneForecast.
		 */
		public static final class Builder
		{
			private String text;
			private String period;
			
			public final Builder text(String text)
			{
				this.text = text;
				return this;
			}
			
			public final Builder period(String period)
			{
				this.period = period;
				return this;
			}
			
			public final ZoneForecast build()
			{
				return new ZoneForecast(this);
			}
		}
	}
	
	/**
	 * Any field left unset reaches the MarineForecast as null, except forecasts, which the
	 * constructor turns into an empty list.
	 */
	public static final class Builder
	{
		private String category;
		private String fileHeader;
		private String zoneId;
		private String nwsOffice;
		private String blockHeader;
		private String text;
		private String issueTime;
		private List<ZoneForecast> forecasts;
		
		public final Builder category(String category)
		{
			this.category = category;
			return this;
		}
		
		public final Builder fileHeader(String fileHeader)
		{
			this.fileHeader = fileHeader;
			return this;
		}
		
		public final Builder zoneId(String zoneId)
		{
			this.zoneId = zoneId;
			return this;
		}
		
		public final Builder nwsOffice(String nwsOffice)
		{
			this.nwsOffice = nwsOffice;
			return this;
		}
		
		public final Builder blockHeader(String blockHeader)
		{
			this.blockHeader = blockHeader;
			return this;
		}
		
		public final Builder text(String text)
		{
			this.text = text;
			return this;
		}
		
		public final Builder forecasts(List<ZoneForecast> forecasts)
		{
			this.forecasts = forecasts;
			return this;
		}
		
		public final Builder issueTime(String issueTime)
		{
			this.issueTime = issueTime;
			return this;
		}
		
		public final MarineForecast build()
		{
			return new MarineForecast(this);
		}
	}
}
