/*
 * Single-method callback that signals completion and passes no data to the implementer.
 */
package com.bradanor.mobilemet.listeners;

/**
 * Told when the UI configuration download (and reload) has finished.
 */
public interface UIDownloadListener {

    void uiDownloaded();
}
