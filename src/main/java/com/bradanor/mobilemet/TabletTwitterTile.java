/*
 * Twitter tile fragment that fills its layout's title and text views from the "title" and "text"
 * fragment arguments. The layout id chosen in the constructor is what the parent's onCreateView
 * inflates, and any of these views missing from that layout is skipped.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baynews9.baynews9plus.R;
import com.bradanor.mobilemet.views.twitter.TabletTwitterButton;

public class TabletTwitterTile extends TabletTwitterButton
{
	protected static String TAG = "TabletTwitterTile";
	
	  public TabletTwitterTile() { this.layout = R.layout.item_twitter_button; }

	  
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	  {
		  View localView = super.onCreateView(inflater, container, savedInstanceState);
		  TextView title = (TextView)localView.findViewById(R.id.title);
		      
		  if (title != null) 
			  title.setText(this.getArguments().getString("title"));
		  
		  TextView text = (TextView)localView.findViewById(R.id.text);
			      
		  if (text != null) 
			  text.setText(this.getArguments().getString("text"));
		  
		  return localView;
	  }

}
