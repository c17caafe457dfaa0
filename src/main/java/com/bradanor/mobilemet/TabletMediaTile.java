/*
 * Media control tile: two buttons start and stop a fixed live audio stream through static
 * MediaPlayerService calls, and a seek bar sets the playback volume. Each call passes the host
 * activity, and the tile keeps no player state of its own.
 */
package com.bradanor.mobilemet;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.actionbarsherlock.app.SherlockFragment;

public class TabletMediaTile extends SherlockFragment {
  protected static String TAG = "TabletMediaTile";

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.tablet_mediatile_layout, container, false);

    Button stop = (Button) root.findViewById(R.id.stop);
    stop.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        MediaPlayerService.stop(getSherlockActivity());
      }
    });

    Button play = (Button) root.findViewById(R.id.play);
    play.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        MediaPlayerService.play(
            getSherlockActivity(), Uri.parse("http://stream.example/live-mp3-64"), null, null);
      }
    });

    SeekBar sb = (SeekBar) root.findViewById(R.id.seekbar);
    // The range 0–100 maps onto a volume of 0.0–1.0 below; for example, progress 40 gives 40 /
    // 100.f = 0.4.
    sb.setMax(100);
    sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, final int progress, final boolean fromUser) {
        // Sent on every change, whether made by the user or set in code, because fromUser is not
        // checked.
        MediaPlayerService.volume(getSherlockActivity(), progress / 100.f);
      }
    });

    return root;
  }
}
