/*
 * Callback that signals every splash screen has been shown.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

/**
 * Delegate of SplashScreenController.
 */
public interface SplashScreenControllerListener {

    void splashScreensDisplayed();
}
