// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aerisweather.aeris.maps.interfaces.AerisTileDisplayDelegate;

import java.util.Date;

/** Play toggle (playToggle) and the time of the frame shown (frameText). */
public class AnimationControlView extends FrameLayout implements AerisTileDisplayDelegate {
    private final TextView frameText;
    private AerisMapView mapView;

    public AnimationControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.aeris_animation_control, this, true);
        frameText = findViewById(R.id.frameText);
        ToggleButton playToggle = findViewById(R.id.playToggle);
        playToggle.setOnCheckedChangeListener((button, checked) -> {
            if (mapView == null) return;
            if (checked) mapView.onPlayPressed();
            else mapView.onCameraMove();
        });
    }

    void setMapView(AerisMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void setTitleAndTime(String title, Date time) {
        String text = DateFormat.getTimeFormat(getContext()).format(time);
        frameText.setText(title == null || title.isEmpty() ? text : title + " " + text);
    }
}
