/*
 * Callback that signals all landing page downloads have finished.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

/**
 * Delegate of LandingPageDownloadController.
 */
public interface LandingDownloadControllerListener {

    void downloadsComplete();
}
