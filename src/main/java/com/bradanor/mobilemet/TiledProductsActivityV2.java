/*
 * Supplies the views and map markers for one layout of the tiled products screen, as a fragment
 * built on TiledProductsActivityBase. onCreateView inflates the layout once and wires the lapse
 * toggle, controls toggle and pin drop buttons. It then hands the pin map and map paddings to the
 * base and calls init; later calls return the same view. The overridden setters write frame time,
 * product name, secondary text and toggle icon into those views. createPlacePin and createMarker
 * build pins and colored markers.
 */
package com.bradanor.mobilemet;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.baynews9.baynews9plus.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class TiledProductsActivityV2 extends TiledProductsActivityBase
{
	private ImageView lapseToggleView;
	private TextView frameTimeView;
	private TextView secondaryTextView;
	private TextView productTextView;
	private TextView locationNameView;

	/**
	 * Pins keyed by their id, shared with the base through pinsView.
	 */
	private final SparseArray<TiledProductsActivityBase.PlacePin> pins = new SparseArray<TiledProductsActivityBase.PlacePin>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Cleared on every call, including when the held view is returned.
		destroyed = false;

		// Reuses the view inflated on an earlier call, so the setup below runs only when no view
		// is held yet.
		if (topView != null)
			return topView;

		topView = inflater.inflate(R.layout.activity_tp2, container, false);
		Util.setupAd(this, topView);

		pinsView = pins;

		View.OnClickListener listenerToggleAnim = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				toggleAnimation();
			}
		};

		lapseToggleView = (ImageView)findViewById(R.id.imgv_lapse_toggle);
		lapseToggleView.setOnClickListener(listenerToggleAnim);

		View.OnClickListener listenerToggleControls = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				toggleControls();
			}
		};

		productTextView = (TextView)findViewById(R.id.textview_product_name);
		frameTimeView = (TextView)findViewById(R.id.textview_frame_time);
		secondaryTextView = (TextView)findViewById(R.id.textview_secondary_time);
		findViewById(R.id.product_button_layout).setOnClickListener(listenerToggleControls);

		locationNameView = (TextView)findViewById(R.id.location_name);
		View pinButton = findViewById(R.id.pin_button);
		pinButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PinDropDialog.showPinDropDialog(getActivity());
			}
		});

		// The paddings are stored in base fields before init is called.
		Resources res = getResources();
		mapPaddingTop = res.getDimensionPixelSize(R.dimen.tpa_map_padding_top);
		mapPaddingBottom = res.getDimensionPixelSize(R.dimen.tpa_map_padding_bottom);
		mapPaddingWithLegend = res.getDimensionPixelSize(R.dimen.tpa_map_padding_with_legend);
		init(savedInstanceState);
		return topView;
	}

	@Override
	protected void checkPlaces()
	{
		super.checkPlaces();

		updateLocationName();
	}

	@Override
	protected void updateLocationName()
	{
		String str = app.getLocationName();
		// Falls back to a fixed label when the app has no location name.
		if (str == null)
			str = "Current location";
		// locationNameView is only assigned in onCreateView, so a call made before that skips
		// setting the text.
		if (locationNameView != null)
			locationNameView.setText(str);
	}

	@Override
	protected void setFrameTime(String frameTime, int secs, int totalSecs)
	{
		// Only the time string is shown, wrapped as " (12:30)" for 12:30; secs and totalSecs are
		// not used.
		frameTimeView.setText(" (" + frameTime + ")");
	}

	@Override
	protected void setProductText(String productName, int secs, int totalSecs)
	{
		productTextView.setText(productName);
	}

	@Override
	protected void setSecondaryProductText(String text)
	{
		secondaryTextView.setText(text);
	}

	@Override
	protected void setLapseToggleWidgetState(boolean lapseIsRunning)
	{
		lapseToggleView.setImageResource(lapseIsRunning ? R.drawable.ic_action_pause : R.drawable.ic_action_play);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	protected Marker createMarker(PlacePin pin)
	{
		// Without a pins layer, no marker is made and null is returned.
		if (pinsLayer == null)
			return null;

		float hue = BitmapDescriptorFactory.HUE_BLUE;
		// Selection overrides style: selected pins are red; otherwise the device location is
		// green, temporary pins are orange and all others are blue.
		if (pin.selected)
		{
			hue = BitmapDescriptorFactory.HUE_RED;
		}
		else
			switch (pin.style)
			{
				case DEVICE_LOC:
					hue = BitmapDescriptorFactory.HUE_GREEN;
					break;
				case TEMPORARY:
					hue = BitmapDescriptorFactory.HUE_ORANGE;
					break;
				default:
					hue = BitmapDescriptorFactory.HUE_BLUE;
					break;
			}

		return pinsLayer.addMarker(pin.loc, BitmapDescriptorFactory.defaultMarker(hue));
	}

	@Override
	protected PlacePin createPlacePin(int id, String name, PinStyle style, LatLng latlng)
	{
		PlacePin pin = new TiledProductsActivityBase.PlacePin();
		pin.id = id;
		// SparseArray.put replaces any pin already stored under the same id. No marker is created
		// here.
		pins.put(id, pin);
		pin.name = name;
		pin.style = style;
		pin.loc = latlng;
		return pin;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_preferences:
				// The item is still passed to the superclass afterwards.
				showMapLayersActivity(2);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
