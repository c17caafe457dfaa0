/*
 * Map layer that shows one product as tiles while still, and as a ground overlay of WMS frames
 * while animating. onCreate builds instance loaders for two product codes and merges them for the
 * animation, but points the tile loader and point queries at the first code only. Each creation or
 * refresh fetches the newest instance, stamps its time and issue time onto the tile loader, and
 * redraws tiles. While animating, the tiles are hidden and an overlay made in prepareAnimation
 * shows each frame; stopping restores the tiles and removes the overlay.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimationDelegate;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManager;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductInstancesLoader;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLoader;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Map.PointQuery.TileProductPointQuery;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class NationalFutureProductLayer extends AnimationLayer implements WMSAnimationDelegate
{
	
	protected String productName;
	protected String productCode;
	protected String productConfig;
	
	private TileManager tileManager;
	/**
	 * Both are copied from the options in onCreate and handed to each instance loader.
	 */
	public int maxAge;
	public int instancesLimit;
	
	private NationalFutureProductWMSLoader wmsLoader;
	private NationalFutureProductInstancesLoader instancesLoader;
	
	private TileProductLoader tileProductLoader;
	private GroundOverlay groundOverlay;
	
	@Override
	protected void onCreate(LayerOptions options)
	{
		// Casts the generic options to this layer's type; every field set below is read from them.
		NationalFutureProductLayerOptions productLayerOptions = Preconditions.checkInstanceOf(options, NationalFutureProductLayerOptions.class);
		animated = productLayerOptions.animated;
		
		productName = productLayerOptions.productName;
		// Tiles, point queries and the newest-instance lookup all use this first code; the second
		// code only enters through the merged instance list and the WMS loader.
		productCode = "C39-0x0302-0";
		productConfig = "Mask1-Mercator";
		timestep = productLayerOptions.productTimestep;
		maxAge = productLayerOptions.getMaxAge();
		instancesLimit = productLayerOptions.instancesLimit;
		
		TileProductInstancesLoader firstLoader = new TileProductInstancesLoader("C39-0x0302-0", productConfig, instancesLimit, maxAge);
		TileProductInstancesLoader secondLoader = new TileProductInstancesLoader("C39-0x0309-0", productConfig, instancesLimit, maxAge);
		
		instancesLoader = new NationalFutureProductInstancesLoader(firstLoader, secondLoader);
		tileProductLoader = new TileProductLoader("C39-0x0302-0", productConfig);
		wmsLoader = new NationalFutureProductWMSLoader("C39-0x0302-0", "C39-0x0309-0", productConfig);
		
		tileManager = new TileManager(getContext(), this, tileProductLoader);
		// Effective tile opacity is the product of the map-wide and layer opacities, e.g. 0.5 and
		// 0.8 give 0.4.
		tileManager.setProduct(productCode, getMapLayersOpacity() * getOpacity(), getZIndex());
		
		// Fetches the newest instance now so the tiles have a timestamp to draw.
		loadNewestInstance(instancesLoader);
	}
	
	@Override
	public Animation getAnimation()
	{
		// A non-animated layer returns no animation, so it only shows the static tiles.
		if (!animated)
			return null;
		
		return new WMSAnimation(
				timestep,
				getAlignedWMSMapRect(),
				this,
				wmsLoader,
				instancesLoader);
	}
	
	@Override
	protected void onDestroy()
	{
		tileManager.close();
	}
	
	@Override
	protected void onCameraChange(CameraPosition position, Projection projection)
	{
		super.onCameraChange(position, projection);
		
		tileManager.updateTiles(getCameraPosition(), getProjection());
	}
	
	@Override
	public void onRefresh()
	{
		loadNewestInstance(instancesLoader);
	}
	
	private void loadNewestInstance(NationalFutureProductInstancesLoader instancesLoader)
	{
		instancesLoader.requestNewestProductInstance(new TileProductInstancesLoader.ProductInstanceCallback()
		{
			@Override
			public void onInstanceLoaded(ProductInstance productInstance, String forecastIssuedTime)
			{
				// Storing time and issue time on the shared tile loader also changes what later
				// point queries ask for, since getPointQuery reads them back.
				tileProductLoader.setTimestamp(productInstance.time);
				tileProductLoader.setForecastIssuedTime(forecastIssuedTime);
				
				tileManager.updateTiles(getCameraPosition(), getProjection());
			}
			
			@Override
			public void onDataNotAvailable()
			{
			}
		});
	}
	
	@Override
	protected void onUpdateOpacity()
	{
		tileManager.setOpacity(getMapLayersOpacity() * getOpacity());
	}
	
	@Override
	public void prepareAnimation(MapHelper.WMSMapRect mapRect)
	{
		LatLngBounds bounds = getAlignedVisibleRegion();
		
		// Create a transparent bitmap for the ground overlay...
		
		Bitmap bitmap = BitmapHelper.createBitmap(mapRect.imageWidth, mapRect.imageHeight, Color.TRANSPARENT);
		
		// The overlay is created hidden and is shown by startAnimation; transparency is the
		// inverse of layer opacity, so 0.8 opacity gives 0.2.
		groundOverlay = addGroundOverlay(new GroundOverlayOptions()
				.positionFromBounds(bounds)
				.image(BitmapDescriptorFactory.fromBitmap(bitmap))
				.zIndex(getZIndex())
				.visible(false)
				.transparency(1 - getOpacity()));
	}
	
	@Override
	public void startAnimation()
	{
		// Requires prepareAnimation to have run first, since groundOverlay is assigned only there.
		tileManager.setVisible(false);
		groundOverlay.setVisible(true);
	}
	
	@Override
	public void stopAnimation()
	{
		tileManager.setVisible(true);
		groundOverlay.setVisible(false);
		// The overlay is removed here, so each new animation run needs prepareAnimation again
		// before startAnimation.
		groundOverlay.remove();
	}
	
	@Override
	public void updateFrame(Animation animation, Bitmap image)
	{
		// A null frame hides the overlay instead of drawing an empty image.
		if (image != null)
		{
			groundOverlay.setVisible(true);
			groundOverlay.setImage(BitmapDescriptorFactory.fromBitmap(image));
		}
		else
		{
			groundOverlay.setVisible(false);
		}
	}
	
	@Override
	public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback)
	{
		Preconditions.checkNotNull(coordinate, "coordiante cannot be null");
		Preconditions.checkNotNull(callback, "callback cannot be null");
		
		// Queries the first product code at the timestamp and issue time last set by
		// loadNewestInstance, so answers match the tiles shown while not animating.
		TileProductPointQuery pointQuery = new TileProductPointQuery(productCode, productConfig);
		pointQuery.forecastIssuedTime = tileProductLoader.getForecastIssuedTime();
		pointQuery.timestamp = tileProductLoader.getTimestamp();
		
		pointQuery.getPointQuery(coordinate, callback);
	}
	
	public String getProductCode()
	{
		return productCode;
	}
	
	public String getProductConfig()
	{
		return productConfig;
	}
	
	public String getProductName()
	{
		return productName;
	}
}
