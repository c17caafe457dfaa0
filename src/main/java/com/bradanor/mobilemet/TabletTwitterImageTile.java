/*
 * Twitter tile fragment that shows a single image, cropped to fill, in place of text. The layout
 * id set in the constructor is what the parent's onCreateView inflates, and the "image" argument
 * must hold a drawable resource id.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baynews9.baynews9plus.R;
import com.bradanor.mobilemet.views.twitter.TabletTwitterButton;

public class TabletTwitterImageTile extends TabletTwitterButton
{
  public TabletTwitterImageTile() { this.layout = R.layout.item_twitter_image_button; }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View localView = super.onCreateView(inflater, container, savedInstanceState);
    ImageView image = (ImageView)localView.findViewById(R.id.image);
    
    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    image.setImageDrawable(getResources().getDrawable(this.getArguments().getInt("image")));
    
    return localView;
  }
}
