/*
 * A card variant with two icon slots, an image and a font glyph, plus a title and a value.
 * Construction inflates the layout, finds the children and applies the same title, value and card
 * color attributes that NowParameterView uses. Each setup method then picks one presentation by
 * hiding slots: title only, image icon, or weather-font glyph. None of them makes a hidden slot
 * visible again.
 */
package com.pa.weatherapps.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pa.weatherapps.helpers.ColorPrefs;

import app.res.ResourceIds;
import app.res.LayoutRes;
import app.res.StyleableAttributes;

public class NowParameterView2 extends LinearLayout {
    private final Context context;
    private TextView titleText;
    private TextView valueText;
    private TextView iconText;
    private ImageView iconView;
    private CardView cardView;

    public NowParameterView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs){
        inflate(context, LayoutRes.now_parameter_view2,this);
        titleText = findViewById(ResourceIds.parameter_title);
        valueText = findViewById(ResourceIds.parameter_value);
        iconText = findViewById(ResourceIds.parameter_icon);
        iconView = findViewById(ResourceIds.parameter_image);
        cardView = findViewById(ResourceIds.card_view);

        applyAttributes(context, attrs);
    }

    public void applyAttributes(
        Context context,
        AttributeSet attrs
    ) {
        String titleText = null;
        String valueText = null;
        if (attrs != null) {
            // This reads NowParameterView's styleable, so both views accept the same XML
            // attributes; the array is recycled in finally.
            TypedArray t = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.NowParameterView,0,0);
            if (t != null) {
                try {
                    titleText = t.getString(StyleableAttributes.NowParameterView_title);
                    valueText = t.getString(StyleableAttributes.NowParameterView_value);
                    int colorTint = t.getColor(StyleableAttributes.NowParameterView_cardColor, ColorPrefs.getPrimaryColor(context));
                    cardView.setCardBackgroundColor(colorTint);
                }
                finally {
                    t.recycle();
                }
            }
        }
        // Absent attributes leave the layout's text unchanged.
        if (titleText != null) {
            this.titleText.setText(titleText);
        }
        if (valueText != null) {
            this.valueText.setText(valueText);
        }
    }

    /**
     * A titled card without an icon: the card takes colorRes, title and value take textColor.
     */
    public void setupWithTitle(String title, int colorRes, int textColor) {
        titleText.setText(title);
        // colorRes and textColor are color resource ids, resolved with ContextCompat.
        cardView.setCardBackgroundColor(ContextCompat.getColor(context, colorRes));
        iconView.setVisibility(View.GONE);
        iconText.setVisibility(View.GONE);
        titleText.setTextColor(ContextCompat.getColor(context, textColor));
        valueText.setTextColor(ContextCompat.getColor(context, textColor));
    }

    public void setupWithIcon(int drawable, int textColor) {
        // Delegates directly; textColor is applied to the title and value text.
        setIconAndColors(drawable, textColor);
    }

    public void setIconAndColors(int drawable, int iconColor) {
        // The image keeps its own colors: iconColor goes to the title and value text, and only the
        // glyph slot is hidden.
        iconView.setImageDrawable(ContextCompat.getDrawable(context, drawable));
        iconText.setVisibility(View.GONE);
        titleText.setTextColor(ContextCompat.getColor(context,iconColor));
        valueText.setTextColor(ContextCompat.getColor(context,iconColor));
    }

    public void setWeatherIconText(String iconMap, int iconColor, int textColor){
        // The glyph string is drawn in the weather icon font, loaded from assets. The image slot
        // is hidden, the glyph takes iconColor, and the title and value take textColor.
        Typeface weatherIconFont = Typeface.createFromAsset(context.getAssets(), "fonts/weathericons-regular-webfont.ttf");
        iconText.setTypeface(weatherIconFont);
        iconText.setText(iconMap);
        iconView.setVisibility(View.GONE);
        iconText.setTextColor(ContextCompat.getColor(context,iconColor));
        titleText.setTextColor(ContextCompat.getColor(context,textColor));
        valueText.setTextColor(ContextCompat.getColor(context,textColor));
    }

    public void setParameterValue(@NonNull String value) {
        valueText.setText(value);
    }
}
