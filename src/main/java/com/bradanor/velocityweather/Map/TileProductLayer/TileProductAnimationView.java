/*
 * Keeps decoded map-image frames in a cache and draws the one for the current animation frame,
 * stretched over the map rectangle. prepareForAnimation maps each requested frame to the nearest
 * product instance and queues a background fetch and decode for any frame not yet cached.
 * showAnimationFrame and isExistAnimationFrame use the same nearest-instance lookup and cache key.
 * The fetch workers, onDraw, isBitmapReady and onDestroy all lock bitmapCache before touching it.
 * onDestroy stops the pool and recycles every cached bitmap; later draws and readiness checks skip
 * recycled bitmaps.
 */
package com.bradanor.velocityweather.Map.TileProductLayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.WeatherMap.WMSMapRect;
import com.google.android.gms.maps.Projection;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class TileProductAnimationView extends AnimationView {
	/**
	 * Per-app heap limit in megabytes from ActivityManager; below 64 the frames are decoded at
	 * reduced size.
	 */
	int memoryClass = 0;
	private Paint paint = new Paint();
	public ProductInstance currentProductInstance;
	ExecutorService executor = Executors.newFixedThreadPool(8);
	WMSMapRect mapRect;
	/**
	 * Keyed by cacheKey, so a frame cached for one map rectangle never matches a lookup for a
	 * different rectangle.
	 */
	Map<Integer, Bitmap> bitmapCache = new HashMap<Integer,Bitmap>();

	/**
	 * Ordered latest date first, and instances with equal dates collapse to one entry;
	 * findNearestInstance searches this set.
	 */
	private TreeSet<ProductInstance> sortedInstances;
	private List<ProductInstance> productInstances;

	public TileProductAnimationView(Context context, TileProductLayer layer, WMSMapRect mapRect, Projection projection) {
		super(context,layer);
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		memoryClass = am.getMemoryClass();
		this.setBackgroundColor(Color.TRANSPARENT);

		productInstances = layer.getProductInstances();
		// The reversed order is what findNearestInstance means by index 0, the last index and
		// "index + 1".
		Collections.reverse(productInstances);
		sortedInstances = new TreeSet<>(new Comparator<ProductInstance>() {
			@Override
			public int compare(ProductInstance lhs, ProductInstance rhs) {
				return rhs.getDate().compareTo(lhs.getDate());
			}
		});
		sortedInstances.addAll(productInstances);

		this.currentProductInstance = productInstances.get(0);
		this.mapRect = mapRect;
		this.currentProductInstance = productInstances.get(0);
		this.mapRect = mapRect;
	}

	@Override
	public void prepareForAnimation(final List<ProductInstance> frames) {

		// The size is read once, before any task runs, so every queued fetch asks for an image of
		// the view's size at this moment; before layout both values are 0.
		int measuredHeight = getMeasuredHeight();
		int measuredWidth = getMeasuredWidth();

		for(final ProductInstance inst : frames) {
			final ProductInstance instance = findNearestInstance(inst);
			
			// Shutdown is checked here and again inside the task, because onDestroy can stop the
			// pool between queuing and running.
			if(!executor.isShutdown()) {
				try {
					executor.submit(new Runnable() {
						public void run() {
							if(!executor.isShutdown()) {
								Context context = TileProductAnimationView.this.context;
								TileProductLayer layer = (TileProductLayer) getLayer();
								if(layer.getProductCode() == null)
									return;

								// Skips frames already decoded, so calling prepareForAnimation
								// again for the same frames fetches nothing new.
								if(!isBitmapReady(cacheKey(instance))) { //If the bitmap isn't there, let's go get it
									byte[] image = layer.requestPrimaryWMSFrame(
											mapRect.ne,
											mapRect.sw,
											measuredHeight,
											measuredWidth,
											instance.getTime());

									if(image != null) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inPurgeable = true;

										// With inSampleSize 2 the decoded bitmap has half the
										// width and half the height, so a quarter of the pixels.
										if(memoryClass<64)
											options.inSampleSize = 2;

										synchronized (bitmapCache) {
											bitmapCache.put(cacheKey(instance), BitmapFactory.decodeByteArray(image, 0, image.length, options));
										}
									}
								}
							}
						}
					});
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
					Log.e("WeatherAnimationView", e.getMessage());
				}
			}
		}
	}

	/**
	 * Uses floor on the latest-first set, which returns the instance with the earliest date that
	 * is not before the requested date, or null if none. At either end of the list, the match is
	 * kept only if it is within 3,600,000 ms (one hour). Otherwise it is compared with the next
	 * list entry, and the closer one wins; a tie keeps the floor match. Example: request at 12:20,
	 * floor at 12:30, next at 12:00 gives a 10-minute gap against a 20-minute gap, so 12:30 is
	 * kept.
	 */
	private ProductInstance findNearestInstance(ProductInstance requestedInstance){
		ProductInstance candidate = sortedInstances.floor(requestedInstance);

		int index = productInstances.indexOf(candidate);
		if(index == 0 || index >= productInstances.size()-1){
			if(candidate == null || Math.abs(candidate.getDate().getTime() - requestedInstance.getDate().getTime()) > 3600000){
				candidate = null;
			}
		} else {
			if(index> 0 && index< productInstances.size()-1){
				ProductInstance next = productInstances.get(index+1);
				long d1 = next.getDate().getTime();
				long d2 = candidate.getDate().getTime();
				long d3 = requestedInstance.getDate().getTime();
				if(Math.abs(d3 - d2) > Math.abs(d1 - d3)){
					candidate = next;
				}
			}
		}
		return candidate;
	}

	@Override
	public boolean isExistAnimationFrame(ProductInstance frame){
		// When no instance is near enough, the frame is reported as present, so the animation does
		// not wait for an image that will never be fetched.
		ProductInstance instance = findNearestInstance(frame);
		if(instance!=null){
			return isBitmapReady(cacheKey(instance));
		}else{
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		executor.shutdownNow();

		synchronized (bitmapCache) {
			for(Bitmap bitmap : bitmapCache.values()) bitmap.recycle();
		}
	}

	@Override
	public void showAnimationFrame(ProductInstance frame){
		// The current instance is replaced even when its bitmap is not ready, but a redraw is only
		// requested once the bitmap exists.
		this.currentProductInstance = findNearestInstance(frame);
		if(this.currentProductInstance !=null){
			if(this.isBitmapReady(cacheKey(this.currentProductInstance))){
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {
						TileProductAnimationView.this.invalidate();
					}
				});
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(this.currentProductInstance !=null && ((TileProductLayer) getLayer()).getProductCode() !=null){
			synchronized (bitmapCache) {
				Bitmap bitmap = bitmapCache.get(cacheKey(this.currentProductInstance));
				if(bitmap != null && !bitmap.isRecycled()) {
					canvas.drawBitmap(bitmap, null, mapRect.frame, paint);
				}
			}
		}
	}

	private boolean isBitmapReady(Integer key){
		synchronized (bitmapCache) {
			Bitmap bitmap = bitmapCache.get(key);
			return (bitmap != null && !bitmap.isRecycled());
		}
	}


	/**
	 * Combines the frame time with both map corners into one string and hashes it, so a pan or
	 * zoom that changes the corners also changes the key.
	 */
	final Integer cacheKey(ProductInstance instance){
		return ("Primary" +instance.getTime()+ mapRect.ne +mapRect.sw ).hashCode();
	}

}
