/*
 * Shows either a web address or an HTML string from the fragment arguments inside a dialog
 * fragment's web view. It runs a script read from the app's assets after each page finishes
 * loading and exposes a Java bridge object to page scripts under the name "android". When a video
 * enters fullscreen, it hides the action bar and the ad container. The lifecycle order matters:
 * onCreate builds the bridge, onCreateView loads the script and configures the view and its
 * clients, and onStart calls refresh to load the content. onDestroyView then blanks and drops the
 * view, and onDestroy closes the bridge.
 */
package com.bradanor.mobilemet.views.web;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.views.video.VideoEnabledWebChromeClient;
import com.bradanor.mobilemet.views.video.VideoEnabledWebView;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Subclasses can swap the layout, script asset and flags through the protected fields before the
 * view is created.
 */
public class TabletWebView extends DialogFragment {
	
	protected final static String TAG = "TabletWebView";
	
	protected LinearLayout webframe;
	protected FrameLayout mainframe;
	protected VideoEnabledWebView webview;
	protected JavascriptThunk jsobj;
	protected int custom_layout = R.layout.tablet_twitter_webview;
	protected View custom = null;
	protected WebChromeClient.CustomViewCallback customcallback = null;
	/**
	 * Empty means the asset has not been read yet; loadJavaScript fills this once and later view
	 * creations reuse it.
	 */
	protected String javascript = "";
	protected String javascript_src = "fix_twitter_links.js";
	protected boolean destroyed = false;
	/**
	 * When true, every onStart reloads the content through refresh.
	 */
	protected boolean autorefresh = true;
	/**
	 * When true, links clicked after a page has finished loading open in an external app instead
	 * of inside this view.
	 */
	protected boolean intercept = false;
	/**
	 * Set only in onCreateView, so it is null until the view has been created.
	 */
	protected VideoEnabledWebChromeClient webChromeClient;
	
	/**
	 * Registered on the web view as "android"; only the methods marked as a JavaScript interface
	 * are callable from page scripts.
	 */
	public class JavascriptThunk {
		private boolean closed = false;
		
		@JavascriptInterface
		public void log(String message) {
			Logger.iLog(TAG, String.format("JS message: %1$s", message), getContext());
		}
		
		@JavascriptInterface
		public void launch(String url) {
			Logger.iLog(TAG, String.format("Launch: %1$s", url), getContext());
			// Hands the URL to whichever installed app handles ACTION_VIEW for it.
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
		
		@JavascriptInterface
		public boolean isClosed() {
			return closed;
		}
		
		//Marks the thunk as closed; JS can query this through isClosed().
		public void close() {
			closed = true;
		}
	}
	
	public void loadJavaScript() {
		// Reads the asset in 1024-character chunks until read returns -1, using the platform
		// default charset.
		if(javascript.length() == 0 && javascript_src != null) {
			try {
				final StringBuilder builder = new StringBuilder();
				final InputStream stream = getActivity().getAssets().open(javascript_src);
				final Reader reader = new InputStreamReader(stream);
				final char[] buffer = new char[1024];
				for (int n; (n = reader.read(buffer)) != -1;) {
					builder.append(buffer, 0, n);
				}
				reader.close();
				this.javascript = builder.toString();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Determine whether the browser can navigate back
	 * and navigate back if it can
	 * @return whether move occurred
	 */
	public boolean moveBackBrowserIfNeeded() {
		// The view is null before onCreateView and after onDestroyView.
		if(webview == null)
			return false;
		
		if(!webview.canGoBack())
			return false;
		
		webview.goBack();
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		final Context context = getActivity().getApplicationContext();
		final Bundle bundle = getArguments();
		// Yields null when the argument is missing, but getArguments is assumed to be non-null
		// here.
		final String url = !bundle.containsKey("url") ? null : bundle.getString("url");
		
		Util.logPageView(context, this, url);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.dLog(TAG, "onCreate", getContext());
		setHasOptionsMenu(true);
		// Created before any view exists so that onCreateView can register it with the web view.
		jsobj = new JavascriptThunk();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if(this.getArguments() != null)
			dialog.setTitle(this.getArguments().getString("title"));
		
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaronWxDialogTheme);
		return dialog;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Logger.dLog(TAG, "onCreateView", getContext());
		destroyed = false;
		View v = inflater.inflate(custom_layout, null, false);
		Util.setupAd(this, v, 0);
		
		getActivity();
		loadJavaScript();
		
		v.findViewById(R.id.webviewparent);
		final RelativeLayout adContainer = (RelativeLayout) v.findViewById(R.id.adContainer);
		
		//init web view
		webview = (VideoEnabledWebView) v.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		// Bypasses the cache, so every load and refresh goes to the network.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Video Playing
 		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
 		webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
		
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage msg) {
				return true;
			}
			@Override
		    public final void onShowCustomView(View view, CustomViewCallback callback){
		    	Logger.dLog(TAG, "onShowCustomView", getContext());
		    }
			@Override
		    public final void onHideCustomView(){
		    	Logger.dLog(TAG, "onHideCustomView", getContext());
		    }
		});
		webview.setWebViewClient(new WebViewClient() {
			
			// Tracks whether the current page has finished, which separates navigation during a
			// load from later link clicks.
			private boolean pageLoaded = false;
			
			@Override
		    public final void onPageStarted(WebView view, String url, Bitmap icon) {
		    	Logger.dLog(TAG, String.format("onPageStarted %s", url), getContext());
		    	pageLoaded = false;
		    }
			@Override
		    public final void onPageFinished(WebView view, String url) {
		    	Logger.dLog(TAG, String.format("onPageFinished %s", url), getContext());
		    	
		    	// The asset text is wrapped as an expression and called, so a file holding
		    	// "function(){...}" runs as "javascript:(function(){...})();".
		    	if(javascript.length() > 0)
		    		view.loadUrl(String.format("javascript:(%s)();", javascript));
		    	
		    	// Enable video playing
		    	view.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
		    	
		    	// Set after the injected scripts are queued, so navigation they trigger counts as
		    	// a post-load click.
		    	pageLoaded = true;
		    }
		    
			@Override
		    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
		    	Logger.dLog(TAG, String.format("shouldOverrideUrlLoading %s", url), getContext());
		    	// Returning false lets the web view navigate by itself. This applies to redirects
		    	// before the page finishes and to every link when intercept is off.
		    	if(!pageLoaded || !intercept) {
		    		// A link followed inside this view opens a page that the app did not load, so
		    		// that page and those after it get no native bridge.
		    		if(pageLoaded)
		    			webview.removeJavascriptInterface("android");
		    		return false;
		    	}
		    	
		    	// Reached only when the page has loaded and intercept is on. Returning true stops
		    	// the web view from navigating, even when no app handles the URL.
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Logger.dLog(TAG, String.format("No handler for %s", url), getContext());
				}
				return true;
		    }
		});
			
		// Exposes jsobj to every page loaded in this view until the interface is removed.
		webview.addJavascriptInterface(jsobj, "android");
		
		final ViewGroup videoLayout = (ViewGroup) v.findViewById(R.id.videoLayout);
		final View nonVideoLayout = v.findViewById(R.id.nonVideoLayout);
		// The full-screen callback below closes over adContainer from this view.
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, webview);
		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				// Entering fullscreen hides the action bar, sets the fullscreen and keep-screen-on
				// window flags, dims the system bars and hides the ad. Leaving fullscreen undoes
				// each of these steps.
				if (fullscreen) {
					((AppCompatActivity)getActivity()).getSupportActionBar().hide();
					final WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getActivity().getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= 14) {
						getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
					
					// The ad visibility changes only when it is in the expected state, so an ad
					// that was already hidden or shown stays as it was.
					if(adContainer.getVisibility() == View.VISIBLE)
						adContainer.setVisibility(View.GONE);
				}
				else {
					((AppCompatActivity) getActivity()).getSupportActionBar().show();
					final WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getActivity().getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= 14) {
						getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
					
					if(adContainer.getVisibility() == View.GONE)
						adContainer.setVisibility(View.VISIBLE);
				}
			}
		});
		// A web view has one chrome client at a time, so this replaces the anonymous client set
		// earlier.
		webview.setWebChromeClient(webChromeClient);
		
		return v;
	}
	
	public boolean isPlayingVideoFullScreen() {
		// Requires onCreateView to have run first, since webChromeClient is null before then.
		return webChromeClient.isVideoFullscreen();
	}
	
	@Override
	public void onDestroyView() {
		Logger.dLog(TAG, "onDestroyView()", getContext());
		super.onDestroyView();
		// Loading a blank page stops the current page before the reference is dropped. After that,
		// moveBackBrowserIfNeeded returns false.
		webview.loadUrl("about:blank");
		mainframe=null;
		webframe=null;
		webview=null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A refresh on every start reloads the page each time the dialog comes back to the
		// foreground.
		if(autorefresh)
			refresh();
	}
	
	/**
	 * This function will reload the contents of the view
	 */
	public void refresh() {
		
		Bundle bundle = getArguments();
		if(bundle == null) return;
		
		// "content" takes precedence over "url". For example, {"content":"<p>Hi</p>"} with no
		// "baseurl" loads that markup as UTF-8 HTML with a null base. If neither key is present,
		// nothing is loaded.
		if(bundle.containsKey("content")) {
			// A simple HTML content is provided as argument
			final String base = bundle.containsKey("baseurl") ? bundle.getString("baseurl") : null;
			final String content = bundle.getString("content");
			webview.loadDataWithBaseURL(base, content, "text/html", "utf-8", null);
			
			return;
			
		} else if(bundle.containsKey("url")) {
			// A regular URL is provided as argument
			final String url = bundle.getString("url");
			webview.loadUrl(url);
			
			return;
		}
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 Logger.dLog(TAG, "onCreateOptionsMenu", getContext());
		 super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onDestroy() {
		Logger.dLog(TAG, "onDestroy()", getContext());
		super.onDestroy();
		// After this, isClosed reports true to any page script that still calls it.
		jsobj.close();
		if(custom != null) {
			custom.setVisibility(View.GONE);
			customcallback.onCustomViewHidden();
		}
	}
	
}
