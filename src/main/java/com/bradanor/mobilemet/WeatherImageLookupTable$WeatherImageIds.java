/*
 * Holds the eight drawable resource ids used to draw one weather condition: a background, a
 * standard icon, an inverse icon and a photo, each in a day and a night form. One constructor
 * looks up every slot through a ResourceResolver by DrawableKey; the other builds a fallback set.
 */
package com.bradanor.mobilemet;

public class WeatherImageLookupTable$WeatherImageIds {
	final public int dayBackground;
	final public int nightBackground;
	final public int dayStandard;
	final public int nightStandard;
	final public int dayInverse;
	final public int nightInverse;
	final public int dayPhoto;
	final public int nightPhoto;	
	
	// Construct WeatherImageIds through resource resolver
	public WeatherImageLookupTable$WeatherImageIds(ResourceResolver resolver) {	
		dayBackground	= resolver.getResourceId(DrawableKey.bgday);
		nightBackground = resolver.getResourceId(DrawableKey.bgnight);
		dayStandard		= resolver.getResourceId(DrawableKey.day);
		nightStandard   = resolver.getResourceId(DrawableKey.night);
		dayInverse      = resolver.getResourceId(DrawableKey.dayinv);
		nightInverse    = resolver.getResourceId(DrawableKey.nightinv);
		dayPhoto        = resolver.getResourceId(DrawableKey.pday);
		nightPhoto      = resolver.getResourceId(DrawableKey.pnight);
	}
	
	// Construct defaults directly
	public WeatherImageLookupTable$WeatherImageIds() {
		// Fallback values: both backgrounds and both photos share one drawable each, and the four
		// icon slots hold -1 in place of a resource id.
		this.dayBackground 	 	= 	R.drawable.green;
		this.nightBackground 	= 	R.drawable.green;
		this.dayStandard  		= 	-1;
		this.nightStandard  	= 	-1;
		this.dayInverse  		= 	-1;
		this.nightInverse  	    = 	-1;		
		this.dayPhoto  		    = 	R.drawable.active5_290xy;
		this.nightPhoto  		= 	R.drawable.active5_290xy;		
	}
}
