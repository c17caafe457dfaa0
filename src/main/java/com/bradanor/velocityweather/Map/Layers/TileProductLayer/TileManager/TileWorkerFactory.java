package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

final class TileWorkerFactory implements ObjectFactory {

    TileWorkerFactory() {
    }

    /**
     * Creates a new tile decoding worker.
     * @return A new tile decoder.
     */
    @Override
    public final Object create() {
        // Each call returns a new worker with no source, so setSource must be called before it
        // runs.
        return new TileDecodeWorker();
    }

}
