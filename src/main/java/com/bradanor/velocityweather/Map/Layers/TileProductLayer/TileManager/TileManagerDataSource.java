/*
 * Supplies raw tile bytes by column, row and zoom, or null when unavailable.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.support.annotation.Nullable;

public interface TileManagerDataSource {

	@Nullable byte[] fetchTileData(int tx, int ty, int tz);
}
