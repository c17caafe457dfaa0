package com.bradanor.mobilemet;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.baynews9.baynews9plus.R;

import com.flurry.android.FlurryAgent;

public class TermsConditionsActivity extends Activity
{
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms_conditions);
    WebView webview = (WebView)findViewById(R.id.terms_conditions_content);
    webview.loadUrl(String.format("http://%s%s", new Object[] { getString(R.string.terms_and_conditions_server), getString(R.string.terms_and_conditions_path) }));
  }

  protected void onStart()
  {
    super.onStart();
    // The session opened here is closed in onStop, so it covers only the time the screen is
    // visible, and the entry event is logged each time the screen starts.
    FlurryAgent.onStartSession(this, getString(R.string.flurry_app_code));
    FlurryAgent.logEvent("terms and conditions page entered");
  }

  protected void onStop()
  {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }
}
