/*
 * Startup outcome callbacks: one for success and one for finding no network connection.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

/**
 * Delegate of StartupController.
 */
public interface StartupControllerListener {

    void startupCompleted();

    void noInternetFoundOnStartup();
}
