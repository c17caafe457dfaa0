/*
 * Media tile whose play, stop and volume controls forward to MediaPlayerService. Views are looked
 * up in onCreateView, but listeners are attached in onResume, and each control is skipped if the
 * layout lacks it. Play streams the URL and notification texts from the tile's MediaTileModel
 * configuration. The volume bar's 0 to 100 range becomes a 0.0 to 1.0 volume.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.bradanor.mobilemet.modules.config.models.MediaConfigModel;
import com.bradanor.mobilemet.modules.config.models.tiles.MediaTileModel;
import com.bradanor.mobilemet.services.MediaPlayerService;
import com.baynews9.baynews9plus.R;

public class TabletMediaView
  extends BaseTileView
{
  protected static String TAG = "TabletMediaTile";
  Button stopButton;
  Button playButton;
  SeekBar volumeBar;
  
  /**
   * Tile taps are off; only the buttons and the volume bar react to input.
   */
  protected void tileWasTapped() {}
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    this.stopButton = ((Button)view.findViewById(R.id.stop));
    this.playButton = ((Button)view.findViewById(R.id.play));
    this.volumeBar = ((SeekBar)view.findViewById(R.id.volume));
    return view;
  }
  
  public void onResume()
  {
    super.onResume();
    if (getContext() == null) {
      return;
    }
    if (this.stopButton != null) {
      this.stopButton.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View v)
        {
          MediaPlayerService.stop(TabletMediaView.this.getContext());
        }
      });
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View v)
        {
          // The tile's configured stream, as MediaView plays the page's.
          MediaConfigModel media = ((MediaTileModel) TabletMediaView.this.tile).mediaConfig;
          // The tile must be a MediaTileModel, or the cast above throws ClassCastException.
          MediaPlayerService.play(TabletMediaView.this.getContext(), Uri.parse(media.url), media.notify_title, media.notify_subtitle);
        }
      });
    }
    if (this.volumeBar == null) {
      return;
    }
    // Max 100 matches the divisor in onProgressChanged.
    this.volumeBar.setMax(100);
    this.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      public final void onStartTrackingTouch(SeekBar seekBar) {}
      
      public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        // Example: progress 35 gives volume 0.35. fromUser is not checked, so changes made in code
        // also send a volume.
        float volume = progress / 100.0F;
        MediaPlayerService.volume(TabletMediaView.this.getContext(), volume);
      }
      
      public final void onStopTrackingTouch(SeekBar seekBar) {}
    });
  }
  
  protected boolean allowsTap()
  {
    return false;
  }
  
  protected int getLayoutId()
  {
    return R.layout.tablet_media_tile;
  }
}
