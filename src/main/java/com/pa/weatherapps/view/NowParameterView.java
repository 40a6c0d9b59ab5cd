/*
 * A card showing one current-weather reading: an icon, a title, a value and a unit glyph. The
 * constructor inflates the layout into this view, looks up its children, and then applies XML
 * attributes for the title, value and card color. Afterwards callers either fill the card from a
 * NowItem through setAllValues or update single fields.
 */
package com.pa.weatherapps.view;

import app.weather.NowItem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pa.weatherapps.helpers.ColorPrefs;

import java.util.Locale;

import app.res.ResourceIds;
import app.res.LayoutRes;
import app.res.StyleableAttributes;

public class NowParameterView extends LinearLayout {
    private final Context context;
    private TextView titleText;
    private TextView valueText;
    private TextView unitText;
    private ImageView iconView;
    private CardView cardView;

    /**
     * Only the XML-inflation constructor exists; attrs may be null, in which case no attributes
     * are read.
     */
    public NowParameterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        inflate(context, LayoutRes.now_parameter_view, this);
        titleText = findViewById(ResourceIds.parameter_title);
        valueText = findViewById(ResourceIds.parameter_value);
        iconView = findViewById(ResourceIds.parameter_icon);
        unitText = findViewById(ResourceIds.parameter_unit);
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
            // The attribute array must be recycled, hence the finally block; the card color
            // defaults to ColorPrefs.getPrimaryColor when the attribute is missing.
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
        // A missing title or value attribute leaves the layout's own text in place.
        if (titleText != null) {
            this.titleText.setText(titleText);
        }
        if (valueText != null) {
            this.valueText.setText(valueText);
        }
    }

    public void setAllValues(NowItem nowItem) {
        // The NowItem's icon, tint and text color are resource ids resolved through ContextCompat;
        // one text color is applied to the title, value and unit.
        iconView.setImageDrawable(ContextCompat.getDrawable(context, nowItem.getIcon()));
        iconView.setColorFilter(ContextCompat.getColor(context, nowItem.getIconTint()));
        titleText.setTextColor(ContextCompat.getColor(context,nowItem.getTextColor()));
        valueText.setTextColor(ContextCompat.getColor(context,nowItem.getTextColor()));
        unitText.setTextColor(ContextCompat.getColor(context,nowItem.getTextColor()));
        this.titleText.setText(nowItem.getTitle());
        this.valueText.setText(nowItem.getValue());
        // An empty unit leaves the unit text and its font as they were.
        if(!nowItem.getUnit().isEmpty()){
            setWeatherUnit(nowItem.getUnit());
        }
    }

    public void setParameterValue(@NonNull String value) {
        valueText.setText(value);
    }

    public void setParameterValueWind(@NonNull String value) {
        // Locale.ROOT makes the lowercasing the same on every device, independent of its locale,
        // e.g. "SW" becomes "sw".
        valueText.setText(value.toLowerCase(Locale.ROOT));
    }

    public void setWeatherUnit(String unitIcon) {
        // The unit is drawn as a glyph from the bundled weather icon font, which is loaded from
        // assets on every call.
        Typeface weatherIconFont = Typeface.createFromAsset(context.getAssets(), "fonts/weathericons-regular-webfont.ttf");
        unitText.setTypeface(weatherIconFont);
        this.unitText.setText(unitIcon);
    }
}
