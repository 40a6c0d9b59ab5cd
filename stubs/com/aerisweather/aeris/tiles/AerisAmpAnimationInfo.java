// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.tiles;

import android.graphics.Bitmap;

/** One frame of an animation: the image of the visible map area at a time (seconds). */
public class AerisAmpAnimationInfo {
    private final Bitmap bitmap;
    private final long timeStamp;

    public AerisAmpAnimationInfo(Bitmap bitmap, long timeStamp) {
        this.bitmap = bitmap;
        this.timeStamp = timeStamp;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
