/*
 * Splits the animation bar into two roles. The view only displays a date, a progress value and a
 * state. The presenter receives button taps, seek events and the view's attach and detach.
 */
package com.bradanor.velocityweather.UI.Animation;

import java.util.Date;

/**
 * Contract between the animation bar's view and its presenter, {@link AnimationBar}.
 */
public interface AnimationBarContracts {

    interface IAnimationBarView {
        void showDate(Date showDate);

        void showProgress(int progress);

        void showState(AnimationBar.AnimationBarState barState);
    }

    interface IAnimationBarPresenter {
        void onPlayButtonClick();

        void onPauseButtonClick();

        void onProgressChanged(int progress);

        void onStartProgressChanged();

        void onNowButtonClick();

        void onViewAttached(IAnimationBarView view);

        void onViewDetached();
    }
}
