/*
 * Shows web content in a dialog fragment: either inline HTML or a URL taken from the arguments,
 * with a script from the assets run on each finished page and a JavascriptThunk exposed to pages
 * as "android". onCreateView reads the script, sets up the WebView and installs a chrome client
 * for fullscreen custom views and a web client that tracks page loading. When autorefresh is set,
 * onStart calls refresh to load the arguments. The custom and customcallback fields are shared by
 * the show and hide handlers and by onDestroy.
 */
package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TabletWebView extends SherlockDialogFragment  {
	protected static final String TAG = "TabletWebView";

	  protected WebView webview;
	  protected int custom_layout = R.layout.combo_map_twitter_view;
	  protected View custom = null;
	  protected WebChromeClient.CustomViewCallback customcallback = null;
	  protected JavascriptThunk jsobj;
	  protected FrameLayout mainframe;
	  protected LinearLayout webframe;
	  protected String javascript = "";
	  protected String javascript_src = "fix_twitter_links.js";
	  protected boolean destroyed = false;
	  protected boolean autorefresh = true;
	  protected boolean intercept = false;

	  public void loadJavaScript()
	  {
	    // Returns early once a non-empty script is cached or no asset is named. On IOException
	    // javascript stays empty, so onPageFinished injects nothing.
	    if ((javascript.length() != 0) || (javascript_src == null)) return;
	    try
	    {
	      StringBuilder buf = new StringBuilder();
	      InputStream src = getActivity().getAssets().open(javascript_src);
	      InputStreamReader reader = new InputStreamReader(src);
	      // Reads in 1024-char chunks, appending only the n chars each read returned, so a short
	      // last read adds no stale characters.
	      char[] buffer = new char[1024];

	      int n;
	      while ((n = reader.read(buffer)) != -1) { buf.append(buffer, 0, n);
	      }
	      reader.close();
	      javascript = buf.toString();
	    } catch (IOException e) {
	    }
	  }

	  public void onCreate(Bundle savedInstanceState)
	  {
	    Log.d("TabletWebView", "onCreate");
	    setHasOptionsMenu(true);
	    // One bridge per fragment instance. It is registered on each new WebView in onCreateView
	    // and closed in onDestroy.
	    jsobj = new JavascriptThunk(this);
	    super.onCreate(savedInstanceState);
	  }

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
	  Dialog result = super.onCreateDialog(savedInstanceState);
	  if (this.getArguments() != null) {
		  result.setTitle(this.getArguments().getString("title"));
	  }
	  this.setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
	  return result;
	}
	  
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	  Log.d("TabletWebView", "onCreateView");
	  destroyed = false;
	  
	  // The layout must contain twitter_map_webview, or the lookup below returns null and the
	  // setup throws.
	  View result = inflater.inflate(custom_layout,null,false);
	  getSherlockActivity().setSupportProgressBarIndeterminate(true);
	  loadJavaScript();
	  
	  this.webview = ((WebView)result.findViewById(R.id.twitter_map_webview));
	  this.webview.getSettings().setJavaScriptEnabled(true);
	  this.webview.getSettings().setDomStorageEnabled(true);
	  this.webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
	  
	  WebChromeClient chromeClient = new WebChromeClient() {
		  public void onProgressChanged(WebView view, int progress) {
			  // WebView reports 0–100 while the window progress bar uses 0–10000, so 45 becomes
			  // 4500.
			  getSherlockActivity().setSupportProgress(progress * 100);
		  }

		  public void onShowCustomView(View view, CustomViewCallback callback)
		  {
			  // A second custom view while one is showing is refused by telling its callback at
			  // once that it was hidden.
			  if (custom != null) {
				  callback.onCustomViewHidden();
				  return;
			  }

			  final Activity activity = getSherlockActivity();
			  FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
			  // Swaps mainframe out of the window's decor view for the custom view, which fills it
			  // (-1 is MATCH_PARENT) on black.
			  decorView.removeView(mainframe);
			  view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
			  view.setBackgroundColor(Color.BLACK);
			  decorView.addView(view);
			  custom = view;
			  customcallback = callback;

			  // The orientation follows the sensor only while fullscreen. onHideCustomView resets
			  // it to unspecified.
			  activity.runOnUiThread(new Runnable() {
				 public void run() {
					 activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				 }
			  });
			  
			  if (getDialog() != null) getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  }
		  
		public void onHideCustomView() {
			  if (custom == null)
				  return;
			  
			  final Activity activity = getSherlockActivity();
			  FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();

			  custom.setVisibility(View.GONE);
			  decorView.removeView(custom);
			  custom = null;
			  // Re-adds the WebView only if it is detached, since adding a view that still has a
			  // parent throws.
			  if (webview.getParent() == null) decorView.addView(webview);
			  customcallback = null;

			  activity.runOnUiThread(new Runnable() {
				 public void run() {
					 activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				 }
			  });
			  
			  // A value of 0 under the FLAG_FULLSCREEN mask clears the flag that onShowCustomView
			  // set.
			  if (getDialog() != null) getDialog().getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		        if(Build.VERSION.SDK_INT >= 16 && getDialog() != null) {
		        	getDialog().getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE);
		        }
	    }
	  };
	  
	  this.webview.setWebChromeClient(chromeClient);
	    
	  WebViewClient webviewClient = new WebViewClient() {
	      // False from onPageStarted until onPageFinished. shouldOverrideUrlLoading uses it to
	      // tell loads made during page loading from links followed after it.
	      private boolean pageLoaded = false;
		  public void onPageStarted(WebView view, String url, Bitmap favicon) {
              Log.d(TAG,String.format("onPageStarted %s",url));
			  pageLoaded = false;
		  }

		  public void onPageFinished(WebView view, String url) {
              Log.d(TAG,String.format("onPageFinished %s",url));
              // The script is wrapped as an immediately called function, so the asset must be a
              // function expression: "function(){...}" becomes "javascript:(function(){...})();".
              if (javascript.length() > 0) {
                  // This code fixes up the href elements in twitter's html in order to make the links work
                  view.loadUrl(String.format("javascript:(%s)();",javascript));
              }
              pageLoaded = true;
          }

		  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			  // Returning null lets the WebView fetch every resource itself.
			  return null; 
		  }

		  public boolean shouldOverrideUrlLoading(WebView view, String url) {
	          Log.d("TabletWebView",String.format("shouldOverrideUrlLoading %s",url));

	          // While loading, or with intercept false, the WebView loads the URL in place. After
	          // load with intercept true, the URL goes to another app and true stops the WebView.
	          if ( (!pageLoaded) || (!intercept) ) {
	              // A followed link's page, and those after it, get no native bridge.
	              if (pageLoaded) view.removeJavascriptInterface("android");
	              return false;
	          }

		      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		      try {
		    	  startActivity(i);
		      } catch (ActivityNotFoundException e) {
		    	  Log.d("TabletWebView",String.format("No handler for %s",url));
		      }
		      return true;
		  }

	  };
	  this.webview.setWebViewClient(webviewClient);
	  // Page scripts reach jsobj through the name "android".
	  this.webview.addJavascriptInterface(jsobj, "android");
	  
	  return result;
	}

	  public void onDestroyView()
	  {
	    Log.d("TabletWebView", "onDestroyView()");
	    super.onDestroyView();

	    // Replaces the page with a blank one before the references are dropped.
	    this.webview.loadUrl("about:blank");
	    this.mainframe = null;
	    this.webframe = null;
	    this.webview = null;
	  }

	  public void onStart() {
		  super.onStart();
	      // autorefresh starts true, so each start reloads from the arguments.
	      if (autorefresh) refresh();
	   }

	  public void refresh() {
		  Bundle bundle = getArguments();
		  
		  if (bundle != null ) {
			  // "content" takes priority over "url". For example, {content, baseurl} loads that
			  // HTML against baseurl, {url} loads the URL, and neither key gives a blank page. A
			  // null bundle loads nothing.
			  if ( bundle.containsKey("content"))  {
				String baseurl = bundle.containsKey("baseurl") ? bundle.getString("baseurl") : null;
			    this.webview.loadDataWithBaseURL(baseurl, bundle.getString("content"), "text/html", "utf-8", null);
			  }  else
				  if ( !bundle.containsKey("url")) {
					this.webview.loadUrl("about:blank");
			  	   } else {				  
				  // The blank page clears the previous content while the new URL loads.
				  this.webview.loadUrl("about:blank");
				  this.webview.loadUrl(bundle.getString("url"));
				}
		  }		  
	  }
	  
	  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	  {
	  	Log.d("TabletWebView", "onCreateOptionsMenu");
	  	// Empties the menu, removing items added before this callback.
	  	menu.clear();
	  	super.onCreateOptionsMenu(menu, inflater);
	  }

	  public void onDestroy()
	  {
	    Log.d("TabletWebView", "onDestroy()");
	    super.onDestroy();

	    // If a custom view is still showing, it is hidden and its callback told, so the WebView
	    // leaves fullscreen.
	    this.jsobj.close();
	    if (this.custom != null)
	    {
	      this.custom.setVisibility(View.GONE);
	      this.customcallback.onCustomViewHidden();
	    }
	  }
}
