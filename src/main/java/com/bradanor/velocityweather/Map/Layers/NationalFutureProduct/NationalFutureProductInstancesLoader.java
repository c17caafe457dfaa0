/*
 * Merges the product instances of two tile loaders into one answer. A request starts a worker
 * thread that asks both loaders, waits on a latch until each has either delivered or reported no
 * data, then posts the combined list to the main looper. The newest single instance comes from the
 * first loader only, and cancel stops both loaders and interrupts the worker.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductInstancesLoader;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class NationalFutureProductInstancesLoader implements WMSProductInstancesDataSource
{
	private TileProductInstancesLoader firstLoader;
	private TileProductInstancesLoader secondLoader;
	
	private Thread loaderThread;
	
	public NationalFutureProductInstancesLoader(TileProductInstancesLoader first, TileProductInstancesLoader second)
	{
		firstLoader =  first;
		secondLoader = second;
	}
	
	@Override
	public void requestProductInstances(final InstancesCallback callback)
	{
		loaderThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The count of two is one per loader; each callback path counts down once, so the
				// wait ends only after both loaders have answered.
				final CountDownLatch latch = new CountDownLatch(2);
				final InstancesResult result = new InstancesResult(NationalFutureProductInstancesLoader.this);
				
				firstLoader.requestProductInstances(new InstancesCallback()
				{
					@Override
					public void onInstancesLoaded(List<ProductInstance> instances, String forecastIssuedTime)
					{
						result.instances.addAll(instances);
						latch.countDown();
					}
					
					@Override
					public void onDataNotAvailable()
					{
						latch.countDown();
					}
				});
				
				secondLoader.requestProductInstances(new InstancesCallback()
				{
					@Override
					public void onInstancesLoaded(List<ProductInstance> instances, String forecastIssuedTime)
					{
						result.instances.addAll(instances);
						// Only the second loader supplies the issue time; if it reports no data,
						// the time stays null even when the first loader delivered instances.
						result.forecastIssuedTime = forecastIssuedTime;
						latch.countDown();
					}
					
					@Override
					public void onDataNotAvailable()
					{
						latch.countDown();
					}
				});
				
				try
				{
					// If interrupted, for example by cancel, the wait ends early and whatever has
					// been collected so far is still posted.
					latch.await();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						// An empty merge, such as both loaders reporting no data, is reported as
						// unavailable rather than as an empty list.
						if (!result.instances.isEmpty())
						{
							callback.onInstancesLoaded(result.instances, result.forecastIssuedTime);
						}
						else
						{
							callback.onDataNotAvailable();
						}
					}
				});
			}
		});
		
		loaderThread.start();
	}
	
	public void requestNewestProductInstance(final TileProductInstancesLoader.ProductInstanceCallback callback)
	{
		firstLoader.requestNewestProductInstance(callback);
	}

	@Override
	public void cancel()
	{
		firstLoader.cancel();
		secondLoader.cancel();
		
		if (loaderThread != null)
		{
			loaderThread.interrupt();
		}
	}
}
