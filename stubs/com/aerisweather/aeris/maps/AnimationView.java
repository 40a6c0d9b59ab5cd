// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The place over the map that holds the animation controls. */
public class AnimationView extends FrameLayout {
    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
