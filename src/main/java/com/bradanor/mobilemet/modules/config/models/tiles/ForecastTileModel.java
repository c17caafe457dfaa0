/*
 * Tile always typed STD_FORECAST that holds only a label and a size, with no data of its own.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

/**
 * STD_FORECAST tile: current conditions of the active location.
 */
public class ForecastTileModel extends TileModel {

    public ForecastTileModel(String label, TileSize size) {
        super(Type.STD_FORECAST, size, label);
    }
}
