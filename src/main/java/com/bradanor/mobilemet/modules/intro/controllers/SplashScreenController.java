/*
 * Shows an optional second splash image after the first splash and then tells the delegate the
 * splash sequence is over. The constructor restores the shown flags from a saved Bundle and starts
 * a 1400 ms timer. When the timer fires and the secondary splash id resource is non-empty and not
 * yet shown, the task loads the image with Glide on the main thread and posts itself again for
 * 3000 ms. On that later run it calls splashScreensDisplayed. saveInstance writes the same keys
 * the constructor reads, so a restored activity skips a secondary splash it has already shown.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bradanor.mobilemet.Controllers.ActivityController;
import com.baynews9.baynews9plus.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class SplashScreenController implements ActivityController {
    // region Members
    private final Handler handler = new Handler();
    private final Runnable timerTask = new SecondarySplashTask();
    private boolean splashShown = false;
    private boolean secondaryShown = false;
    private boolean cancelled = false;

    private Activity activity;
    private String secondarySplashId;
    private ImageView splashImage;

    public SplashScreenControllerListener delegate;
    // endregion

    // region Constructor
    public SplashScreenController(Bundle savedInstanceState, Activity activity, ImageView splashImage) {
        this.activity = activity;
        this.splashShown = false;
        if (savedInstanceState != null) {
            // These keys must match the ones written in saveInstance.
            this.splashShown = savedInstanceState.getBoolean("showedSplashScreen", false);
            this.secondaryShown = savedInstanceState.getBoolean("showedSecondarySplashScreen", false);
        }
        this.secondarySplashId = activity.getString(R.string.secondarysplashid);
        this.splashImage = splashImage;

        // The delegate is read only when the task runs, at least 1400 ms later, so it can be
        // assigned after construction.
        startTimer();
    }
    // endregion

    public void saveInstance(Bundle outState) {
        outState.putBoolean("showedSplashScreen", splashShown);
        outState.putBoolean("showedSecondarySplashScreen", secondaryShown);
    }

    public void cancelSplashDisplay(){
        handler.removeCallbacks(timerTask);
        cancelled = true;
    }

    public boolean didShowSplashScreen(){
        // A cancel counts as shown, so callers move on.
        return splashShown || cancelled;
    }

    public boolean shouldShowSecondarySplashScreen() {
        // An empty resource string turns the secondary splash off.
        return !secondarySplashId.isEmpty();
    }

    public void startTimer(){
        handler.postDelayed(timerTask, 1400);
        // The flag is set when the timer is posted, not when it fires.
        splashShown = true;
    }

    //region ActivityController
    @Override
    public void onStop(){
        handler.removeCallbacks(timerTask);
    }

    @Override
    public void onPause(){}

    @Override
    public void onResume(){}
    //endregion

    // region Static
    public static boolean isValidContextForGlide(final Context context) {
        // Glide.with fails on a destroyed activity. This check rejects null contexts and destroyed
        // or finishing activities, and lets any other context through.
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }
    // endregion

    //region Internal Classes
    private final class SecondarySplashTask implements Runnable {

        @Override
        public final void run() {

            // Timeline: with an id, the image loads at 1400 ms and the delegate is called at 4400
            // ms. Without an id, or with secondaryShown restored as true, the delegate is called
            // at 1400 ms.
            if (shouldShowSecondarySplashScreen() && !secondaryShown) {
                secondaryShown = true;
                String splashUrl = "https://assets.example/Splash_Screens/" + secondarySplashId + "/splash.jpg";
                if (splashUrl != null) {
                    // The Glide call goes to the main looper because it writes to the ImageView.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have finished between posting and running.
                            if (isValidContextForGlide(activity)) {
                                Glide.with(activity).load(splashUrl).apply(new RequestOptions().centerInside()).into(splashImage);
                            }
                        }
                    });
                }
                handler.postDelayed(this, 3000);
                return;
            }
            if (delegate != null) {
                delegate.splashScreensDisplayed();
            }
        }
    }
    //endregion
}
