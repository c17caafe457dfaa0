/*
 * Lifecycle hooks that an owning activity forwards to its controller on resume, pause and stop.
 */
package com.bradanor.mobilemet.Controllers;

/**
 * A controller that follows the lifecycle of the activity that owns it.
 */
public interface ActivityController {

    void onResume();

    void onPause();

    void onStop();
}
