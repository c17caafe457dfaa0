/*
 * Shows the landing layout as a splash and closes it once the weather image lookup table has
 * loaded. 1.5 s after creation, SplashCloser checks WeatherImageLookupTable.isLoaded. If it is
 * loaded the activity finishes with no exit animation; otherwise the check is posted again every
 * 200 ms until it passes.
 */
package com.bradanor.mobilemet.modules.intro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

public class SplashScreenActivity extends Activity {

    /**
     * Created on the main thread while the activity is built, so the posted checks run on the main
     * thread.
     */
    private final Handler handler = new Handler();
    private final Runnable closeTask = new SplashCloser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_page);
        handler.postDelayed(closeTask, 1500);
    }

    private final class SplashCloser implements Runnable
    {
        @Override
        public void run()
        {
            // If the table finishes loading at 1.8 s, the checks run at 1.5 s and 1.7 s and the
            // splash closes at 1.9 s.
            if (WeatherImageLookupTable.isLoaded()) {
                Logger.iLog("BaronWx:Startup", "------ Closing Splash ------", SplashScreenActivity.this.getApplicationContext());
                finish();
                overridePendingTransition ( 0, 0 );
            } else
                handler.postDelayed(this, 200);
        }
    }
}
