/*
 * Maps weather codes to image id sets read from a resource file, with one shared default set for
 * codes not present. load parses the file on an AsyncTask background thread and swaps the result
 * into the static map in onPostExecute, on the main thread; until then get and isLoaded consult
 * the map created when the class loaded.
 */
package com.bradanor.mobilemet;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

public class WeatherImageLookupTable {
	
	static ImageIdMap imageIdMap = new ImageIdMap();
	
	private static WeatherImageLookupTable$WeatherImageIds defaultImageIds = new WeatherImageLookupTable$WeatherImageIds();
	
	public static boolean isLoaded()
	{
		return imageIdMap.isLoaded();
	}		
	
	public static void load(Resources r, String fileName)
	{	
		AsyncTask<Void, Void, ImageIdMap> task = new AsyncTask<Void, Void, ImageIdMap>() {

			@Override
			protected ImageIdMap doInBackground(Void... nothing) {
				ImageIdHandler theHandler = new ImageIdHandler(r, fileName);
				
				Log.i("BaronWx:Codes", "Done loading.");
				return theHandler.getParsedCodeMap();
			}
			
			@Override
			protected void onPostExecute(ImageIdMap result) {
	            imageIdMap = result;
	        }
			
		};
		
		Log.i("BaronWx:Codes", "Loading lookup table");
		task.execute();
	}	
	
	public static WeatherImageLookupTable$WeatherImageIds get(int code) {
		WeatherImageLookupTable$WeatherImageIds imageIds = imageIdMap.get(code);
		// A missing code, including every lookup made before a load has finished, falls back to
		// the shared default set, so callers never receive null.
		if(imageIds == null) {
			imageIds = defaultImageIds;
		}
		
		return imageIds;
	}
}
