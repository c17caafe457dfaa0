// Stand-in for ExoMedia's VideoControlsSeekListener (the served ExoMedia 5 is AndroidX/media3 and
// lacks this type), used by ExoVideoPlayerActivity: told when the user starts and ends a seek.
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsSeekListener {
    boolean onSeekStarted();

    boolean onSeekEnded(long seekTime);
}
