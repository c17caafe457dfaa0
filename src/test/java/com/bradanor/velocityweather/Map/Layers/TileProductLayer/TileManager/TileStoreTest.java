/*
 * Checks TileStore's tile cache keyed by four numbers: a second write to a used key keeps the
 * first bytes, an unwritten key reads as null, and purgeTiles given the first number removes the
 * tiles stored under it.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileStoreTest {
    @Test
    public void storesReadsKeepsFirstAndPurgesTiles() {
        TileStore store = new TileStore(RuntimeEnvironment.getApplication());
        byte[] image = {1, 2, 3};
        store.writeTile(7, 3, 2, 1, image);
        store.writeTile(7, 3, 2, 1, new byte[] {9});
        assertArrayEquals(image, store.readTile(7, 3, 2, 1));
        // Differs from the written key only in the last number, so all four numbers take part in
        // the lookup.
        assertNull(store.readTile(7, 3, 2, 0));
        store.purgeTiles(7);
        assertNull(store.readTile(7, 3, 2, 1));
        store.releaseReservation();
    }
}
