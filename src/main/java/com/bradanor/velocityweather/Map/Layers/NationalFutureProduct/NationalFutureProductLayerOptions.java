/*
 * Builder-style options for the layer: name and timestep are fixed at construction, while
 * animation, instance limit and the inherited zIndex, opacity and maxAge are set through chained
 * calls that each return this instance.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import android.support.annotation.FloatRange;

import com.bradanor.velocityweather.Map.LayerOptions;

public final class NationalFutureProductLayerOptions extends LayerOptions<NationalFutureProductLayerOptions>
{
	public final String productName;
	public float productTimestep;
	public int instancesLimit;
	public boolean animated;
	
	public NationalFutureProductLayerOptions(String productName, float timestep)
	{
		this.productName = productName;
		productTimestep = timestep;
		// Defaults are up to 20 instances per loader and animation on, unless changed with
		// instancesLimit or animated.
		instancesLimit = 20;
		animated = true;
	}
	
	public NationalFutureProductLayerOptions animated(boolean animated)
	{
		this.animated = animated;
		return this;
	}
	
	@Override
	public NationalFutureProductLayerOptions zIndex(@FloatRange(from = 0, to = 1000) float zIndex)
	{
		// These overrides only narrow the return type so chained calls keep this subclass.
		super.zIndex(zIndex);
		return this;
	}
	
	@Override
	public NationalFutureProductLayerOptions opacity(@FloatRange(from = 0.0, to = 1.0) float opacity)
	{
		super.opacity(opacity);
		return this;
	}
	
	@Override
	public NationalFutureProductLayerOptions maxAge(int maxAge)
	{
		super.maxAge(maxAge);
		return this;
	}
	
	public NationalFutureProductLayerOptions instancesLimit(int instancesLimit)
	{
		this.instancesLimit = instancesLimit;
		return this;
	}
}
