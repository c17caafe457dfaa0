/*
 * Animation with no timeline of its own that follows the times set by the others: it offers no
 * timestamps and a timestep of 0, and AnimationController skips it when choosing grid spacing.
 * Lifecycle and drawing go to the delegate, while frame loading and frame checks go to the data
 * source.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DependedAnimation extends Animation {

    private final DependedAnimation.DependendAnimationDelegate delegate;

    private final DependedAnimation.DependendAnimationDataSource dataSource;

    public DependedAnimation(@NonNull DependendAnimationDataSource dataSource,
                             @NonNull DependendAnimationDelegate delegate) {
        Preconditions.checkNotNull(dataSource);
        Preconditions.checkNotNull(delegate);

        this.dataSource = dataSource;
        this.delegate = delegate;
    }

    @Override
    void prepareAnimation() {
        delegate.prepareAnimation();
    }

    /**
     * Answers at once with an empty list, which lets the controller's collection latch count down
     * without adding any times.
     */
    @Override
    final void requestTimestamps(@NonNull Animation.TimestampListener timestampHandler) {
        timestampHandler.onTimestampsReady(new ArrayList<>());
    }

    @Override
    final int loadFrames(@NonNull List<Date> timestamps, @NonNull FrameLoadedCallback callback) {
        // Each (loaded, total) report from the data source becomes one onFrameLoaded call; the
        // return value counts one frame per timestamp, e.g. 12 for a 12-entry timeline.
        dataSource.prepareFrames(timestamps, (received, expected) -> callback.onFrameLoaded());

        return timestamps.size();
    }

    @Override
    void startAnimation() {
        delegate.startAnimation();
    }

    @Override
    boolean isFrameExist(@NonNull Date timestamp) {
        return dataSource.isFrameExist(timestamp);
    }

    @Override
    final void showFrame(@NonNull Date timestamp) {
        delegate.updateFrame(this, timestamp);
    }

    @Override
    void cancelAnimation() {
        delegate.stopAnimation();
    }

    @Override
    public float getTimestep() {
        return 0;
    }

    public interface DependendAnimationDataSource {
        void prepareFrames(@NonNull List<Date> timestamps, OnFrameLoadedListener frameLoadedListener);

        interface OnFrameLoadedListener {
            void onFrameLoaded(int loadedCount, int totalCount);
        }

        boolean isFrameExist(Date timestamp);
    }

    public interface DependendAnimationDelegate {
        void prepareAnimation();

        void updateFrame(Animation animation, Date timestamp);

        void startAnimation();

        void stopAnimation();

    }

}
