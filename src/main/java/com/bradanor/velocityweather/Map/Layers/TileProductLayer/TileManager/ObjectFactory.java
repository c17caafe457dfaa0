/*
 * Supplies a new instance when a Cache has none to reuse.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

interface ObjectFactory<U> {

	public abstract U create();

}
