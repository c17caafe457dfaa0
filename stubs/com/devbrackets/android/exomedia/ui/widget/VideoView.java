// Stand-in for ExoMedia's VideoView (not served in a form with these members: ExoMedia 5 on Maven
// Central is AndroidX/media3), used by ExoVideoPlayerActivity: hands playback on to
// android.widget.VideoView, starts the video once it is prepared, and shows VideoControls under it.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VideoView extends RelativeLayout {
    private final android.widget.VideoView player;
    private final VideoControls controls;
    private boolean handleAudioFocus = true;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        controls = new VideoControls(context, player);
        LayoutParams playerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playerParams.addRule(CENTER_IN_PARENT);
        addView(player, playerParams);
        LayoutParams controlParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(controls, controlParams);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts on its own once the video is prepared; ExoMedia's VideoView
                // leaves starting to the app's start() call.
                player.start();
                controls.updatePlayPause();
            }
        });
    }

    public void setHandleAudioFocus(boolean handleAudioFocus) {
        this.handleAudioFocus = handleAudioFocus;
        player.setAudioFocusRequest(handleAudioFocus ? AudioManager.AUDIOFOCUS_GAIN : AudioManager.AUDIOFOCUS_NONE);
    }

    public VideoControls getVideoControls() {
        return controls;
    }

    public void setVideoURI(Uri uri) {
        player.setVideoURI(uri);
    }
}
