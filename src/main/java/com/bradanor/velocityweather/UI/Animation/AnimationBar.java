/*
 * Creates its AnimationController with itself as the listener and forwards the user's actions to
 * it. Controller callbacks update the cached state, date and progress, and also the view when one
 * is attached. A newly attached view is brought up to date from that cache, so detaching and
 * reattaching loses nothing.
 */
package com.bradanor.velocityweather.UI.Animation;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Map.Animation.AnimationController;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerDataSource;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerListener;

import java.util.Date;

/**
 * Presenter of the animation bar: drives an AnimationController over the data source's animations
 * (a WeatherMapView supplies its layers' animations) and shows its state, time and progress on the
 * attached view.
 */
public class AnimationBar implements AnimationBarContracts.IAnimationBarPresenter, AnimationControllerListener {

    public enum AnimationBarState {
        PLAYING,
        PAUSED,
        STOPPED
    }

    private final AnimationController controller;
    private AnimationBarContracts.IAnimationBarView view;
    /**
     * Starts as STOPPED. PLAYING and STOPPED come only from controller callbacks, while PAUSED
     * comes from the user pausing or seeking.
     */
    private AnimationBarState state = AnimationBarState.STOPPED;
    /**
     * Stays null until the first progress callback, and a view attached before then is given null.
     */
    private Date date;
    private int progress;

    public AnimationBar(@NonNull AnimationControllerDataSource dataSource) {
        controller = new AnimationController(dataSource, this);
    }

    public AnimationController getAnimationController() {
        return controller;
    }

    public AnimationBarState getState() {
        return state;
    }

    @Override
    public void onPlayButtonClick() {
        // Leaves the state alone; the bar turns PLAYING only when the controller calls
        // onAnimationStart.
        controller.startAnimation();
    }

    @Override
    public void onPauseButtonClick() {
        controller.pauseAnimation();
        setState(AnimationBarState.PAUSED);
    }

    @Override
    public void onProgressChanged(int progress) {
        controller.setAnimationProgress(progress);
        // Seeking leaves the bar paused at the chosen position.
        setState(AnimationBarState.PAUSED);
    }

    @Override
    public void onStartProgressChanged() {
        // Pauses as a drag begins, but the state changes only once onProgressChanged delivers the
        // position.
        controller.pauseAnimation();
    }

    @Override
    public void onNowButtonClick() {
        // The bar shows STOPPED only after the controller calls onAnimationStop.
        controller.stopAnimation();
    }

    @Override
    public void onViewAttached(AnimationBarContracts.IAnimationBarView view) {
        this.view = view;
        view.showState(state);
        view.showDate(date);
        view.showProgress(progress);
    }

    @Override
    public void onViewDetached() {
        // After this, callbacks update only the cached values.
        this.view = null;
    }

    private void setState(AnimationBarState state) {
        this.state = state;
        if (view != null) view.showState(state);
    }

    @Override
    public void onAnimationPrepare(AnimationController controller) {
    }

    @Override
    public void onAnimationStart(AnimationController controller) {
        setState(AnimationBarState.PLAYING);
    }

    @Override
    public void onAnimationStop(AnimationController controller) {
        setState(AnimationBarState.STOPPED);
    }

    @Override
    public void onAnimationProgressChanged(AnimationController controller, Date date, int progress) {
        this.date = date;
        this.progress = progress;
        if (view != null) {
            view.showDate(date);
            view.showProgress(progress);
        }
    }

    @Override
    public void onAnimationLoadingStart(AnimationController controller) {
    }

    @Override
    public void onAnimationLoadingProgressChanged(AnimationController controller, int loaded, int total) {
    }

    @Override
    public void onAnimationLoadingFinish(AnimationController controller) {
    }
}
