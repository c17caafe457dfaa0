/*
 * Callbacks from BSCoreLocationModel when its coordinate, names or time zone change.
 */
package com.sybemex.forecastsdk.models;

public interface BSCoreLocationModelListener {
    void locationChanged();

    void locationNameChanged();

    void didUpdateTimezone();
}
