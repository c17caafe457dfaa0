/*
 * Callbacks an AnimationController makes: prepare, start and stop, then the playback position as a
 * date with a progress value, and frame loading as begin, loaded out of total, and finish.
 */
package com.bradanor.velocityweather.Map.Animation;

import java.util.Date;

/**
 * Told of an AnimationController's state, loading and playback progress.
 */
public interface AnimationControllerListener {
    void onAnimationPrepare(AnimationController controller);

    void onAnimationStart(AnimationController controller);

    void onAnimationStop(AnimationController controller);

    void onAnimationProgressChanged(AnimationController controller, Date date, int progress);

    void onAnimationLoadingStart(AnimationController controller);

    void onAnimationLoadingProgressChanged(AnimationController controller, int loaded, int total);

    void onAnimationLoadingFinish(AnimationController controller);
}
