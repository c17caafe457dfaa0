package com.bradanor.velocityweather.Map.Animation;

import android.support.annotation.NonNull;

import java.util.Date;
import java.util.List;

/**
 * A frame source driven by AnimationController. The controller calls prepareAnimation, then
 * requestTimestamps, then startAnimation and loadFrames, then showFrame during playback.
 */
public abstract class Animation {

    abstract void prepareAnimation();

    abstract void requestTimestamps(@NonNull TimestampListener listener);

    /**
     * Loads the frames of animation.
     *
     * @param timestamps  - the collection of Date objects to load.
     * @param frameLoadedCallback - receives notification when each frame has loaded.
     * @return the number of frames that will be loaded
     */
    abstract int loadFrames(@NonNull List<Date> timestamps, @NonNull FrameLoadedCallback frameLoadedCallback);

    abstract void startAnimation();

    abstract boolean isFrameExist(@NonNull Date timestamp);

    abstract void showFrame(@NonNull Date timestamp);

    abstract void cancelAnimation();

    /**
     * Spacing of the shared timeline in minutes.
     */
    abstract float getTimestep();

    /**
     * Each request must end with exactly one call to either method. The controller counts one call
     * per animation before it continues.
     */
    interface TimestampListener {
        void onTimestampsReady(@NonNull List<Date> timestamps);

        void onRequestDone();
    }

    interface FrameLoadedCallback {
        void onFrameLoaded();
    }

}
