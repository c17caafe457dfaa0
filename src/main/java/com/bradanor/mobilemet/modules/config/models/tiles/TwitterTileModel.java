/*
 * Image tile of type STD_TWITTER carrying a Twitter configuration plus a title and text; the image
 * URL and optional image label go to the image tile parent.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;

public class TwitterTileModel extends ImageTileModel {

    public final TwitterConfigModel twitter;
    public final String title;
    public final String text;

    public TwitterTileModel(TwitterConfigModel twitter, String title, String text,
                            HomeTile.TileSize tileSize, String imageURL) {
        // Delegates to the full constructor with a null image label.
        this(twitter, title, text, tileSize, imageURL, null);
    }

    public TwitterTileModel(TwitterConfigModel twitter, String title, String text,
                            HomeTile.TileSize tileSize, String imageURL, String imageLabel) {
        super(HomeTile.Type.STD_TWITTER, tileSize, imageURL, imageLabel);
        this.twitter = twitter;
        this.title = title;
        this.text = text;
    }

}
