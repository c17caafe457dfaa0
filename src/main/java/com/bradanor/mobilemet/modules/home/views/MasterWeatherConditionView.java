/*
 * Shows a horizontally scrolling row of weather pages, one per location. The list is the favorite
 * locations, with the device location put first when one is returned, and then reordered by
 * moveActiveToFront. onResume registers a device-change listener and calls refreshLocations, which
 * either installs a new LocationAdapter or shows a no-location message that requests the forecast
 * tab when tapped. The listener callbacks rebuild the adapter's list through
 * reloadAdapterLocations when the device location appears or disappears, and onDestroyView
 * unregisters the listener. While scrolling, the first visible position is looked up in a list
 * assembled the same way, and that location's uuid is broadcast locally.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.baynews9.baynews9plus.R;

import java.util.ArrayList;
import java.util.List;

public class MasterWeatherConditionView
  extends BaseTileView
{
  /**
   * Assigned in refreshLocations; onPageChanged and both no-location click handlers dereference
   * it, so they rely on refreshLocations having run first.
   */
  SybeMexApplication app;
  protected LocationAdapter adapter;
  protected LinearLayoutManager layoutManager;
  protected TextView noLocTextView;
  protected int currentPage;
  protected RecyclerView recyclerView;
  /**
   * Created lazily by getDeviceListener, so the instance added in onResume is the same one removed
   * in onDestroyView.
   */
  private BSDeviceManagerListener deviceListener;
  private boolean initialized = false;
  
  public MasterWeatherConditionView()
  {
    this.currentPage = 0;
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    this.noLocTextView = ((TextView)view.findViewById(R.id.weather_noloc_textview));
    // Invisible, not gone, so the message keeps its layout space. refreshLocations makes it
    // visible when the list turns out empty.
    this.noLocTextView.setVisibility(View.INVISIBLE);
    this.recyclerView = ((RecyclerView)view.findViewById(R.id.weather_recycler_view));
    // Tells RecyclerView that adapter changes do not change its own size, so it can skip a full
    // relayout when pages change.
    this.recyclerView.setHasFixedSize(true);
    // The list is not reversed, so position 0 is the leftmost page.
    this.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    // The subclass only supplies onPageChanged; LocationScrollListener decides when a page counts
    // as changed.
    this.recyclerView.setOnScrollListener(new LocationScrollListener(this.layoutManager)
    {
      // Broadcasts the uuid of the location that is now shown first
      public final void onPageChanged(int position)
      {
        // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing is laid
        // out, so no lookup or broadcast happens then.
        if (position < 0) {
          return;
        }
        Object locationData = BSFavLocManager.getInstance().getLocations();
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (deviceLocation != null) {
          ((List)locationData).add(0, deviceLocation);
        }
        // A position only means something in the order the adapter was given, so the list is
        // rebuilt with the same steps: device location at index 0, then active location to the
        // front.
        BSActiveLocationManager.getInstance().moveActiveToFront((List)locationData);
        locationData = (BSLocationModel)((List)locationData).get(position);
        Intent intent = new Intent("forecastTileChangedLocation");
        intent.putExtra("uuid", ((BSLocationModel)locationData).getUuid());
        // LocalBroadcastManager delivers the intent only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(MasterWeatherConditionView.this.app.getApplicationContext()).sendBroadcast(intent);
      }
    });
    this.recyclerView.setLayoutManager(this.layoutManager);
    return view;
  }
  
  public void onResume()
  {
    super.onResume();
    BSDeviceManager.getInstance().addDeviceChangeListener(getDeviceListener());
    refreshLocations();
  }
  
  private void refreshLocations()
  {
    // Nothing to fill until onCreateView has created the list; a device callback arriving earlier
    // returns here.
    if (this.recyclerView == null) {
      return;
    }
    Object locations = BSFavLocManager.getInstance().getLocations();
    BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
    // Same ordering as onPageChanged and reloadAdapterLocations, so adapter positions and
    // broadcast positions match.
    if ((deviceLocation != null) && (deviceLocation.getUserEnabled())) {
      ((List)locations).add(0, deviceLocation);
    }
    BSActiveLocationManager.getInstance().moveActiveToFront((List)locations);
    // Fetched here, before the adapter exists or the no-location message can be tapped, so the
    // handlers that use it find it set.
    this.app = SybeMexApplication.getInstance();
    if (((List)locations).size() > 0)
    {
      this.noLocTextView.setVisibility(View.INVISIBLE);
      this.recyclerView.setVisibility(View.VISIBLE);
      // With a non-Activity context the list is made visible but no new adapter is set, because
      // onBindViewHolder needs an Activity to read the window's display metrics.
      if ((getContext() instanceof Activity))
      {
        // A new adapter each refresh; the constructor keeps this list reference, while
        // setLocations copies into its own ArrayList.
        this.adapter = new LocationAdapter((Activity)getContext(), (List)locations);
        this.recyclerView.setAdapter(this.adapter);
        return;
      }
    }
    else
    {
      this.noLocTextView.setVisibility(View.VISIBLE);
      this.recyclerView.setVisibility(View.INVISIBLE);
      // The tab controller may be absent, so the tap does nothing then.
      this.noLocTextView.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View v)
        {
          if (MasterWeatherConditionView.this.app.tabController != null) {
            MasterWeatherConditionView.this.app.tabController.requestTab(TabController.TabType.STD_FORECAST);
          }
        }
      });
    }
  }
  
  /**
   * Hands the existing adapter the favorites with the device location, if one is returned, and the
   * active location in front.
   */
  private void reloadAdapterLocations()
  {
    // Callers check that adapter is non-null before calling, since it is dereferenced below.
    List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
    BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
    if (deviceLocation != null) {
      locations.add(0, deviceLocation);
    }
    BSActiveLocationManager.getInstance().moveActiveToFront(locations);
    // setLocations copies the list, and notifyDataSetChanged rebinds every page because positions
    // may all have shifted.
    this.adapter.setLocations(locations);
    this.adapter.notifyDataSetChanged();
  }
  
  public void onDestroyView()
  {
    super.onDestroyView();
    // Removes the instance cached by getDeviceListener, the same one added in onResume.
    BSDeviceManager.getInstance().removeDeviceChangeListener(getDeviceListener());
  }
  
  private BSDeviceManagerListener getDeviceListener()
  {
    if (this.deviceListener == null) {
      this.deviceListener = new BSDeviceManagerListener()
      {
        protected final void currentLocationEnabled(BSDeviceLocationModel location)
        {
          // With no adapter yet, for example because the list was empty at the last refresh, a
          // full refresh can replace the no-location message with pages.
          if (MasterWeatherConditionView.this.adapter == null)
          {
            MasterWeatherConditionView.this.refreshLocations();
            return;
          }
          // Reloads only if the adapter's list has no device entry yet, so the device location is
          // not added twice.
          if (!MasterWeatherConditionView.this.adapter.hasDeviceLocation())
          {
            MasterWeatherConditionView.this.reloadAdapterLocations();
          }
        }
        
        protected final void currentLocationDisabled(BSDeviceLocationModel location)
        {
          if (MasterWeatherConditionView.this.adapter == null) {
            return;
          }
          // Disabling changes the list only when a device entry is present; otherwise the adapter
          // keeps its list.
          if (MasterWeatherConditionView.this.adapter.hasDeviceLocation())
          {
            MasterWeatherConditionView.this.reloadAdapterLocations();
          }
          // After the reload an empty list switches to the no-location message, matching the empty
          // branch of refreshLocations.
          if ((MasterWeatherConditionView.this.adapter.getItemCount() == 0) && (MasterWeatherConditionView.this.recyclerView != null))
          {
            MasterWeatherConditionView.this.noLocTextView.setVisibility(View.VISIBLE);
            MasterWeatherConditionView.this.recyclerView.setVisibility(View.INVISIBLE);
            MasterWeatherConditionView.this.noLocTextView.setOnClickListener(new View.OnClickListener()
            {
              public final void onClick(View v)
              {
                if (MasterWeatherConditionView.this.app.tabController != null) {
                  MasterWeatherConditionView.this.app.tabController.requestTab(TabController.TabType.STD_FORECAST);
                }
              }
            });
          }
        }
        
        // distanceMoved is not used; a geocode only adds the device location when the adapter
        // lacks one.
        protected final void currentLocationGeocoded(BSDeviceLocationModel location, double distanceMoved)
        {
          if (MasterWeatherConditionView.this.adapter == null) {
            return;
          }
          if (!MasterWeatherConditionView.this.adapter.hasDeviceLocation())
          {
            MasterWeatherConditionView.this.reloadAdapterLocations();
          }
        }
      };
    }
    return this.deviceListener;
  }
  
  /**
   * Tile taps are off; the no-location message sets its own click handler.
   */
  protected boolean allowsTap()
  {
    return false;
  }
  
  protected int getLayoutId()
  {
    return R.layout.tablet_master_weather_tile;
  }
  
  protected void tileWasTapped() {}
  
  /**
   * currentPosition starts at 0, so page 0 is not reported until the user leaves it and comes
   * back. Example: scrolling until item 1 is first visible calls onPageChanged(1); scrolling back
   * calls onPageChanged(0).
   */
  abstract class LocationScrollListener
    extends RecyclerView.OnScrollListener
  {
    int currentPosition = 0;
    LinearLayoutManager layoutManager;
    
    public LocationScrollListener(LinearLayoutManager layoutManager)
    {
      this.layoutManager = layoutManager;
      this.currentPosition = 0;
    }
    
    public abstract void onPageChanged(int position);
    
    public void onScrolled(RecyclerView view, int value, int amount)
    {
      super.onScrolled(view, value, amount);
      value = this.layoutManager.getChildCount();
      amount = this.layoutManager.getItemCount();
      value = this.layoutManager.findFirstVisibleItemPosition();
      // Fires once per change of the first visible item, not on every scroll event.
      if (value != this.currentPosition)
      {
        this.currentPosition = value;
        onPageChanged(this.currentPosition);
      }
    }
  }
  
  private final class LocationAdapter
    extends RecyclerView.Adapter
  {
    private Activity activity;
    private int screenWidth;
    private List<BSLocationModel> locations;
    
    public LocationAdapter(Activity activity, List<BSLocationModel> locations)
    {
      this.activity = activity;
      this.locations = locations;
    }
    
    public final void setLocations(List<BSLocationModel> locations)
    {
      this.locations = new ArrayList();
      this.locations.addAll(locations);
    }
    
    /**
     * Null list counts as empty, which the disable callback uses to decide whether to show the
     * no-location message.
     */
    public final int getItemCount()
    {
      if (this.locations != null) {
        return this.locations.size();
      }
      return 0;
    }
    
    /**
     * Linear scan by type; the device-change callbacks use it to decide whether the list must be
     * rebuilt.
     */
    public final boolean hasDeviceLocation()
    {
      if (this.locations == null) {
        return false;
      }
      int i = 0;
      while (i < this.locations.size())
      {
        if ((this.locations.get(i) instanceof BSDeviceLocationModel)) {
          return true;
        }
        i += 1;
      }
      return false;
    }
    
    public final int getItemViewType(int position)
    {
      return 0;
    }
    
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      return new WeatherConditionViewHolder(parent, this.activity);
    }
    
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
      WeatherConditionViewHolder holder = (WeatherConditionViewHolder)viewHolder;
      holder.onBindData(this.locations.get(position));
      // Display width is read on each bind, so every page is as wide as the screen and the
      // horizontal list scrolls page by page. Example: a 1280 px wide display makes every item
      // 1280 px wide.
      DisplayMetrics displayMetrics = new DisplayMetrics();
      this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      this.screenWidth = displayMetrics.widthPixels;
      ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
      if (params != null)
      {
        // If the item view has no layout params, its size is left unchanged.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = this.screenWidth;
        holder.itemView.setLayoutParams(params);
      }
    }
  }
}
