/*
 * Plays a set of map animations in step over one shared list of times. Every state change goes
 * through setAnimationState, which tells the listener; starting from STOPPED runs PREPARE, which
 * fetches the animations, prepares each, and has TimelineBuildTask merge their timestamps into an
 * evenly spaced timeline. FrameLoadTask then asks each animation to load frames, while
 * playbackRunnable on the handler walks the timeline by a 0–100 progress value and holds a frame
 * until every animation has it.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Duration;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class AnimationController {

    public static final int PLAYING = 0;
    public static final int PAUSED = 1;
    public static final int STOPPED = 2;
    public static final int PREPARE = 3;

    private final AnimationControllerDataSource dataSource;
    private final AnimationControllerListener listener;

    /**
     * Delay in milliseconds between playback ticks; dwellPeriod is the pause after the last frame
     * before playback wraps to the first.
     */
    public long animationStep = 100;
    public long dwellPeriod = 1000;

    private List<Date> timestamps = new ArrayList<>();
    private List<Animation> animations = new ArrayList<>();
    private int progress = 0;

    private Handler handler = new Handler();
    /**
     * One worker thread, so frame load tasks never overlap; loadFrames clears any queued ones
     * before submitting a new task.
     */
    private ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    /**
     * Non-null only while a timeline is being built; playback and frame loading both wait until
     * onPostExecute sets it back to null.
     */
    private AsyncTask timelineTask;
    private FrameLoadTask frameLoadTask;

    private int state = STOPPED;

    public AnimationController(@NonNull AnimationControllerDataSource dataSource, @NonNull AnimationControllerListener listener) {
        this.dataSource = Preconditions.checkNotNull(dataSource, "mDataSource cannot be null");
        this.listener = Preconditions.checkNotNull(listener, "mListener cannot be null");
    }

    /**
     * Rounds progress's share of the last index, e.g. 11 timestamps at progress 50 give round(0.5
     * × 10) = 5; an empty timeline gives 0 or -1, both out of range.
     */
    private int getFrameIndex() {
        return Math.round(progress / 100f * (timestamps.size() - 1));
    }

    public void setAnimationProgress(@IntRange(from = 0, to = 100) int progress) {
        pauseAnimation();
        this.progress = progress;

        int frameIdx = getFrameIndex();
        try {
            Date date = timestamps.get(frameIdx);
            showFrame(date);
            listener.onAnimationProgressChanged(this, date, this.progress);
        } catch (IndexOutOfBoundsException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * A call while PLAYING changes nothing, since setAnimationState only acts when the state
     * differs; from PAUSED it resumes without reloading.
     */
    public void startAnimation() {
        Log.v("startAnimation");
        setAnimationState(state == STOPPED ? PREPARE : PLAYING);
    }

    public void stopAnimation() {
        Log.v("stopAnimation");
        if (state != STOPPED) {
            setAnimationState(STOPPED);
        }
    }

    public void pauseAnimation() {
        Log.v("pauseAnimation");
        if (state == PLAYING) {
            setAnimationState(PAUSED);
        }
    }

    public int getAnimationState() {
        return state;
    }

    /**
     * Loops so a case can chain to another by changing the local state: PREPARE sets it to
     * PLAYING, so one start both prepares and plays.
     */
    private void setAnimationState(int state) {
        while (state != this.state) {
            Log.v("setAnimationState = " + state);
            this.state = state;

            switch (this.state) {
                case PREPARE:
                    listener.onAnimationPrepare(this);
                    prepareFrames();
                    // Continue straight into playback once preparation has started
                    state = PLAYING;
                    break;
                case PLAYING:
                    // Posting starts the tick loop; the runnable reposts itself until the timeline
                    // and animations exist, so playback can begin before loading ends.
                    handler.post(playbackRunnable);

                    listener.onAnimationStart(this);
                    break;
                case PAUSED:
                    cancelPlayback();
                    break;
                case STOPPED:
                    cancelPlayback();
                    progress = 0;
                    timestamps.clear();
                    for (Animation animation : animations) {
                        animation.cancelAnimation();
                    }

                    listener.onAnimationProgressChanged(this, new Date(), 0);
                    listener.onAnimationStop(this);
                    break;
            }
        }
    }

    /**
     * Cancels any timeline build still running and takes a fresh animation list from the data
     * source on each start; the new build runs on the shared AsyncTask pool.
     */
    private void prepareFrames() {
        timestamps.clear();

        Log.v("prepareFrames");
        if (timelineTask != null) {
            timelineTask.cancel(true);
        }
        this.animations= dataSource.getAnimations(this);
        for (Animation animationType : animations) {
            animationType.prepareAnimation();
        }
        timelineTask = new TimelineBuildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each tick shows the frame at the current index on every animation and advances only when all
     * of them had it; otherwise the same frame is retried after animationStep. With 11 timestamps
     * at progress 50, index 5 is shown, index becomes 6 and progress round(600 / 10) = 60; after
     * index 10 it reaches 11, progress resets to 0 and the next tick waits dwellPeriod.
     */
    private Runnable playbackRunnable = new Runnable() {
        @Override
        public final void run() {
            // While the timeline is empty or still building, or there are no animations, the else
            // branch reposts without delay and checks again.
            if (!CollectionUtils.isEmpty(timestamps) && !CollectionUtils.isEmpty(animations) && timelineTask == null) {
                int idx = getFrameIndex();
                Date date = timestamps.get(idx);
                boolean shouldUpdate = true;
                for (Animation animationType : animations) {
                    if (animationType.isFrameExist(date)) {
                        animationType.showFrame(date);
                    } else {
                        // Some frames are missing.
                        shouldUpdate = false;
                    }
                }

                if (shouldUpdate) {
                    idx++;
                    listener.onAnimationProgressChanged(AnimationController.this, date, progress);
                }

                if (idx > timestamps.size() - 1) {
                    progress = 0;
                    handler.postDelayed(playbackRunnable, dwellPeriod);
                } else {
                    progress = Math.round(idx * 100f / (timestamps.size() - 1));
                    handler.postDelayed(playbackRunnable, animationStep);
                }
            } else {
                handler.post(playbackRunnable);
            }
        }
    };

    private void cancelPlayback() {
        handler.removeCallbacks(playbackRunnable);
    }

    private void showFrame(Date date) {
        for (Animation animationType : animations) {
            animationType.showFrame(date);
        }
    }

    static final int compareDates(Date d0, Date d1) {
        return d0.compareTo(d1);
    }

    private final class TimelineBuildTask extends AsyncTask<Object, Integer, List<Date>> {

        @Override
        protected final List<Date> doInBackground(Object[] params) {
            return collectTimestamps();
        }

        @Override
        protected final void onPostExecute(List<Date> result) {
            // Runs on the main thread after collection; clearing timelineTask lets playback and
            // loadFrames proceed. A cancelled task goes to onCancelled instead.
            List<Date> timeInstances = result;
            super.onPostExecute(timeInstances);

            timelineTask = null;
            if (state == STOPPED || !CollectionUtils.notEmpty(timeInstances)) {
                //If Animation was stopped or received empty result finish the controller
                stopAnimation();

                return;
            }
            // Grid spacing in minutes is the largest timestep of any animation other than a
            // DependedAnimation, never below 1; steps of 5 and 10 give a 10-minute grid.
            float timestep = 1;

            for (Animation animationType : animations) {
                if (!(animationType instanceof DependedAnimation) &&
                        animationType.getTimestep() > timestep) {
                    timestep = animationType.getTimestep();
                }
            }

            AnimationController.this.timestamps = rebuildTimeline(timeInstances, timestep);
            if (!timestamps.isEmpty()) {
                loadFrames();
            }
        }

        /**
         * Blocks the background thread until every animation has answered once through either
         * listener method, as the latch counts one per animation. Times from all animations go
         * into one list, duplicates included; an interrupt keeps the partial list, and a cancelled
         * task returns null.
         */
        private List<Date> collectTimestamps() {
            CountDownLatch latch = new CountDownLatch(animations.size());
            List<Date> timeInstances = new ArrayList<>();

            for (Animation animationType : animations) {
                animationType.requestTimestamps(new Animation.TimestampListener() {
                    @Override
                    public void onTimestampsReady(@NonNull List<Date> timestamps) {
                        timeInstances.addAll(timestamps);
                        latch.countDown();
                    }

                    @Override
                    public void onRequestDone() {
                        latch.countDown();
                    }
                });
            }

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (isCancelled()) {
                return null;
            }

            return timeInstances;
        }
    }

    /**
     * Returns early while the timeline is building or empty; otherwise drops queued loads, cancels
     * the running task, starts each animation and runs a fresh FrameLoadTask.
     */
    private void loadFrames() {
        if (timelineTask != null || timestamps == null || timestamps.isEmpty()) {
            return;
        }

        Log.v("loadFrames");
        executor.getQueue().clear();

        if (frameLoadTask != null) {
            frameLoadTask.cancel(true);
        }

        listener.onAnimationLoadingStart(this);
        for (Animation animationType : animations) {
            animationType.startAnimation();
        }

        frameLoadTask = new FrameLoadTask();
        frameLoadTask.executeOnExecutor(executor);
    }

    /**
     * Sorts the collected times in place, then lays a grid of timestep minutes between the
     * earliest and latest; with timestep 0 the sorted list returns unchanged, duplicates and all.
     */
    private List<Date> rebuildTimeline(List<Date> timeInstances, float timestep) {
        Preconditions.checkNotNullOrEmpty(timeInstances, "timeInstances cannot be empty");

        Collections.sort(timeInstances, AnimationController::compareDates);
        if (timestep == 0) {
            return timeInstances;
        }

        Date minTimestamp = timeInstances.get(0);
        Date maxTimestamp = timeInstances.get(timeInstances.size() - 1);

        int intervalMinutes = (int) timestep;
        if (intervalMinutes != 0) {
            long step = intervalMinutes * 60 * 1000;
            long minDateMls = minTimestamp.getTime();
            long nearest;
            long rest = minDateMls % step;
            // Snaps the earliest time to the nearest multiple of step in epoch time, halves
            // rounding up: on a 10-minute step 12:04 becomes 12:00 and 12:05 becomes 12:10.
            if (rest >= step * 0.5) {
                //Round up
                nearest = minDateMls + (step - rest);
            } else {
                //Round down
                nearest = minDateMls - rest;
            }
            minTimestamp = new Date(nearest);
        }

        //Round down
        Date roundedMaxTimestamp;
        if (intervalMinutes == 0) {
            roundedMaxTimestamp = maxTimestamp;
        } else {
            long maxDateMls = maxTimestamp.getTime();
            // The latest time is always rounded down, e.g. 12:37 to 12:30, so the grid never runs
            // past it.
            long nearest = maxDateMls - (maxDateMls % (intervalMinutes * 60 * 1000));
            roundedMaxTimestamp = new Date(nearest);
        }

        timeInstances = new ArrayList<>();
        // Keep the real latest time when rounding moved it by more than a minute
        if (Duration.between(maxTimestamp, roundedMaxTimestamp) > 60 * 1000) {
            timeInstances.add(maxTimestamp);
        }

        // Walks back from the rounded latest time one timestep at a time until a date falls before
        // the rounded earliest, then reverses to ascending order; 12:04–12:37 on a 10-minute grid
        // gives 12:00, 12:10, 12:20, 12:30, with the real 12:37 last when the check above keeps
        // it.
        long last = roundedMaxTimestamp.getTime();
        int delta = 0;
        while (true) {
            Date date = new Date(last - (long) (delta * timestep * 60 * 1000));
            if (date.compareTo(minTimestamp) < 0) {
                break;
            }

            timeInstances.add(date);
            delta += 1;
        }
        Collections.reverse(timeInstances);
        Log.v("rebuildTimeline - " + timeInstances.toString());

        return timeInstances;
    }

    /**
     * Its counters and latch are handed to CountDownFrameListener, and the task ends only when
     * that latch is released.
     */
    final class FrameLoadTask extends AsyncTask<Object, Object, Void> {

        AtomicInteger completedCount = new AtomicInteger(0);
        AtomicInteger frameCount = new AtomicInteger(0);

        @Override
        protected final Void doInBackground(Object[] params) {
            return loadFrames();
        }

        @Override
        protected final void onProgressUpdate(Object[] params) {
            Integer[] values = (Integer[]) params;
            super.onProgressUpdate(values);

            listener.onAnimationLoadingProgressChanged(AnimationController.this, values[0], values[1]);
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);

            // While paused, the current frame is redrawn so frames that arrived during the pause
            // appear.
            frameLoadTask = null;
            listener.onAnimationLoadingFinish(AnimationController.this);
            if (state == PAUSED) {
                showFrame(timestamps.get(getFrameIndex()));
            }
        }

        private Void loadFrames() {
            CountDownLatch latch = new CountDownLatch(1);

            Handler handler = new Handler(Looper.getMainLooper());
            for (Animation animationType : animations) {
                // Each animation's loadFrames is posted to the main looper rather than called on
                // this worker thread; frameCount sums the counts they return.
                handler.post(() -> frameCount.addAndGet(animationType.loadFrames(timestamps, new CountDownFrameListener(this, latch))));
            }

            try {
                // Blocks the worker until the latch reaches zero; an interrupt just ends the task.
                latch.await();
            } catch (InterruptedException e) {
            }

            return null;
        }

    }

}
