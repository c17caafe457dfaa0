/*
 * Singleton holding a few remote-configuration strings with hard-coded fallbacks. The constructor
 * sets up Firebase Remote Config with developer mode off and registers XML defaults.
 * fetchCloudValues fetches, activates the values on success, copies four keys into the fields, and
 * then calls the handler. The getters return the fields, which hold the hard-coded values until a
 * fetch succeeds or after loadDefaults.
 */
package com.bradanor.mobilemet.utils;

import android.support.annotation.NonNull;

import com.baynews9.baynews9plus.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RCValues {

    /**
     * Created eagerly when the class loads, so FirebaseRemoteConfig.getInstance runs on first
     * access to RCValues.
     */
    private static final RCValues instance = new RCValues();
    private FirebaseRemoteConfig remoteConfig;
    private String appPrimaryColor = "#FBB03B";
    private String bugseeEnabled = "false";
    private String interstitialAdVolume = "1.0";
    private String latestVersionNumber = "";

    public Boolean firstInterstitialRequest = true;

    public static RCValues getInstance() {
        return instance;
    }

    private RCValues() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    public String getAppPrimaryColor() {
        return appPrimaryColor;
    }

    public String getLatestVersionNumber() {
        return latestVersionNumber;
    }

    /**
     * An empty string gives 1.0f. Otherwise the text is parsed, so "0.5" gives 0.5f, and
     * non-numeric text throws NumberFormatException.
     */
    public float getInterstitialAdVolume() {
        if(!interstitialAdVolume.isEmpty()) {
            return Float.parseFloat(interstitialAdVolume);
        }
        return 1.0f;
    }

    /**
     * Only "false", in any letter case, counts as disabled: "FALSE" gives false, and "true" or
     * "yes" gives true.
     */
    public boolean getBugseeEnabled() {return !bugseeEnabled.equalsIgnoreCase("false"); }

    /**
     * Resets the fields to the fallbacks without touching remote config; "1" parses to the same
     * 1.0f as the initial "1.0".
     */
    public void loadDefaults() {
         appPrimaryColor = "#FBB03B";
         bugseeEnabled = "false";
         interstitialAdVolume = "1";
         latestVersionNumber = "";
    }

    public void fetchCloudValues(final RCLoadingCompletionHandler removeMe) {
        // Cached values are reused for up to 3600 seconds, one hour. Developer mode, which the
        // constructor turns off, would make it 0.
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On failure the fields keep their previous values.
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            remoteConfig.activateFetched();

                            appPrimaryColor = remoteConfig.getString("appPrimaryColor");
                            bugseeEnabled = remoteConfig.getString("bugseeEnabled");
                            interstitialAdVolume = remoteConfig.getString("interstitialAdVolume");
                            latestVersionNumber = remoteConfig.getString("latestVersionNumberAndroid");
                        }

                        // Called after both success and failure, so the caller always continues.
                        removeMe.onComplete();
                    }
                });
    }

    public interface RCLoadingCompletionHandler {
        void onComplete();
    }
}
