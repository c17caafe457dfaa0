/*
 * Splits an interstitial ad unit's frequency string into its kind and its number once, at
 * construction.
 */
package com.bradanor.mobilemet.modules.config.models;

/**
 * An interstitial ad unit of the config's data section. frequency is "time:&lt;seconds&gt;" or
 * "views:&lt;page openings&gt;".
 */
public class InterstitialConfigModel {

    public final String id;
    public final String network;
    public final String key;
    public final String frequency;
    public final int frequencyValue;

    public InterstitialConfigModel(String id, String network, String key, String frequency) {
        this.id = id;
        this.network = network;
        this.key = key;
        this.frequency = frequency;
        // Everything after the first colon is trimmed and parsed, so "views: 5" gives 5. With no
        // colon the value is 0, and a non-numeric tail throws NumberFormatException.
        int sep = frequency.indexOf(':');
        this.frequencyValue = sep < 0 ? 0 : Integer.parseInt(frequency.substring(sep + 1).trim());
    }

    public boolean isTimeBased() {
        return frequency.startsWith("time");
    }

    public boolean isViewsBased() {
        return frequency.startsWith("views");
    }
}
