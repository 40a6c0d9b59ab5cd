/*
 * Base fragment that exposes its NestedScrollView and accepts a scroll listener, so hosts can
 * track scrolling.
 */
package com.pa.weatherapps.main;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

public abstract class ScrollableFragment extends Fragment {

    public abstract void setOnScrollChangeListener2(NestedScrollView.OnScrollChangeListener scrollChangeListener);
    public abstract NestedScrollView getScrollView();
}
