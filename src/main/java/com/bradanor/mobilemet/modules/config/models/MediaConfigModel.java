/*
 * Immutable holder for a stream address and the two strings its playback notification displays.
 */
package com.bradanor.mobilemet.modules.config.models;

/**
 * A media stream of the config's data section, with the title and subtitle its player
 * notification shows.
 */
public class MediaConfigModel {

    public final String url;
    public final String notify_title;
    public final String notify_subtitle;

    /**
     * All fields are final and set only here, and none is checked for null.
     */
    public MediaConfigModel(String url, String notify_title, String notify_subtitle) {
        this.url = url;
        this.notify_title = notify_title;
        this.notify_subtitle = notify_subtitle;
    }
}
