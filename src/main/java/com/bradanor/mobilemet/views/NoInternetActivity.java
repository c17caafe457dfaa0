/*
 * Shows a full-screen notice without a title bar while there is no network connection. It closes
 * itself once the application reports that the connection is back.
 */
package com.bradanor.mobilemet.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.receivers.ConnectivityChangeReceiver;
import com.baynews9.baynews9plus.R;

public class NoInternetActivity extends AppCompatActivity implements ConnectivityChangeReceiver.ConnectionChangeListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_no_internet);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered on every resume, so this screen gets connectivity changes while it is in
        // front.
        SybeMexApplication.getInstance().setConnectionListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected)
    {
        if(isConnected)
        {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored; the screen closes only once the connection returns
    }

}
