/*
 * Runs two startup downloads in order, the dynamic UI config and then the product config, through
 * the application's config object, and waits until the weather image lookup table is loaded before
 * either starts. onResume posts a polling task after 1400 ms that rechecks the table every 200 ms.
 * Once the table is loaded, downloadNextStage starts the first unfinished stage. Each listener
 * callback sets its flag and calls downloadNextStage again, until both flags are set and the
 * delegate is told. Pause and stop drop the pending poll, and cancelDownloads also unregisters
 * both listeners.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

import android.os.Handler;

import com.bradanor.mobilemet.Controllers.ActivityController;
import com.bradanor.mobilemet.listeners.ProductDownloadListener;
import com.bradanor.mobilemet.listeners.UIDownloadListener;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;

public class LandingPageDownloadController implements ActivityController, ProductDownloadListener, UIDownloadListener {
    // region Members
    private final int resumeDelay = 1400;
    /**
     * Milliseconds between table checks while it is still loading; the first check after a resume
     * waits resumeDelay instead.
     */
    private final int retryDelay = 200;
    /**
     * A single shared instance, so removeCallbacks in onPause, onStop and cancelDownloads drops
     * every pending post of it.
     */
    private final Runnable imageWaitTask = new ImageWaitTask();

    /**
     * Built without a Looper argument, so it binds to the constructing thread's looper, and every
     * poll runs there.
     */
    private final Handler handler;
    private boolean uiDownloaded = false;
    private boolean productsDownloaded = false;
    private boolean cancelled = false;

    public LandingDownloadControllerListener delegate;
    // endregion

    // region Constructor
    public LandingPageDownloadController() {
        handler = new Handler();
    }
    // endregion

    public boolean isDownloadsComplete(){
        // A cancelled controller counts as complete, so callers stop waiting for it.
        return (uiDownloaded && productsDownloaded) || cancelled;
    }

    public void cancelDownloads(){
        handler.removeCallbacks(imageWaitTask);
        // Removing both listeners stops a late completion callback from setting a flag and
        // starting the next stage after a cancel.
        cancelled = true;
        SybeMexApplication app = SybeMexApplication.getInstance();
        app.config.removeUIDownloadListener(this);
        app.config.removeProductDownloadListener(this);
    }

    /**
     * Starts only the first unfinished stage. The listener callbacks call this again, so the
     * stages chain. Both listeners are removed after both stages are done, or on cancel.
     */
    private void downloadNextStage(){
        SybeMexApplication app = SybeMexApplication.getInstance();
        if (!uiDownloaded) {
            Logger.iLog("Startup:Download","------ Downloading UI ------", app.getApplicationContext());
            // The listener is registered before the refresh begins, so the completion callback has
            // a receiver.
            app.config.addUIDownloadListener(this);
            app.config.init(app.getApplicationContext());
            app.config.refreshDynamicUI( app.getApplicationContext());
        } else if (!productsDownloaded) {
            Logger.iLog("Startup:Download","------ Downloading Products ------", app.getApplicationContext());
            app.config.addProductDownloadListener(this);
            app.config.refreshProductConfig( app.getApplicationContext());
        } else {
            app.config.removeUIDownloadListener(this);
            app.config.removeProductDownloadListener(this);
            if (delegate != null) {
                delegate.downloadsComplete();
            }
        }
    }

    //region ActivityController
    @Override
    public void onResume(){
        // A resume during a running stage posts the poll again; the flags are unchanged, so it
        // starts that same unfinished stage again once the table is loaded.
        if (!(uiDownloaded && productsDownloaded) && !cancelled) {
            handler.postDelayed(imageWaitTask, resumeDelay);
        }
    }

    @Override
    public void onPause(){
        handler.removeCallbacks(imageWaitTask);
    }

    @Override
    public void onStop(){
        handler.removeCallbacks(imageWaitTask);
    }
    //endregion

    //region UIDownloadListener
    @Override
    public void uiDownloaded(){
        // The flag must be set before downloadNextStage, or that call would start the UI stage
        // again instead of moving on to products.
        uiDownloaded = true;
        downloadNextStage();
    }
    //endregion

    //region ProductDownloadListener
    @Override
    public void productsDownloaded(){
        productsDownloaded = true;
        downloadNextStage();
    }
    //endregion

    //region Internal Classes

    // waits until the weather image lookup table is loaded before continuing the downloads
    private final class ImageWaitTask implements Runnable {
        @Override
        public final void run() {
            Logger.iLog("Startup:Download","------ MainActivityLaunchTask run ------", ApplicationContextManager.getInstance().getAppContext());
            // Example: if the table finishes loading 500 ms after resume, checks run at 1400,
            // 1600, 1800 and 2000 ms, and the check at 2000 ms starts the first stage.
            if (WeatherImageLookupTable.isLoaded()){
                downloadNextStage();
            } else {
                handler.postDelayed(this, retryDelay);
            }
        }
    }
    //endregion
}
