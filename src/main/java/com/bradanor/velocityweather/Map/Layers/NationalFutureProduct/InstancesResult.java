/*
 * Mutable holder that collects instances from two loader callbacks into one list, plus the
 * forecast issue time, before the merged result is delivered.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

import java.util.ArrayList;
import java.util.List;

final class InstancesResult
{
	final NationalFutureProductInstancesLoader loader;
	List<ProductInstance> instances;
	String forecastIssuedTime;
	
	InstancesResult(NationalFutureProductInstancesLoader instancesLoader)
	{
		this.loader = instancesLoader;
		instances = new ArrayList<>();
		forecastIssuedTime = null;
	}
}
