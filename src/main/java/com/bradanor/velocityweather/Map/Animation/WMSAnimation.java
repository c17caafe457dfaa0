/*
 * Drives a map animation from WMS image frames. requestTimestamps asks the product-instance source
 * for instances, stores them with their key, and hands their dates to the listener. loadFrames
 * maps each requested timestamp to its nearest instance and downloads any missing image on a pool
 * of eight threads into an in-memory cache, reporting each finished frame through the callback.
 * showFrame decodes a cached image and passes the bitmap to the delegate. loadFrames, isFrameExist
 * and showFrame read the instance list set by requestTimestamps. cancelAnimation stops downloads,
 * stops the delegate and empties the cache.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.bradanor.velocityweather.Utilities.ProductInstanceHelper;
import com.bradanor.velocityweather.Utilities.WMS.InMemoryWMSCache;
import com.bradanor.velocityweather.Utilities.WMS.WMSCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class WMSAnimation extends Animation {

  private MapHelper.WMSMapRect mapRect;
  private WMSAnimationDelegate delegate;
  private WMSDataSource dataSource;
  private WMSProductInstancesDataSource productInstancesDataSource;
  private float timestep;

  private ExecutorService executor;

  private List<ProductInstance> productInstances;
  private String productInstanceKey;

  /**
   * Frame images are keyed by product instance and map rectangle, and are flushed only in
   * cancelAnimation.
   */
  private WMSCache frameCache = new InMemoryWMSCache();

  public WMSAnimation(float timestep, @NonNull MapHelper.WMSMapRect mapRect, @NonNull WMSAnimationDelegate delegate,
                      @NonNull WMSDataSource dataSource, @NonNull WMSProductInstancesDataSource productInstancesDataSource) {
    this.timestep = timestep;
    this.mapRect = Preconditions.checkNotNull(mapRect, "mapRect cannot be null");
    this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
    this.dataSource = Preconditions.checkNotNull(dataSource, "dataSource cannot be null");
    this.productInstancesDataSource = Preconditions.checkNotNull(productInstancesDataSource, "productInstancesDataSource cannot be null");
  }

  @Override
  public void prepareAnimation() {
    delegate.prepareAnimation(mapRect);
  }

  @Override
  public float getTimestep() {
    return timestep;
  }

  @Override
  final void requestTimestamps(@NonNull final Animation.TimestampListener listener) {
    Preconditions.checkNotNull(listener, "callback cannot be null");

    productInstancesDataSource.requestProductInstances(new WMSProductInstancesDataSource.InstancesCallback() {
      @Override
      public void onInstancesLoaded(List<ProductInstance> instances, String key) {
        WMSAnimation.this.productInstanceKey = key;
        // The instances are copied into a new list, so the frames are looked up in this snapshot.
        WMSAnimation.this.productInstances = new ArrayList<>(instances);

        // Convert ProductInstance to Date list
        List<Date> timestamps = new ArrayList<>();
        for (ProductInstance pi : productInstances) {
          timestamps.add(pi.date);
        }

        // Process timestamps
        listener.onTimestampsReady(timestamps);
      }

      @Override
      public void onDataNotAvailable() {
        // When no instances exist, the listener gets onRequestDone without any timestamps.
        listener.onRequestDone();
      }
    });
  }


  @Override
  final int loadFrames(@NonNull final List<Date> timestamps, @NonNull final Animation.FrameLoadedCallback listener) {
    Preconditions.checkNotNull(timestamps, "instances cannot be null");
    Preconditions.checkNotNull(listener, "listener cannot be null");

    // A previous load's pool is stopped before a new one replaces it, and its download loops end
    // on their pool.isShutdown check.
    if (executor != null) {
      executor.shutdownNow();
    }

    // Creates a thread pool that reuses a fixed number of threads operating off a shared unbounded queue.
    final ExecutorService pool = Executors.newFixedThreadPool(8);
    executor = pool;

    List<ProductInstance> frameInstances = new ArrayList<>();
    for(Date timestamp : timestamps) {
      // Timestamps for which getNearest returns null are dropped, so numFrames can be smaller than
      // timestamps.size().
      ProductInstance instance = ProductInstanceHelper.getNearest(productInstances, timestamp, timestep);
      if (instance != null) {
        frameInstances.add(instance);
      }
    }
    final int numFrames = frameInstances.size();

    final AtomicInteger doneTasks = new AtomicInteger(0);

    for (final ProductInstance instance : frameInstances) {
      // Frames already in the cache are reported at once and are not downloaded again.
      if (isFrameExist(instance.date)) {
        // This instance is already loaded, report it as done.
        doneTasks.incrementAndGet();
        listener.onFrameLoaded();
        continue;
      } else {
        // Add task to the thread pool.  Protected against cancellation requests.
        if (!executor.isShutdown()) {
          try {
            executor.submit(new Runnable() {
              @Override
              public void run() {
                // Keep trying to download the file until it is cached correctly.
                // Test if file exists to avoid unpredicted reloading.
                while (!isFrameExist(instance.date) && !pool.isShutdown()) { // Able to cancel this loader
                  boolean complete = false;
                  // Attempt to download the image file.
                  byte[] image = frameCache.get(instance, mapRect);
                  if (image == null) {
                    // Request image from API
                    image = dataSource.requestWMSFrame(mapRect, instance, productInstanceKey);
                    // Save the downloaded file to local cache
                    if (image != null) {
                      BitmapFactory.Options opts = new BitmapFactory.Options();
                      // inJustDecodeBounds reads only the image header, so width and height show
                      // whether the bytes are a bitmap without allocating pixels.
                      opts.inJustDecodeBounds = true;
                      BitmapFactory.decodeByteArray(image, 0, image.length, opts);
                      // Only bytes with positive dimensions are cached; anything else leaves
                      // complete false, and the loop asks the API again.
                      if (opts.outHeight > 0 && opts.outWidth > 0) {
                        frameCache.put(instance, mapRect, image);
                        // The image is valid bitmap
                        complete = true;
                      }
                    }
                  }
                  // Report the loaded frame.
                  if (complete) {
                    // Each successful download is counted and reported once per pass.
                    doneTasks.incrementAndGet();
                    listener.onFrameLoaded();
                  }
                }
              }
            });
          } catch (RejectedExecutionException exc) {
            // submit can still be rejected if the pool shuts down between the isShutdown check and
            // this call; the frame is then logged and never reported.
            exc.printStackTrace();
            Log.e("WeatherAnimationView", exc.getMessage());
          }
        }
      }
    }

    // The count includes frames that were already cached and reported above.
    return numFrames;
  }


  @Override
  public void startAnimation() {
    delegate.startAnimation();
  }

  @Override
  public boolean isFrameExist(@NonNull Date timestamp) {
    ProductInstance pi = ProductInstanceHelper.getNearest(productInstances, timestamp, timestep);
    // A timestamp with no nearest instance counts as present, so it is never downloaded.
    return pi == null || getCachedFrame(pi) != null;
  }

  @Override
  final void showFrame(@NonNull Date timestamp) {
    ProductInstance pi = ProductInstanceHelper.getNearest(productInstances, timestamp, timestep);
    byte[] decodedBytes = getCachedFrame(pi);
    if (decodedBytes != null) {
      Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
      delegate.updateFrame(this, bitmap);
    } else {
      // When no bytes are cached, the delegate gets a null bitmap.
      delegate.updateFrame(this, null);
    }
  }

  @Override
  public void cancelAnimation() {
    if (executor != null) {
      executor.shutdownNow();
      // Clearing the field keeps a later loadFrames from shutting down this pool again.
      executor = null;
    }

    delegate.stopAnimation();

    // After this flush, a later loadFrames downloads every frame again.
    frameCache.flush();
  }

  private byte[] getCachedFrame(ProductInstance pi) {
    return frameCache.get(pi, mapRect);
  }

}
