/*
 * Immutable wrapper around a single page address, shared by web pages and web tiles.
 */
package com.bradanor.mobilemet.modules.config.models;

/**
 * A web page of the config's data section.
 */
public class WebConfigModel {

    public final String url;

    public WebConfigModel(String url) {
        this.url = url;
    }
}
