/*
 * Single-method callback that signals completion and passes no data with it.
 */
package com.bradanor.mobilemet.listeners;

/**
 * Told when the product configuration download has finished.
 */
public interface ProductDownloadListener {

    void productsDownloaded();
}
