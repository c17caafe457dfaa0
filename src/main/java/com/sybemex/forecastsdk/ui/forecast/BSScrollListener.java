/*
 * Called with each new shared vertical offset whenever BSScrollManager's offset is set.
 */
package com.sybemex.forecastsdk.ui.forecast;

/**
 * Follows the vertical offset shared by the forecast pages.
 */
interface BSScrollListener {
    void scrollValueChanged(float y);
}
