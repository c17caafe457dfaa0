/*
 * Immutable description of a map product's colour legend. Each palette is a non-empty, ordered
 * list of colour and label entries, and a Legend groups one or more palettes under a product code
 * and config. Every constructor runs its inputs through Preconditions before storing them.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;
import java.util.Objects;

public final class Legend extends APIModel
{
	public static class LegendEntry
	{
		public final int color;
		@NonNull
		public final String value;
		
		public LegendEntry(int color, @NonNull String value)
		{
			this.value = Preconditions.checkNotNullOrEmpty(value, "value cannot be null");
			this.color = color;
		}
	}
	
	public static class LegendPalette
	{
		public LegendPalette(@NonNull @Size(min = 1) List<LegendEntry> items)
		{
			this.items = Preconditions.checkNotNullOrEmpty(items, "value cannot be null");
		}
		
		@NonNull
		@Size(min = 1)
		public final List<LegendEntry> items;
		
		/**
		 * Copies each entry's colour into a new array in list order, so entries with colours c0,
		 * c1, c2 yield {c0, c1, c2}. A fresh array is made on every call, so callers may modify
		 * it.
		 */
		public int[] getColors()
		{
			int[] result = new int[items.size()];
			
			for(int i = 0; i < items.size(); i++)
			{
				result[i] = items.get(i).color;
			}
			
			return result;
		}
	}
	
	@NonNull
	public final String productCode;
	@NonNull
	public final String productConfig;
	@NonNull
	@Size(min = 1)
	public final List<LegendPalette> palettes;
	
	public Legend(@NonNull String productCode, @NonNull String productConfig, @NonNull @Size(min = 1) List<LegendPalette> palettes)
	{
		this.productCode = Preconditions.checkNotNull(productCode, "productCode cannot be null");
		this.productConfig = Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
		this.palettes = Preconditions.checkNotNullOrEmpty(palettes, "palettes cannot be null or empty");
	}
	
	/**
	 * The palettes lists are compared element by element, and LegendPalette declares no equals, so
	 * two palettes match only when they are the same objects.
	 */
	@Override
	public final boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		Legend legend = (Legend) o;
		return Objects.equals(productCode, legend.productCode) && Objects.equals(productConfig, legend.productConfig) && Objects.equals(palettes, legend.palettes);
	}
	
	@Override
	public final int hashCode()
	{
		return Objects.hash(productCode, productConfig, palettes);
	}
}
