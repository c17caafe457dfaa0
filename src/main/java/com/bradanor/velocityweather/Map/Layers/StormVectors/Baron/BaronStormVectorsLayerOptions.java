package com.bradanor.velocityweather.Map.Layers.StormVectors.Baron;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Specifies which types of storm vectors should be displayed on
 * the Baron Storm Vectors layer.
 * <p>
 * List of supported storm vector strings:
 * '{@code Tornado High}'
 * '{@code Tornado Low}'
 * '{@code High winds}'
 * '{@code Extreme Hail}'
 * '{@code Hail}'
 * '{@code TVS}'
 * '{@code MESO}'
 * '{@code Severe Hail}'
 * '{@code NWS Hail}'
 * </p>
 */
public final class BaronStormVectorsLayerOptions extends StormVectorsLayerOptions
{
	/**
	 * Creates Baron Storm Vector Layer Options with the default storm vector strings:
	 * <p>
	 * Tornado High
	 * Tornado Low
	 * High winds
	 * Extreme Hail
	 * Hail
	 * TVS
	 * MESO
	 * Severe Hail
	 * NWS Hail
	 * </p>
	 */
	public BaronStormVectorsLayerOptions()
	{
		// Each call builds a new list as an anonymous ArrayList subclass, so no two options
		// instances share one list. This set has no "Storm" entry, unlike the NWS options.
		super(new ArrayList<String>() {{
			add("Tornado High");
			add("Tornado Low");
			add("High winds");
			add("Extreme Hail");
			add("Hail");
			add("TVS");
			add("MESO");
			add("Severe Hail");
			add("NWS Hail");
		}});
	}

	/**
	 * Creates Baron Storm Vectors Layer Options with specific storm vector strings.
	 * <p>
	 * See {@link com.bradanor.velocityweather.Map.Layers.StormVectors.Baron.BaronStormVectorsLayerOptions} for list of supported strings.
	 * </p>
	 *
	 * @param excludedTypes List of storm vector type strings.
	 *
	 * @see com.bradanor.velocityweather.Map.Layers.StormVectors.Baron.BaronStormVectorsLayerOptions
	 */
	public BaronStormVectorsLayerOptions(@NonNull final List<String> excludedTypes)
	{
		// The list is handed to the superclass unchanged. Validation happens there.
		super(excludedTypes);
	}

	/**
	 * Creates Baron Storm Vectors Layer Options with specific storm vector strings.
	 * <p>
	 * See {@link com.bradanor.velocityweather.Map.Layers.StormVectors.Baron.BaronStormVectorsLayerOptions} for list of supported strings.
	 * </p>
	 *
	 * @param nexradSite    The specified nexradSite.
	 * @param excludedTypes List of storm vector type strings.
	 *
	 * @see com.bradanor.velocityweather.Map.Layers.StormVectors.Baron.BaronStormVectorsLayerOptions
	 */
	public BaronStormVectorsLayerOptions(@NonNull final String nexradSite, @NonNull final List<String> excludedTypes)
	{
		super(nexradSite, excludedTypes);
	}

	/**
	 * Creates Baron Storm Vectors Layer Options with the default storm vector strings.
	 * <p>
	 * Tornado High
	 * Tornado Low
	 * High winds
	 * Extreme Hail
	 * Hail
	 * TVS
	 * MESO
	 * Severe Hail
	 * NWS Hail
	 * </p>
	 *
	 * @param nexradSite The specified nexradSite.
	 *
	 * @throws NullPointerException if {@code nexradSite} is null
	 */
	public BaronStormVectorsLayerOptions(@NonNull final String nexradSite)
	{
		// this() must be the first statement, so the default list is set before nexradSite is
		// null-checked. The site is then assigned directly instead of going through the
		// two-argument super constructor.
		this();

		Preconditions.checkNotNull(nexradSite, "nexradSite cannot be null");

		this.nexradSite = nexradSite;
	}
}
