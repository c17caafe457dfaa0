// Stand-in for ExoMedia's VideoControls (the served ExoMedia 5 is AndroidX/media3 and lacks the
// called members), used through VideoView by ExoVideoPlayerActivity: a play/pause button and a
// seek bar over the stand-in VideoView.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;

public class VideoControls extends LinearLayout {
    private final android.widget.VideoView player;
    private VideoControlsSeekListener seekListener;
    final Button playPause;
    final SeekBar seekBar;

    VideoControls(Context context, final android.widget.VideoView player) {
        super(context);
        this.player = player;
        setOrientation(HORIZONTAL);
        playPause = new Button(context);
        playPause.setText("Play");
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (player.isPlaying()) player.pause();
                else player.start();
                updatePlayPause();
            }
        });
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (seekListener != null) seekListener.onSeekStarted();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Here the seek always happens and the listener's results are ignored; in
                // ExoMedia, a true result from the listener means it handled the seek itself.
                player.seekTo(bar.getProgress());
                if (seekListener != null) seekListener.onSeekEnded(bar.getProgress());
            }
        });
        addView(playPause);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setSeekListener(VideoControlsSeekListener listener) {
        seekListener = listener;
    }

    void updatePlayPause() {
        playPause.setText(player.isPlaying() ? "Pause" : "Play");
        seekBar.setMax(Math.max(player.getDuration(), 0));
    }
}
