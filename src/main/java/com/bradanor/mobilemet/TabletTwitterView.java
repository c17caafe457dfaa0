/*
 * Web fragment that shows a Twitter widget and sizes the widget's html to the space the webview
 * actually gets. Automatic refresh on start is off. Instead, onGlobalLayout converts the webview
 * size to density-independent units, rebuilds the widget html into the "content" argument and
 * reloads whenever that size changes. The widget comes from the page's ApplicationConfig when
 * there is one, and otherwise from the global twitter map, looked up by the "twitter" argument.
 */
package com.bradanor.mobilemet;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class TabletTwitterView extends TabletWebView implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Last width and height in dp that the html was built for; both are 0 until the first layout.
	 */
	protected int cw = 0;
	protected int ch = 0; 

	  public TabletTwitterView()
	  {
		  this.custom_layout = R.layout.combo_map_twitter_view;
		  this.javascript_src = "fix_twitter_links.js";
		  this.autorefresh = false;
	  }

	  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	  View result = super.onCreateView(inflater, container, savedInstanceState);
	  Page page = SybeMexConfig.pageOf(this);
	  TwitterWidget widget;
	  
	  if ((page != null) && (page instanceof ApplicationConfig) ) {
		  widget = ((ApplicationConfig)page).twitterWidget;
	  } else {
		  SybeMexConfig config = SybeMexApplication.getInstance().config;
		  widget = (TwitterWidget)config.twitter_map.get(getArguments().getString("twitter"));
	  }
  
	  // Stored back into the arguments so that refresh loads the html with this base url.
	  getArguments().putString("baseurl","https://www.twitter.com");  // special case for webview
	  
	  this.webview.getViewTreeObserver().addOnGlobalLayoutListener(this);
	  this.webview.setPadding(0, 0, 0, 0);
	  this.webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	  this.webview.setBackgroundColor(widget.backgroundColor);
	  return result;
	}
	
	public void onDestroyView()
	  {
		this.webview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDestroyView();
		// Resetting the cached size makes the next view's first layout reload the content.
		ch = 0;
		cw =0;
	  }



	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
	  // Switches to the dialog layout before the base dialog setup, which runs before the view is
	  // inflated from custom_layout.
	  this.custom_layout = R.layout.combo_map_twitter_dialog;
	  return super.onCreateDialog(savedInstanceState);
	}
	
	public void onGlobalLayout() {
	  int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
	  // Pixels divided by density/160 gives dp: 1200 px at 320 dpi is 600.
	  int w = (int)(this.webview.getWidth() / ((float)dpi / 160.0F));
	  int h = (int)(this.webview.getHeight() / ((float)dpi / 160.0F));
	  Page page = SybeMexConfig.pageOf(this);
	  TwitterWidget widget;
	  
	  if ((page != null) && (page instanceof ApplicationConfig) ) {
		  widget = ((ApplicationConfig)page).twitterWidget;
	  } else {
		  SybeMexConfig config = SybeMexApplication.getInstance().config;
		  widget = (TwitterWidget)config.twitter_map.get(getArguments().getString("twitter"));
	  }
	  
	  // Global layout fires often, and comparing against cw and ch limits reloads to real size
	  // changes.
	  if ((w != cw) || (h != ch)) {
  		 Log.d("TabletWebView",String.format("webview size changed %d %d",w,h));
		 if (widget != null) {
		  getArguments().putString("content",widget.getHtml(w, h));
		  refresh();
		 }
		 cw = w;
		 ch = h;
	  }
	}
}
