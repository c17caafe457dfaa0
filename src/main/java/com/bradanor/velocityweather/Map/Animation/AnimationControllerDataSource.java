/*
 * Gives an AnimationController the list of animations it loads and plays together.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Supplies the animations an AnimationController plays together.
 */
public interface AnimationControllerDataSource {
    @NonNull
    List<Animation> getAnimations(@NonNull AnimationController controller);
}
