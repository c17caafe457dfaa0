/*
 * Draws one map style product as tiles at full opacity. onCreate reads the product code from the
 * options, builds a TileManager backed by the inner data source and loads tiles for the current
 * camera. Each camera change asks the manager to refresh its tiles, and onDestroy closes it. The
 * data source reads the layer's productCode and fetches each tile synchronously.
 */
package com.bradanor.velocityweather.Map.Layers.StyleLayer;

import android.graphics.Paint;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Requests.MapProductRequest;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManager;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManagerDataSource;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;

public final class MapStyleLayer extends Layer {

    private TileManager tileManager;
    private Paint paint = new Paint();

    private String productCode = null;

    @Override
    protected final void onCreate(LayerOptions o) {
        // The cast throws ClassCastException if the layer was created with any other options type.
        MapStyleLayerOptions options = (MapStyleLayerOptions) o;

        this.productCode = options.productCode;

        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);

        tileManager = new TileManager(getContext(), this, new StyleTileDataSource());
        tileManager.setProduct(productCode, 1.0f, getZIndex());
        tileManager.updateTiles(getCameraPosition(), getProjection());
    }

    @Override
    protected final void onDestroy() {
        tileManager.close();
    }

    @Override
    protected final void onCameraChange(CameraPosition position, Projection projection) {
        tileManager.updateTiles(getCameraPosition(), getProjection());
    }

    private final class StyleTileDataSource implements TileManagerDataSource {
        @Nullable
        @Override
        public final byte[] fetchTileData(int x, int y, int level) {
            // Tile rows are flipped for the map product request
            MapProductRequest request = new MapProductRequest(productCode, level, x, (1 << level) - y - 1);
            return request.executeSync();
        }
    }

}
