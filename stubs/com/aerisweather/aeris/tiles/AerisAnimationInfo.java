// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.tiles;

import android.graphics.Bitmap;

/** One frame of a single-tile animation. */
public class AerisAnimationInfo {
    private final Bitmap bitmap;
    private final AerisTile tile;
    private final TileInfo tileInfo;

    public AerisAnimationInfo(Bitmap bitmap, AerisTile tile, long timestamp) {
        this.bitmap = bitmap;
        this.tile = tile;
        this.tileInfo = new TileInfo(timestamp);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public AerisTile getTile() {
        return tile;
    }

    public TileInfo getTileInfo() {
        return tileInfo;
    }

    public static class TileInfo {
        /** Seconds since the epoch. */
        public final long timestamp;

        TileInfo(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
