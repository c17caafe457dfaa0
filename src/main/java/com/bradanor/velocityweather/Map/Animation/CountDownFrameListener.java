/*
 * Counts the frames loaded for one FrameLoadTask. Each count goes to the task on the main thread,
 * and the latch is counted down once the loaded count reaches the task's frame count.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Counts the frames loaded for a FrameLoadTask, reports the progress and releases the task's latch
 * once every frame the animations promised has arrived.
 */
final class CountDownFrameListener implements Animation.FrameLoadedCallback {

    private final AnimationController.FrameLoadTask task;
    private final CountDownLatch latch;

    CountDownFrameListener(AnimationController.FrameLoadTask task, CountDownLatch latch) {
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void onFrameLoaded() {
        // Both counts are read before the post, so each posted update carries the values of this
        // frame even if more frames arrive first.
        int completed = task.completedCount.incrementAndGet();
        int total = task.frameCount.get();
        // Frames arrive on loader threads; the listener hears of them on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> task.onProgressUpdate(new Integer[]{completed, total}));
        // The test is >= rather than ==, so a frame counted after the total also counts the latch
        // down; countDown on a latch already at zero does nothing.
        if (completed >= total) {
            latch.countDown();
        }
    }
}
