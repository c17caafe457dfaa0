/*
 * Holds a timeline's settings and renders them into a minimal HTML page that embeds the timeline
 * widget markup.
 */
package com.bradanor.mobilemet.modules.config.models;

import java.util.Locale;

/**
 * A Twitter timeline of the config's data section.
 */
public class TwitterConfigModel {

    public final String id;
    public final String title;
    public final String url;
    public final String widget_id;
    public final int backcolor;

    public TwitterConfigModel(String id, String title, String url, String widget_id, int backcolor) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.widget_id = widget_id;
        this.backcolor = backcolor;
    }

    /**
     * The page that shows the timeline widget at the given size (dp).
     */
    public String formatContent(int width, int height) {
        // Locale.US keeps width and height as plain ASCII digits whatever the device locale. The
        // title becomes the anchor's text, and backcolor plays no part in the page.
        return String.format(Locale.US, "<html><body style=\"margin:0\"><a class=\"twitter-timeline\" data-widget-id=\"%s\""
                + " href=\"%s\" width=\"%d\" height=\"%d\">%s</a>"
                + "<script async src=\"https://platform.twitter.com/widgets.js\"></script></body></html>",
                widget_id, url, width, height, title);
    }
}
