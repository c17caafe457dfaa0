package com.bradanor.velocityweather.Map.Layers.StormVectors.NWS;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Specifies which types of storm vectors should be displayed on
 * the NWS Storm Vectors layer.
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
 * '{@code Storm}'
 * </p>
 */
public final class NWSStormVectorsLayerOptions extends StormVectorsLayerOptions
{
	/**
	 * Creates NWS Storm Vector Layer Options with the default storm vector strings:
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
	 * Storm
	 * </p>
	 */
	public NWSStormVectorsLayerOptions()
	{
		// Each call builds a new list as an anonymous ArrayList subclass. This is the Baron set
		// plus "Storm".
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
			add("Storm");
		}});
	}

	/**
	 * Creates NWS Storm Vectors Layer Options with specific storm vector strings.
	 * <p>
	 * See {@link NWSStormVectorsLayerOptions} for list of supported strings.
	 * </p>
	 *
	 * @param excludedTypes List of storm vector type strings.
	 */
	public NWSStormVectorsLayerOptions(@NonNull final List<String> excludedTypes)
	{
		// The list is handed to the superclass unchanged.
		super(excludedTypes);
	}

	/**
	 * Creates NWS Storm Vectors Layer Options with specific storm vector strings.
	 * <p>
	 * See {@link NWSStormVectorsLayerOptions} for list of supported strings.
	 * </p>
	 *
	 * @param nexradSite    The specified nexradSite.
	 * @param excludedTypes A List of storm vector type strings.
	 */
	public NWSStormVectorsLayerOptions(@NonNull final String nexradSite, @NonNull final List<String> excludedTypes)
	{
		super(nexradSite, excludedTypes);
	}

	/**
	 * Creates NWS Storm Vectors Layer Options with the default storm vector strings:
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
	 * Storm
	 * </p>
	 *
	 * @param nexradSite The specified nexradSite of NWS Storm Vectors to display
	 *
	 * @throws NullPointerException if {@code nexradSite} is null
	 */
	public NWSStormVectorsLayerOptions(@NonNull final String nexradSite)
	{
		// this() must come first, so the default list is set before nexradSite is null-checked.
		// The site is then assigned directly to the inherited field.
		this();
		Preconditions.checkNotNull(nexradSite, "nexradSite cannot be null");

		this.nexradSite = nexradSite;
	}
}
