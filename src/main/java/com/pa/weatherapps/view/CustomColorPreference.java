/*
 * A preference row that shows a color swatch tinted with a chosen color. The color is kept in
 * iconColor. onBindViewHolder stores the row's holder and paints the swatch. setIconColor repaints
 * at once when a holder is already known; otherwise the next bind applies the color.
 */
package com.pa.weatherapps.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.res.DrawableRes;
import app.res.ResourceIds;

public class CustomColorPreference extends Preference {

	private final Context context;
	/**
	 * Null until the first bind; setIconColor uses it to repaint without waiting for a rebind.
	 */
	private PreferenceViewHolder holder;
	/**
	 * Color 0 is fully transparent, so with SRC_ATOP the swatch appears untinted until a color is
	 * set.
	 */
	private int iconColor = 0;

	public CustomColorPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	public CustomColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CustomColorPreference(Context context) {
		super(context);
		this.context = context;
	}

	public void setIconColor(final int color) {
		iconColor = color;

		if (holder == null) return;

		final ImageView image = (ImageView) holder.findViewById(ResourceIds.color_icon);


		if (image != null) {
			Drawable colorDrawable = ContextCompat.getDrawable(context, DrawableRes.color_swatch);
			// mutate() gives this drawable its own state, so the filter does not tint other users
			// of the same resource.
			colorDrawable.mutate();
			colorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			image.setImageDrawable(colorDrawable);
		}
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		this.holder = holder;
		final ImageView image = (ImageView) holder.findViewById(ResourceIds.color_icon);
		if (image != null) {
			Drawable colorDrawable = ContextCompat.getDrawable(context, DrawableRes.color_swatch);
			if (colorDrawable != null) {
				colorDrawable.mutate();
				colorDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				image.setImageDrawable(colorDrawable);
			}

		}
	}
}
