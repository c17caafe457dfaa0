/*
 * Ties the base bar view to the AnimationBar given at construction. getPresenter always hands back
 * that same presenter, because nothing in this class replaces it.
 */
package com.bradanor.velocityweather.UI.Animation;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The animation bar shown over a weather map, with its presenter.
 */
public class AnimationBarView extends BaseAnimationBarView {

    private AnimationBar animationBar;

    public AnimationBarView(@NonNull Context context, @NonNull AnimationBar animationBar) {
        super(context);
        this.animationBar = animationBar;
    }

    @NonNull
    @Override
    protected AnimationBarContracts.IAnimationBarPresenter getPresenter() {
        return animationBar;
    }
}
