/*
 * A GridLayoutManager that hands all four constructor arguments straight to its parent and adds no
 * behavior of its own, so span count and orientation decide the layout.
 */
package com.pa.weatherapps.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Layout manager of the week and almanac lists: a grid of spanCount columns (one column lays the
 * rows out as a plain list).
 */
public class CustomLinerLayout extends GridLayoutManager {

    public CustomLinerLayout(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
