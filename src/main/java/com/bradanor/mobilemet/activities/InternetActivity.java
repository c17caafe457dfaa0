/*
 * Activity base that opens the no-internet screen when connectivity is lost while it is in the
 * foreground. onResume registers it as the application's connection listener and onPause removes
 * it, so only a resumed activity gets the callbacks.
 */
package com.bradanor.mobilemet.activities;

import android.content.Intent;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.receivers.ConnectivityChangeReceiver;
import com.bradanor.mobilemet.views.NoInternetActivity;
import com.sybemex.forecastsdk.core.BaseActivity;

public class InternetActivity extends BaseActivity implements
        ConnectivityChangeReceiver.ConnectionChangeListener {

    boolean wasDisconnected;

    public InternetActivity() {
        wasDisconnected = false;
    }

    public void onNetworkConnectionChanged(boolean isConnected) {
        if(isConnected) {
            wasDisconnected = false;
        }else {
           if(!wasDisconnected) {
                // show the no-internet screen only once until the connection returns
                startActivity(new Intent(this, NoInternetActivity.class));
                wasDisconnected = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SybeMexApplication.getInstance().setConnectionListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag on pause lets the no-internet screen open again after this activity
        // returns, even without a reconnect event in between.
        wasDisconnected = false;
        SybeMexApplication.getInstance().setConnectionListener(null);
    }
}
