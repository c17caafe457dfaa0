/*
 * Labelled image tile that also holds the web page to open. The caller chooses which web tile type
 * it is.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

import com.bradanor.mobilemet.modules.config.models.WebConfigModel;

/**
 * STD_WEB or STD_EXTWEB tile opening a web page.
 */
public class WebViewTileModel extends ImageTileModel {

    public final WebConfigModel www;

    public WebViewTileModel(Type type, String label, String image, String landscape_image, WebConfigModel www, TileSize size) {
        super(type, size, label, image, landscape_image);
        this.www = www;
    }
}
