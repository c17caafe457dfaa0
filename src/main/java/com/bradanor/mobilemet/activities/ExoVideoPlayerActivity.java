/*
 * Plays one video from a URL passed in the launching intent, full screen with the action bar
 * hidden. onCreate calls retrieveExtras before init, because init hands the url field to the
 * layout's VideoView as a parsed Uri.
 */
package com.bradanor.mobilemet.activities;

import android.net.Uri;
import android.os.Bundle;

import com.sybemex.forecastsdk.core.BaseActivity;
import com.baynews9.baynews9plus.R;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

public class ExoVideoPlayerActivity extends BaseActivity implements VideoControlsSeekListener {
    /**
     * Stays empty when the intent carries no extras at all.
     */
    String url = "";
    String mimeType;
    protected VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_exoplayer);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        retrieveExtras();
        init();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void retrieveExtras(){
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            url = extras.getString("url");
            mimeType = extras.getString("mimetype");
        }
    }

    protected void init() {
        videoView = (VideoView)this.findViewById(R.id.video_play_activity_video_view);
        // The video view is told not to manage audio focus itself.
        videoView.setHandleAudioFocus(false);
        // Registers this activity for seek events; both callbacks below return true without doing
        // anything else.
        videoView.getVideoControls().setSeekListener(this);
        videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    public boolean onSeekStarted() {
        return true;
    }

    @Override
    public boolean onSeekEnded(long l) {
        return true;
    }
}
