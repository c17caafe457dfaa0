/*
 * Builds an article page in HTML from the fragment arguments and shows it in the web view it
 * inherits. When the arguments hold "content", refresh wraps it with the style and fonts CSS read
 * from raw resources, an optional header image, the title and author/date lines; otherwise the
 * base class loads the page. onCreateView must run first: it stores the Context that the CSS
 * readers use, chooses the article script, and applies the stored text zoom. The constructor
 * switches to the article layout and turns on link interception.
 */
package com.bradanor.mobilemet.views.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings.TextSize;

import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

import java.io.InputStream;

public class TabletArticlesWebView extends TabletWebView {
	
	protected final static String TAG = "TabletArticlesWebView";
	/**
	 * Set from the container in onCreateView; readFontsCSS and readStyleCSS depend on it, so they
	 * fail over to "" if called before the view exists.
	 */
	private Context context;
	
	public TabletArticlesWebView() {
		super();
		custom_layout = R.layout.tablet_articles_webview;
		intercept = true;
	}
	
	/**
	 * Maps a percentage to a WebView text size. Only 50, 75, 100, 150 and 200 are recognised, so
	 * 150 gives LARGER and 120 falls through to NORMAL. Nothing happens before onCreateView has
	 * created the web view.
	 */
	public void setZoomLevel(final int zoom) {
		if(webview != null) {
			if(zoom == 50)
				webview.getSettings().setTextSize(TextSize.SMALLEST);
			else if(zoom == 75)
				webview.getSettings().setTextSize(TextSize.SMALLER);
			else if(zoom == 100)
				webview.getSettings().setTextSize(TextSize.NORMAL);
			else if(zoom == 150)
				webview.getSettings().setTextSize(TextSize.LARGER);
			else if(zoom == 200)
				webview.getSettings().setTextSize(TextSize.LARGEST);
			else
				webview.getSettings().setTextSize(TextSize.NORMAL);
		}
	}
	
	@Override
	public void refresh() {
		// Same argument keys as the base refresh, but here "content" is wrapped as an article body
		// instead of being loaded raw, and the base URL is always null.
		Bundle bundle = getArguments();
		if(bundle.containsKey("content")) {
			String fontstyle = readFontsCSS();
			String parts[] = {"<html><head>",
							  "<style>", readStyleCSS(), "</style>",
							  "<style>", fontstyle, "</style>",
							  "</head><body>"};
    		
			StringBuilder html = new StringBuilder();
			for(String part : parts)
				html.append(part);
    		    		
    		html.append("<div id=\"header\">");
    		
    		if(bundle.containsKey("img")) {
    			String src = bundle.getString("img");
    			html.append("<img width=\"100%%\" src=\"");
    			html.append(src);
    			html.append("\"/>");
    		}
    		
    		String title = bundle.getString("title");
			html.append("<h3>");
			html.append(title);
			html.append("</h3>");
			html.append("</div>");
			
			String author = bundle.getString("author");
			String date = bundle.getString("date");
			
			// The author block is written only when both values are present; a missing title is
			// still appended as text.
			if(author != null && date != null) {
				html.append("<div id=\"author-info\">");
				html.append("<div id=\"author\">");
				html.append(author);
				html.append("</div>");
				html.append("<div id=\"date\">");
				html.append(date);
				html.append("</div>");
				html.append("</div>");				
			}
    		
			html.append("<div style=\"color:#212121;font-family: Helvetica, Arial, 'Lucida Grande', sans-serif; font-weight:300; font-size: 20px; font-stretch:normal;\">");
			html.append(bundle.getString("content"));
			html.append(".</div>");
			
			html.append("</body></html>");
    		webview.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
		} else {
			super.refresh();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        // Stored before anything calls the CSS readers, which the first refresh from onStart does
        // after this method returns.
        context = container.getContext();
        
        Bundle bundle = getArguments();
        
        if(bundle.containsKey("content")) {
        	// Sets the asset name that loadJavaScript reads: phone_article.js when tablet_mode is
        	// false, tablet_article.js otherwise.
        	if(!getResources().getBoolean(R.bool.tablet_mode))
        		javascript_src = "phone_article.js";
        	else
        		javascript_src = "tablet_article.js";
        }
        
        // Apply zoom level
        final SharedPreferences preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to 100, which setZoomLevel turns into NORMAL. This runs after
        // super.onCreateView so that webview already exists.
        final int level = preferences.getInt("articles.webview.zoomlevel", 100);
        setZoomLevel(level);
    	
        return v;
    }
	
	public String readFontsCSS() {
    	String result;
    	try {
    		Resources resources = context.getResources();
    	    InputStream raw = resources.openRawResource(R.raw.fonts);
    	    // The buffer is sized by available(), and the bytes are decoded with the platform
    	    // default charset.
    	    byte contents[] = new byte[raw.available()];
    	    while(raw.read(contents) != -1);
    	    result = new String(contents);
    	    
    	} catch (Exception e) {
    		Logger.eLog("ArticlesAdapter", e.toString() + "", getActivity());
    		result = "";
    	}
    	return result;
    }
    
    public String readStyleCSS() {
    	String result;
    	try {
    		Resources resources = context.getResources();
    	    InputStream raw = resources.openRawResource(R.raw.style);
    	    byte contents[] = new byte[raw.available()];
    	    while(raw.read(contents) != -1);
    	    result = new String(contents);
    	} catch (Exception e) {
    		Logger.eLog("ArticlesAdapter", e.toString() + "", getActivity());
    		result = "";
    	}
    	return result;
    }
	
}
