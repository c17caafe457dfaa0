/*
 * Shows the privacy policy page in a WebView and keeps an analytics session open while the screen
 * is visible.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.baynews9.baynews9plus.R;
import com.flurry.android.FlurryAgent;

/**
 * <code>Activity</code> for showing the Privacy Policy
 */
public class PrivacyPolicyActivity extends Activity {

	/**
	 * Activity creation callback
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_view);
		// The URL joins the app_host and privacy_policy_path string resources under plain http.
		final String url = String.format("http://%s%s", getString(R.string.app_host), getString(R.string.privacy_policy_path));
		WebView webview = (WebView)findViewById(R.id.popup_webview);
		webview.loadUrl(url);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // The session opened here is closed in onStop, and one event is logged each time the
        // screen starts.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_license_key));
        FlurryAgent.logEvent("privacy page entered");
    }
    
    @Override
    protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
	
}
