package com.sybemex.forecastsdk.core;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the SDK's and the host app's activities.
 */
public class BaseActivity extends AppCompatActivity {
}
