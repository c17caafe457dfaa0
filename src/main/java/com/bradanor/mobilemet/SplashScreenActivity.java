package com.bradanor.mobilemet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.baynews9.baynews9plus.R;

/**
 * <code>SplashScreenActivity</code> is a subclass of <code>Activity</code> that shows a splash
 * screen.
 */
public class SplashScreenActivity extends Activity {

	final Handler handler = new Handler();

	private final Runnable dismissTask = new SplashDismissTask();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		// The activity closes itself 1500 ms after each creation.
		handler.postDelayed(dismissTask, 1500);
	}

	/**
	 * <code>Runnable</code> which calls the finish() method of the handling activity after a timeout
	 */
	private class SplashDismissTask implements Runnable {

		public void run() {
			finish();
		}

	}
}
