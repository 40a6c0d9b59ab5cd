/*
 * A card for one sun phase that shows the phase's title and time, framed by two sun icons that
 * mark whether the phase is active. Construction inflates the layout and applies XML attributes
 * for the title, time, a tint and the active flag. isActive reads the state back from the icons'
 * visibility, so setActive is the only place that state changes.
 */
package com.pa.weatherapps.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.res.ColorRes;
import app.res.ResourceIds;
import app.res.LayoutRes;
import app.res.StyleableAttributes;

public class SunsetTimesView extends LinearLayout {
    private ImageView sunIconTop;
    private ImageView sunIconBottom;
    private TextView phaseTitleText;
    private TextView phaseTimeText;
    private CardView cardView;

    public SunsetTimesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        inflate(context, LayoutRes.sunset_times_view, this);
        phaseTitleText = findViewById(ResourceIds.phase_title);
        phaseTimeText = findViewById(ResourceIds.phase_time);
        sunIconTop = findViewById(ResourceIds.sun_icon_top);
        sunIconBottom = findViewById(ResourceIds.sun_icon_bottom);
        cardView = findViewById(ResourceIds.card_view);

        applyAttributes(context, attrs);
    }

    public void applyAttributes(
        Context context,
        AttributeSet attrs
    ) {
        String title = null;
        String time = null;
        if (attrs != null) {
            TypedArray t = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.SunsetTimesView,0,0);
            if (t != null) {
                try {
                    title = t.getString(StyleableAttributes.SunsetTimesView_title);
                    time = t.getString(StyleableAttributes.SunsetTimesView_time);
                    // The tint colors both sun icons and the card background and defaults to the
                    // default_tint color resource; the array is recycled in finally.
                    int colorTint = t.getColor(StyleableAttributes.SunsetTimesView_tint, ContextCompat.getColor(context, ColorRes.default_tint));
                    sunIconTop.setColorFilter(colorTint, PorterDuff.Mode.SRC_ATOP);
                    sunIconBottom.setColorFilter(colorTint, PorterDuff.Mode.SRC_ATOP);
                    // The active attribute defaults to false, so the icons start invisible unless
                    // the XML sets it.
                    setActive(t.getBoolean(StyleableAttributes.SunsetTimesView_active, false));
                    cardView.setCardBackgroundColor(colorTint);
                } finally {
                    t.recycle();
                }
            }
        }
        if (title != null) {
            this.phaseTitleText.setText(title);
        }
        if (time != null) {
            this.phaseTimeText.setText(time);
        }
    }

    public boolean isActive() {
        // Active state is not stored separately; it comes from the top icon, which setActive keeps
        // in step with the bottom one.
        return this.sunIconTop.getVisibility() == View.VISIBLE;
    }

    public String getPhaseTime() {
        return this.phaseTimeText.getText().toString();
    }

    public String getPhaseTitle() {
        return this.phaseTitleText.getText().toString();
    }

    public void setActive(boolean active) {
        if (active) {
            sunIconTop.setVisibility(View.VISIBLE);
            sunIconBottom.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icons' space, so the card keeps its size when
            // toggled.
            sunIconTop.setVisibility(View.INVISIBLE);
            sunIconBottom.setVisibility(View.INVISIBLE);
        }
    }

    public void setPhaseTime(@NonNull String time) {
        phaseTimeText.setText(time);
    }
}
