/*
 * Lets the user pick a map location, either by tapping a Google Map or by geocoding a typed
 * address, and returns it to the caller. The point is held as integer microdegrees in latE6 and
 * lonE6, which are read from and returned in the lat and lon intent extras. A value of 0,0 means
 * no choice, and returning it cancels. Map taps and geocode results both replace the single green
 * marker. MapView gets the activity's lifecycle calls only when Maps initialized; otherwise
 * mapView stays null.
 */
package com.bradanor.mobilemet.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LocationPicker extends Activity
{
    /**
     * Dialog id that showDialog passes and onCreateDialog matches when the map cannot be shown.
     */
    private static int googlePlayDialogId = 1;

	private MapView mapView = null;
	private GoogleMap map;
	private SybeMexApplication app = null;
	private ProgressBar progressBar;
	private BaronWebConnector webConnector;
	private EditText addressField;
	private int latE6 = 0;
	private int lonE6 = 0;
	/**
	 * True while a geocode task runs; the Find button starts no second task until onPostExecute
	 * clears it.
	 */
	private boolean searching = false;
	private Marker marker = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The application supplies the web connector and the access-key reset used by geocoding.
		app = (SybeMexApplication)getApplication();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_picker);
		
		Intent i = getIntent();
		if(i != null)
		{
			// Missing extras default to 0, which means no starting point: no marker is drawn and
			// the camera opens wide.
			latE6 = i.getIntExtra("lat", 0);
			lonE6 = i.getIntExtra("lon", 0);   
		}
		else
		{
			latE6 = 0;
			lonE6 = 0;
		}
		
		webConnector = app.getBaronWebConnector();
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		addressField = (EditText)findViewById(R.id.addressField);
		
		Button okButton = (Button)findViewById(R.id.okButton);
		okButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				returnResult();
			}
		});
		
		Button cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		});
		
		Button findButton = (Button)findViewById(R.id.findButton);
		findButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String addr = addressField.getText().toString();
                if(addr.length() > 0)
                {
                	InputMethodManager imm = (InputMethodManager)getSystemService(
                		    Context.INPUT_METHOD_SERVICE);
                	imm.hideSoftInputFromWindow(addressField.getWindowToken(), 0);
                	
                    // The exact text xenu, in any case, places the marker at a fixed point without
                    // a web lookup.
                    if((addr.equalsIgnoreCase("xenu")) && (searching == false))
                    {
                        placeMarkerAt(42,-134);
                    }
                	else if((addr.length() > 0) && (searching == false))
                	{
                    	// Set before the task starts, so further taps are ignored until this
                    	// search finishes.
                    	searching = true;
                    	progressBar.setVisibility(View.VISIBLE);
                    	new GeocodeTask(addr).execute();
                	}
                }
			}
		});
		
		// A nonzero status means Maps could not be initialized. The dialog is shown and mapView
		// stays null, so the lifecycle forwards below are skipped.
		if(MapsInitializer.initialize(this)!= 0)
		{
			showDialog(googlePlayDialogId);
		}
		else
		{
			mapView = (MapView)findViewById(R.id.map1);
			mapView.onCreate(savedInstanceState);
			mapView.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					map = googleMap;
					// A null map is handled like a failed initialization.
					if(map == null)
					{
						showDialog(googlePlayDialogId);
					}
					else
					{
						map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						
						map.setOnMapClickListener(new OnMapClickListener()
						{
							@Override
							public void onMapClick(LatLng point)
							{
								// Degrees become microdegrees truncated toward zero; a tap at
								// 27.9500009 stores 27950000.
								latE6 = (int)(point.latitude * 1000000);
								lonE6 = (int)(point.longitude * 1000000);
								
								// The previous marker is removed first, so only one marker exists
								// at a time.
								if(marker != null)
									marker.remove();
								
								marker =
										map.addMarker(new MarkerOptions()
												.icon(BitmapDescriptorFactory.defaultMarker
														(BitmapDescriptorFactory.HUE_GREEN))
												.position(point));
							}
						});
						
						// A starting point from the intent gets a marker and zoom 15. Otherwise
						// the camera shows a fixed wide view at zoom 3 with no marker.
						if(latE6 != 0 || lonE6 != 0)
						{
							double latD = latE6 * 0.000001;
							double lonD = lonE6 * 0.000001;
							LatLng currentLatLng = new LatLng(latD, lonD);
							marker =
									map.addMarker(new MarkerOptions()
											.icon(BitmapDescriptorFactory.defaultMarker
													(BitmapDescriptorFactory.HUE_GREEN))
											.position(currentLatLng));
							CameraPosition target = CameraPosition.fromLatLngZoom(currentLatLng, 15);
							map.moveCamera(CameraUpdateFactory.newCameraPosition(target));
						}
						else
						{
							double latD = 40.000000;
	  						double lonD = -95.000000;
	  						LatLng currentLatLng = new LatLng(latD, lonD);
							CameraPosition target = CameraPosition.fromLatLngZoom(currentLatLng, 3);
							map.moveCamera(CameraUpdateFactory.newCameraPosition(target));
						}
					}        			
				}
			});
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back returns the current point the way OK does, or cancels when no point is set.
		returnResult();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if(mapView != null)
			mapView.onDestroy();
	}

	private void returnResult()
	{
		// A point exactly at 0,0 can't be told apart from no choice, so it comes back as a
		// cancellation.
		if(latE6 == 0 && lonE6 == 0)
		{
			cancel();
		}
		else
		{
			Intent i = new Intent();
			i.putExtra("lat", latE6);
			i.putExtra("lon", lonE6);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}
	
	private void cancel()
	{
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}
	
	private void placeMarkerAt(double lat, double lon)
	{
    	latE6 = (int)(lat * 1000000);
    	lonE6 = (int)(lon * 1000000);
    	
    	// Without a map the point is still kept; onMapReady shows it once the map loads.
    	if(map == null)
    		return;
    	
    	LatLng position = new LatLng(lat, lon);
    	
    	if(marker != null)
    		marker.remove();
    	
    	marker = map.addMarker(new MarkerOptions()
    		.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
    		.position(position));
    	
    	CameraPosition target = CameraPosition.fromLatLngZoom(position, 15);
    	// Zooms to 15 around the new point, the same level used for a starting point.
    	map.animateCamera(CameraUpdateFactory.newCameraPosition(target));
						
	}

    @Override
    protected void onStart()
    {
        super.onStart();
       	// Starts an analytics session with a key from resources; onStop ends it, so the two calls
       	// stay paired.
       	FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));
    }

    @Override
    protected void onStop()
    {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		
		if(mapView != null)
			mapView.onLowMemory();
	}

	/**
	 * Geocodes one address off the main thread and places the marker at the first match.
	 */
	final class GeocodeTask extends AsyncTask<Void, Void, BaronTextProducts.GeocodeLookupResult.Entry>
	{
		public GeocodeTask(String locationString)
		{
			address = locationString;
		}
		
		@Override
		protected BaronTextProducts.GeocodeLookupResult.Entry doInBackground(Void... params)
		{
			return geocodeAddress();
		}
		
		@Override
		protected void onPostExecute(BaronTextProducts.GeocodeLookupResult.Entry result)
		{
	    	// Reset whatever the outcome, so a failed search allows another one.
	    	searching = false;
	    	progressBar.setVisibility(View.GONE);
	    	
	    	// A failed lookup leaves the point unchanged. Coordinates are read longitude first:
	    	// index 1 is latitude and index 0 is longitude.
	    	if(result != null && result.coordinates != null && result.coordinates.length == 2)
			{
				placeMarkerAt(result.coordinates[1], result.coordinates[0]);
			}
		}
		
		/**
		 * The address is form-encoded as the location parameter, so Main St becomes
		 * location=Main+St. Only the first data entry is used, and every failure returns null.
		 */
		private BaronTextProducts.GeocodeLookupResult.Entry geocodeAddress()
		{
	    	BaronTextProducts.GeocodeLookupResult.Entry result = null;
	    	
	    	if(address.length() > 0)
	    	{
	    	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	            params.add(new BasicNameValuePair("location", address));
	            
	            String paramStr = URLEncodedUtils.format(params, "UTF-8");
	            
	            try
	            {
		            BaronTextProducts.GeocodeLookupResult geoResult =
		            	webConnector.fetchJson("reports/geocode/address.json", paramStr,
		            		BaronTextProducts.GeocodeLookupResult.class);
		
		            if(geoResult != null && geoResult.geocode != null &&
		            	geoResult.geocode.data != null && geoResult.geocode.data.length > 0)
		            {
		            	result = geoResult.geocode.data[0];
					}
		            else
		            {
						Logger.eLog("BaronWx:AlertLoc", String.format("Geocode failed: %1$s", address), ApplicationContextManager.getInstance().getAppContext());
		            }
	            }
	            catch (BaronWebConnector.RequestFailedException ex)
	            {
	            	// An invalid access key is passed to the application to reset; other request
	            	// failures are dropped without a log.
	            	if(ex.invalidAccessKey())
					{
						app.resetAccessKey(ex.getAccessKey());
					}
	            }
	            catch (IOException ex)
	            {
					Logger.eLog("BaronWx:AlertLoc", String.format("Geocode error: %1$s", ex.getMessage()), ApplicationContextManager.getInstance().getAppContext());
	            }
	            catch (JsonParseException ex)
	            {
					Logger.eLog("BaronWx:AlertLoc", String.format("Malformed geocode response: %1$s", ex.getMessage()), ApplicationContextManager.getInstance().getAppContext());
	            }
	    	}
	    	
	    	return result;
		}

		private final String address;
	}
	
    @Override 
    protected void onPause()
    {
    	super.onPause();
    	
		if(mapView != null)
			mapView.onPause();
    }

    @Override 
    protected void onResume()
    {
    	super.onResume();
		
		if(mapView != null)
			mapView.onResume();
		
    	Util.logPageView(getApplicationContext(), this);
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) 
	{
        super.onSaveInstanceState(outState);
        
        if(mapView != null)
        {
        	// Saves the map's state into the same bundle that onCreate later passes back to
        	// mapView.onCreate.
        	mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
		if(id == googlePlayDialogId)
		{
			// Shown when Maps could not be initialized or returned no map; any other id gives no
			// dialog.
			return Util.createMessageDialog(this, R.string.googlePlayNotAvailable, R.string.googlePlayNotAvailableDetails);
		}
		
        return null;
    }
}
