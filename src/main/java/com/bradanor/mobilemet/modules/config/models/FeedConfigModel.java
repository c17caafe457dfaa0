/*
 * Immutable feed settings plus one mutable provider row id.
 */
package com.bradanor.mobilemet.modules.config.models;

/**
 * An RSS feed of the config's data section. _id is the feed's row in the feed provider, set by
 * SybeMexConfig.initDatabase.
 */
public class FeedConfigModel {

    public final String url;
    public final String item_display;
    /**
     * Starts at 0 and is overwritten once the feed has a provider row, so 0 means not yet
     * assigned.
     */
    public long _id = 0;

    public FeedConfigModel(String url, String item_display) {
        this.url = url;
        this.item_display = item_display;
    }
}
