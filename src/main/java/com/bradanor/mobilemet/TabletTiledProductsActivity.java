/*
 * Shows a tablet map of place pins whose markers carry each place's current weather symbol, along
 * with an optional Twitter widget, a frame-lapse control and product labels. createPlacePin
 * registers a WeatherPin in weatherPins and calls refreshPinIcon to pick the weather icon id that
 * fits it. createMarker then looks up the shared PinIconSet for that id. If no set is ready, it
 * shows a plain pin graphic and composes the weather versions on a background AsyncTask. When that
 * task finishes, update re-checks every pin and redraws those whose icon was not yet matched.
 * onResume binds the places button text views in the action bar and onPause releases them, so
 * setProductText and checkPlaces allow them to be null.
 */
package com.bradanor.mobilemet;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class TabletTiledProductsActivity extends TiledProductsActivityBase
{
	/**
	 * Pin that also remembers which weather icon resource id it should show; -1 means no weather
	 * data, and createMarker treats 0 the same way.
	 */
	private static final class WeatherPin extends PlacePin
	{
		public int iconId = -1;
		public boolean iconMatched = false; // set to true if the graphic matched the state of the weather
	}
	
	/**
	 * One set per weather icon id, kept in iconSets, holding that icon drawn onto each of the
	 * three pin bases: device location, saved place and temporary.
	 */
	private static final class PinIconSet { // shared by all pins showing the same weather icon
		BitmapDescriptor deviceLocIcon;
		BitmapDescriptor placeIcon;
		BitmapDescriptor temporaryIcon;
		boolean loaded;  // set once the icons have been composed in the background
		boolean ready;   // set on the UI thread once the composed icons may be used
	}
	private ImageView lapseButton;
	private ProgressBar progressBar;
	private TextView frameTimeText;
	/**
	 * Pins keyed by place id; createPlacePin replaces any earlier pin with the same id.
	 */
	private final SparseArray<WeatherPin> weatherPins = new SparseArray();
	/**
	 * Entries are added on the UI thread before their graphics exist. An entry that is present but
	 * not ready means loading has started or has failed, and in either case createMarker starts no
	 * further load for that id.
	 */
	private final SparseArray<PinIconSet> iconSets = new SparseArray();
	/**
	 * productsLinkText and placesButtonText live in the action bar view shown by onResume, and
	 * both are null between onPause and the next onResume.
	 */
	private TextView productsLinkText = null;
	private TextView placesButtonText = null;
	private TextView bottomProductText = null;
	private TextView topProductText = null;
	/**
	 * Last product text, kept so onResume can put it back into the freshly looked-up
	 * productsLinkText.
	 */
	private String productText = null;
	private boolean paused = true;  // is tablet view paused?

	protected void updateLocationName()
	{
		
	}

	/**
	 * Returns the bitmap behind a drawable resource, or null when the resource is not a
	 * BitmapDrawable.
	 */
	private static Bitmap getBitmap(Resources resources, int id)
	{
		Drawable drawable = resources.getDrawable(id);
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable)drawable).getBitmap() : null;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		destroyed = false;
		// topView is kept across calls, so a later onCreateView returns the same already-wired
		// view instead of inflating again.
		if (this.topView != null) return topView;
		
		this.topView = inflater.inflate(R.layout.fragment_tiled_products_combo, container, false);
		
		View.OnClickListener clickListener = new View.OnClickListener()
    	  {
    	    public void onClick(View view)
    	    {
    	      toggleAnimation();
    	    }
    	  };
        this.lapseButton = ((ImageView)findViewById(R.id.lapse_img_button));
        this.lapseButton.setOnClickListener(clickListener);
        
    	this.frameTimeText = ((TextView)findViewById(R.id.frame_time_display));

    	this.progressBar = ((ProgressBar)findViewById(R.id.progress));

    	this.topProductText = (TextView)findViewById(R.id.top_product_text);

    	this.bottomProductText = (TextView)findViewById(R.id.bottom_product_text);

    	// pinsView and weatherPins are the same map object, so pins added in createPlacePin are
    	// visible through both.
    	this.pinsView = weatherPins;
    	init(savedInstanceState);
    	
    	ApplicationConfig config = (ApplicationConfig)SybeMexConfig.pageOf(this);
		
		// The fragment manager restores child fragments after a configuration change, so the
		// Twitter fragment is added only on a fresh start; adding it again would create a
		// duplicate.
		if (savedInstanceState == null)
		{
		  if (config.twitterWidget != null)
		  {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            
            TabletTwitterView fragment = new TabletTwitterView();
            Bundle args = new Bundle();
            args.putString("title",config.twitterWidget.title);
            args.putString("baseurl","https://www.twitter.com");  // special case for webview
            // The 700 by 500 html is only a first fill; TabletTwitterView rebuilds it from the
            // webview's measured size on layout.
            args.putString("content",config.twitterWidget.getHtml(700,500));
            args.putString("twitter",config.twitterWidget.name);
            fragment.setArguments(args);
            
            fragmentTransaction.add(R.id.twitter_map_fragment, fragment);
            fragmentTransaction.commit();
            
		  } else
		  {
		    // With no Twitter widget configured, the drawer that would hold it is hidden.
		    SlidingDrawer drawer= (SlidingDrawer)findViewById(R.id.drawer);
		    drawer.setVisibility(View.GONE);
		  }
		}
		
		return topView;
	}

	/**
	 * Maps the frame offset onto 0..100 progress: with length 5 and offset 2, 100/4*2 gives 50.
	 * The last frame gives 100, and a sequence of 0 or 1 frames shows full progress.
	 */
	protected void setFrameTime(String label, int offset, int length)
	{
		int progress = 100;
		if (length > 1) progress = Math.min((int)(100.0F / (length - 1) * offset), 100);
		this.progressBar.setProgress(progress);
		this.frameTimeText.setText(label);
	}
	
	/**
	 * Each of the top and bottom labels says no_product when its list length is 0. The link text
	 * can be updated only while resumed, and the stored copy covers the paused case.
	 */
	protected void setProductText(String text, int primaryLength, int secondaryLength) {
		this.productText = text;
		if (this.productsLinkText != null) this.productsLinkText.setText(this.productText);
      	if (this.topProductText != null) {
      		if (primaryLength == 0)
            this.topProductText.setText(getResources().getString(R.string.no_product));
      		else this.topProductText.setText(getResources().getString(R.string.top_product));
      	}
      	if (this.bottomProductText != null) {
      		if (secondaryLength == 0)
      			this.bottomProductText.setText(getResources().getString(R.string.no_product));
      		else this.bottomProductText.setText(getResources().getString(R.string.bottom_product));
      	}

	}
	
 	/**
 	 * true shows the stop graphic, meaning the animation is running; false shows the play graphic.
 	 */
 	protected void setLapseToggleWidgetState(boolean aState) {
 		this.lapseButton.setImageResource(aState ? R.drawable.frame_stop_btn : R.drawable.frame_play_btn);
 	}
	
    /**
     * 0 and -1 both mean there is no legend image, and either one hides the legend view.
     */
    protected void setLegendImage(int componentID) {
    	if ((0 == componentID) || (-1 == componentID)) {
    		this.legend.setVisibility(View.GONE);
    	} else {
    		this.legend.setVisibility(View.VISIBLE);
    		this.legend.setImageResource(componentID);
    	}
    }

   	protected void setSecondaryProductText(String label) {
    }

	/**
	 * Returns null when there is no pins layer or the pin is not a WeatherPin, so callers must
	 * handle a missing marker.
	 */
	protected Marker createMarker(TiledProductsActivityBase.PlacePin pin)
	{
		if (pinsLayer == null) return null;
		if (!(pin instanceof WeatherPin)) return null;
		WeatherPin wxPin = (WeatherPin)pin;


		BitmapDescriptor descriptor = null;
  		
  		// Ids -1 and 0 skip the icon-set lookup and go straight to the plain graphic for the pin's
  		// style.
  		if ((wxPin.iconId != -1) && (wxPin.iconId != 0)) {
  	  	  	PinIconSet dset = this.iconSets.get(wxPin.iconId);
  	  		
  	  		if ((dset != null) && dset.ready) {
  	  			switch (wxPin.style) {
  	  			case DEVICE_LOC :
	  	  			descriptor = dset.deviceLocIcon;
  	  				break;
  	  			case TEMPORARY :
  	  				descriptor = dset.temporaryIcon;
  	  				break;
  	  			default:
  	  				descriptor = dset.placeIcon;
  	  				break;
  	  			}
  	  			// Marking the pin matched stops refreshPinIcon from reporting it as changed until
  	  			// its icon id differs.
  	  			wxPin.iconMatched = true;
  	  			Log.w("BaronWx:Map", String.format("Showed correct icon for %1$s (%2$d)", wxPin.name,wxPin.iconId));
  	  		} else { // need to handle a loading and async icon set
  	  			taskWorked:
  	  			{
  	  				Log.w("BaronWx:Map", String.format("Do not have correct icon for %1$s (%2$d)", wxPin.name,wxPin.iconId));
  	  				
  	  				// A set that exists but is not ready is already loading or has failed to load.
  	  				// No second task is started, and the plain graphic below is used.
  	  				if (dset != null) break taskWorked;
  	  				
  	  				final int iconID = wxPin.iconId;
  	  				final PinIconSet iconSet = new PinIconSet();
  	  				final Resources resources = getResources();
  	  				
  	  				// The set is registered before the task starts, so other pins with the same id
  	  				// created before loading finishes do not start their own tasks.
  	  				this.iconSets.put(iconID,iconSet);					
  	  				Log.w("BaronWx:Map", String.format("Loading graphics for %1$d", iconID));
  	          	  
  	  				(new AsyncTask<Void, Void, PinIconSet>()
  	  				{
  	  					protected final PinIconSet doInBackground(Void[] params)
  	  					{
  	  						return loadGraphics();
  	  					}
  	  		          
  	  					// Runs on the UI thread, so ready is set on the same thread where
  	  					// createMarker reads it. update then lets waiting pins redraw their
  	  					// markers with the composed icons.
  	  					protected final void onPostExecute(PinIconSet loadedSet)
  	  					{
  	  						if (loadedSet != null) {
  	  							loadedSet.ready = true;
  	  									
  	  							if (!destroyed) update();  // if the map has been destroyed, don't update at all
  	  							Log.w("BaronWx:Map", String.format("Finished loading graphics for %1$d", iconID));
  	  						}
  	  					}
  	  					// Composes all three variants from the weather icon. It returns null,
  	  					// leaving the set not ready, if the weather drawable is not a bitmap or a
  	  					// base resource cannot be found.
  	  					private PinIconSet loadGraphics()
  	  					{
  	  						PinIconSet result = null;
  	  						Drawable weatherDrawable;
  	  						Bitmap weatherIcon = null;
  	  						Bitmap baseIcon = null;
  	  						
  	  						weatherDrawable = resources.getDrawable(iconID);
  	  						if ( weatherDrawable instanceof BitmapDrawable )
  	  							weatherIcon = ((BitmapDrawable)weatherDrawable).getBitmap();
  	  						
  	  						if (weatherIcon != null)   {
  	  							try {
  	  								baseIcon = getBitmap(resources, R.drawable.icon_8_weather_hidden);
  	  									iconSet.placeIcon = composeIcon(weatherIcon, baseIcon);
  	  									iconSet.deviceLocIcon = composeIcon(weatherIcon, getBitmap(resources, R.drawable.icon_4_render));
  	  									iconSet.temporaryIcon = composeIcon(weatherIcon, getBitmap(resources, R.drawable.icon_12_routeh));
  	  									iconSet.loaded = true;
  	  									result = iconSet;
  	  							} catch (Resources.NotFoundException e) {
  	  								Log.w("BaronWx:Map", e.getMessage());
  	  								// image load failure will be treated as if the graphics were never available 
  	  							} 
  	  						}
  	  						return result;
  	  					}
  	  				}).execute(new Void[0]);
  	  			}
  	  			// The pin is left unmatched so that a later update reports it as changed and
  	  			// redraws it once the set is ready.
  	  			wxPin.iconMatched = false;
  	  			descriptor = null;
  	  		}
  		}
  		
  		// The plain graphics are the same base bitmaps the composed icons are drawn onto, so only
  		// the weather symbol is missing.
  		if (descriptor == null) {
  			
  			int defaultIcon;
			switch (wxPin.style) {
			case DEVICE_LOC :
				defaultIcon = R.drawable.icon_4_render;
				break;
			case TEMPORARY :
				defaultIcon = R.drawable.icon_12_routeh;
				break;
			default:
				defaultIcon = R.drawable.icon_8_weather_hidden;
			}
  			
  			descriptor = BitmapDescriptorFactory.fromResource(defaultIcon);
  		}
  	  	return pinsLayer.addMarker(wxPin.loc,descriptor);
	}
	
	
	/**
	 * loc must be set before refreshPinIcon, which reads its latitude and longitude to query the
	 * weather.
	 */
	protected PlacePin createPlacePin(int id, String name, PinStyle style, LatLng loc)
	{
		WeatherPin wxPin  = new WeatherPin();
		wxPin.id = id;
		weatherPins.put(wxPin.id, wxPin);
		wxPin.name = name;
		wxPin.style = style;
		wxPin.loc = loc;
		refreshPinIcon(wxPin);
		return wxPin;
	}
	
	public void onPause()
	{
		super.onPause();
		paused = true;
		// The places button is hidden, so its text views are dropped here; onResume looks them up
		// again.
		Util.hidePlacesButton(getSherlockActivity());
		productsLinkText = null;
		placesButtonText = null;
	}
	
	/**
	 * Returns the cached location name for the places button, or "Current location" when none is
	 * cached.
	 */
	private String restoreSelectedProducts() {
		String cachedLocationName  = app.getLocationName();
       	if (cachedLocationName == null) cachedLocationName = "Current location";
		return cachedLocationName;
	}
	
	public void onResume()
	{
		super.onResume();
		paused = false;
		// The returned view is the places button: its child text views are looked up on it, and
		// tapping anywhere on it opens the places screen.
		View context = Util.showPlacesButton(getSherlockActivity());
		this.placesButtonText = ((TextView)context.findViewById(R.id.places_button_text));
		this.productsLinkText = ((TextView)context.findViewById(R.id.products_link_text));
		context.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showPlacesActivity();
			}
		});
		this.placesButtonText.setText(restoreSelectedProducts());
    	
    	if (this.productText != null)
         this.productsLinkText.setText(this.productText);
      	// The link is shown even when no product text has arrived yet.
      	this.productsLinkText.setVisibility(View.VISIBLE);
	}
	
    /**
     * Asks weatherDataFetcher for the place's current conditions and picks the day or night
     * standard image from the report; with no conditions or no report the id is -1. Returns true
     * when the id differs from the pin's or the pin is not yet matched, and resets iconMatched so
     * createMarker looks the set up again. For example, a pin showing id A whose report now gives
     * id B gets iconId B and returns true. A pin that is never matched, such as one with id -1, is
     * reported as changed on every call.
     */
    private boolean refreshPinIcon(WeatherPin wxPin) {
		int i = -1;
		boolean changed = false;
  		
        WeatherDataFetcher.QuickInfo info = weatherDataFetcher.queryLocation(wxPin.id, wxPin.loc.latitude, wxPin.loc.longitude, false);
        
        WeatherDataFetcher.CurrentConditions conditions = info.currentConditions;
        
        if ((conditions != null) && (conditions.report != null)) {
        	Util.MetarWrapper wrapper = new Util.MetarWrapper(conditions.report, null, null);
        	if (conditions.report.daylight) {
            	i = wrapper.getWeatherImages().dayStandard;
        	} else {
            	i = wrapper.getWeatherImages().nightStandard;
        	}
        }
		
        Log.w("BaronWx:Map", String.format("iconID == %1$d",i));
  		
        if ((i != wxPin.iconId) || (!wxPin.iconMatched)) {
  	  		wxPin.iconId = i;
  	  		wxPin.iconMatched = false; // flag to pick up the correct icon on invocation of create
  	  		changed = true;
        }
		return changed;
  	}


	protected void updateWeatherInfo(TiledProductsActivityBase.PlacePin pin)
	{
		// Short-circuit evaluation means refreshPinIcon runs only for WeatherPins that already
		// have a marker. A changed icon rebuilds the marker; otherwise only the info window is
		// refreshed.
		if ((pin.marker != null) && (pin instanceof WeatherPin) && refreshPinIcon((WeatherPin)pin))
			updateMarker(pin,true);
		else updateInfoWindow(pin);
	}
	/**
	 * The base is copied into a mutable ARGB_8888 bitmap because a Canvas can only draw into a
	 * mutable bitmap. The icon is scaled into a box from 14.4% to 50% of the base width and from
	 * 17.3% to 60% of its height; on a 40 by 60 base that box runs from 5.76,10.38 to 20,36.
	 */
	static BitmapDescriptor composeIcon(Bitmap icon, Bitmap base)
	{
		Bitmap composed = base.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(composed);
		Rect srcRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		float width = base.getWidth();
		float height = base.getHeight();
		RectF dstRect = new RectF(0.144F * width, 0.173F * height, width * 0.5F, height * 0.6F);
		canvas.drawBitmap(icon, srcRect, dstRect, null);
		return BitmapDescriptorFactory.fromBitmap(composed);
	}

	  protected void update()
	  {
	    super.update();
	    
	    WeatherPin wxPin;
	    
	    int k = weatherPins.size();
	    
	    	// Every pin is rechecked after the base update, and only pins that have a marker and a
	    	// changed icon are redrawn.
	    	for ( int j = 0; j < k; j++ )
	    	{
	    		wxPin = weatherPins.valueAt(j);
       		if (refreshPinIcon(wxPin))
    			if (wxPin.marker != null) updateMarker(wxPin, true);
	    	}
 	  }
	  
	  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		  super.onCreateOptionsMenu(menu,inflater);
		  // The menu is cleared after the base class adds its items, so only the options_menu
		  // entries remain.
		  menu.clear();
		  inflater.inflate(R.menu.options_menu, menu);
	  }

	  public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_map_settings:
				showMapLayersActivity(null);
				break;
			default:
				break;
			}
		  // The base handler also runs, for every item.
		  return super.onOptionsItemSelected(item);
	  }
	  
	  protected void showMapLayersActivity(Bundle args) {
		  // A running lapse animation is stopped before the layer selection dialog opens.
		  if (lapseActive) {
			  map.stopAnimation();
			  lapseActive = false;
		  }

		  DialogWrapper.startDialogForResult(this, args, MapLayerSelectionDialog.class, 101, "fragment_location_conditions_popup");

	  }
	  
	  protected void checkPlaces() {
		  super.checkPlaces();
		  // The base check runs first. The places label is refreshed only while resumed, when its
		  // view is bound.
		  if (this.placesButtonText != null)
			  this.placesButtonText.setText(restoreSelectedProducts());
	  }
	}
