/*
 * Tile always typed STD_MAP that holds only a label and a size.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

/**
 * STD_MAP tile: a small weather map.
 */
public class MapTileModel extends TileModel {

    public MapTileModel(String label, TileSize size) {
        super(Type.STD_MAP, size, label);
    }
}
