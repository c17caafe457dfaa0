/*
 * "Other" tab of the alert settings, which uses the same application-wide alert configuration as
 * its activity. It has a button that turns alerts off completely and a slider for how often the
 * location is updated. The root view is inflated only once and cached, so later onCreateView calls
 * return that same view.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.bradanor.mobilemet.SybeMexApplication.UpdateFrequency;
import com.flurry.android.FlurryAgent;

public class AlertSettingsOtherFragment extends SherlockFragment {
	private Button deactivateButton;
	private SeekBar frequencySeekBar;
	private View rootView = null;
	SybeMexApplication app;
	AlertConfiguration alertConfig;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		app = SybeMexApplication.getInstance();
		alertConfig = app.getAlertConfiguration();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// the view is built once and reused on later calls
		if (rootView != null)
			return rootView;
		rootView = inflater.inflate(R.layout.fragment_alert_settings_other, container, false);
		this.deactivateButton = (Button)rootView.findViewById(R.id.alert_deactivate);
		this.deactivateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity can be null if the fragment is detached; the flag is cleared even
				// then, but stopping the service and closing the screen need an activity.
				Activity callingActivity = getSherlockActivity();
				FlurryAgent.logEvent("User deactivated Alerts");
				alertConfig.setAlertsMasterEnableFlag(false);
				if (callingActivity != null) {
					callingActivity.stopService(new Intent(callingActivity, LocationUpdateService.class));
					callingActivity.finish();
				}
			}
		});
		UpdateFrequency freq = app.getLocationUpdateFrequency();
		frequencySeekBar = (SeekBar)rootView.findViewById(R.id.alert_location_qty_slide);
		// MEDIUM maps to 50 and HIGH to 100; any other frequency keeps the layout's default slider
		// position.
		if (freq == UpdateFrequency.MEDIUM)
			frequencySeekBar.setProgress(50);
		else if (freq == UpdateFrequency.HIGH)
			frequencySeekBar.setProgress(100);
		// Changes made with the slider are handled by a separate listener that holds this
		// fragment.
		frequencySeekBar.setOnSeekBarChangeListener(new AlertFrequencySeekListener(this));
		return rootView;
	}

	@Override 
	public void onDestroyView() {
		super.onDestroyView();
		// This runs on the cached rootView, which the next onCreateView hands back instead of
		// inflating a new one.
		Util.yankFromParent(rootView);		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

}
