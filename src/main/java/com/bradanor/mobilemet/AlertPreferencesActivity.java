/*
 * Screen for alert settings. On creation it takes the application's shared alert configuration,
 * gives it an error listener, and closes at once if the master enable flag is off. Otherwise it
 * shows three action-bar tabs, each backed by its own fragment. The settings are queried again on
 * every resume, and an analytics session runs from start to stop.
 */
package com.bradanor.mobilemet;

import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bradanor.mobilemet.Util.TabListener;
import com.flurry.android.FlurryAgent;

public class AlertPreferencesActivity extends SherlockFragmentActivity {
	private AlertConfiguration alertConfig;
	SybeMexApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		app = SybeMexApplication.getInstance();
		super.onCreate(savedInstanceState);
		
		AlertPreferencesErrorListener errorListener = new AlertPreferencesErrorListener(this);
		alertConfig = app.getAlertConfiguration();
		alertConfig.setOnErrorListener(errorListener);
		
		// When alerts are disabled the activity finishes before any layout or tab is set up.
		if (!alertConfig.getAlertsMasterEnableFlag())
			finish();
		else {
			setContentView(R.layout.activity_alert_settings);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setLogo(R.drawable.app_gold_16);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setDisplayHomeAsUpEnabled(true);
			// Each tab listener gets a tag and a fragment class, and tabs appear in the order they
			// are added.
			Tab locationTab = actionBar.newTab().setText("LOCATIONS")
					.setTabListener(new TabListener<AlertLocationPrefsFragment>(this, "locations", AlertLocationPrefsFragment.class));
			actionBar.addTab(locationTab);
			Tab prefsTab = actionBar.newTab().setText("PREFERENCES")
					.setTabListener(new TabListener<NotificationPrefsFragment>(this, "prefs", NotificationPrefsFragment.class));
			actionBar.addTab(prefsTab);
			Tab otherTab = actionBar.newTab().setText("OTHER")
					.setTabListener(new TabListener<AlertSettingsOtherFragment>(this, "other", AlertSettingsOtherFragment.class));
			actionBar.addTab(otherTab);
		}
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Only the Up/home item is handled here, by closing the screen; returning false lets other
		// handlers see every other item.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying on each resume keeps the tabs in step with the configuration after the user
		// comes back.
		alertConfig.querySettings();
	}

	@Override
 	protected Dialog onCreateDialog(int id){
		// Id 1 gives the service-disconnect message and id 2 the no-alert-points message; any
		// other id yields null.
		if (id == 1)
		{
			return Util.createMessageDialog(this, R.string.service_disconnect, R.string.service_disconnect_msg);
		}
		else if (id == 2)
		{
			return Util.createMessageDialog(this, R.string.quit_alerts, R.string.no_alert_points_msg );
		}
		return null;
	}	
	
	@Override 
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, so it covers the time the screen is
		// started.
		FlurryAgent.onStartSession(this, getString(R.string.FlurryAPIKey));
		FlurryAgent.logEvent("config page entered");		
	}
	
	@Override 
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}	
}
