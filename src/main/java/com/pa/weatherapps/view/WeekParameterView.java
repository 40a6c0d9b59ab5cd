/*
 * A small weekly-forecast cell with a value, a label and an icon, all as text. XML attributes can
 * set the three texts at construction. setValues later replaces the texts, colors all three with
 * one color resource and switches the icon and label to the weather icon font.
 */
package com.pa.weatherapps.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.res.ResourceIds;
import app.res.LayoutRes;
import app.res.StyleableAttributes;

public class WeekParameterView  extends LinearLayout{
    private final Context context;
    private TextView labelText;
    private TextView valueText;
    private TextView iconText;

    public WeekParameterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs){
        inflate(context, LayoutRes.week_parameter_view,this);
        valueText = findViewById(ResourceIds.parameter_value);
        // labelText is bound to the parameter_icon view and iconText to parameter_unit, so setters
        // write to those views.
        labelText = findViewById(ResourceIds.parameter_icon);
        iconText = findViewById(ResourceIds.parameter_unit);
        applyAttributes(context, attrs);
    }

    public void applyAttributes(
        Context context,
        AttributeSet attrs
    ) {
        String value = null;
        String icon = null;
        String label = null;
        if (attrs != null) {
            TypedArray t = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.WeekParameterView,0,0);
            if (t != null) {
                try {

                    icon = t.getString(StyleableAttributes.WeekParameterView_icon);
                    value = t.getString(StyleableAttributes.WeekParameterView_value);
                    label = t.getString(StyleableAttributes.WeekParameterView_label);

                }
                finally {
                    t.recycle();
                }
            }
        }

        // Absent attributes leave the layout's text; the XML path sets no font or color.
        if (value != null) {
            this.valueText.setText(value);
        }
        if (label != null) {
            this.labelText.setText(label);
        }

        if (icon != null) {
            this.iconText.setText(icon);
        }
    }

    /**
     * color is a color resource id. The font is loaded from assets on every call; the value text
     * keeps its default typeface while the icon and label render as weather glyphs.
     */
    public void setValues(String value, String icon, String label, int color){
        valueText.setText(value);
        iconText.setText(icon);
        labelText.setText(label);
        valueText.setTextColor(ContextCompat.getColor(context,color));
        iconText.setTextColor(ContextCompat.getColor(context,color));
        labelText.setTextColor(ContextCompat.getColor(context,color));
        Typeface weatherIconFont = Typeface.createFromAsset(context.getAssets(), "fonts/weathericons-regular-webfont.ttf");
        iconText.setTypeface(weatherIconFont);
        labelText.setTypeface(weatherIconFont);
    }
}
