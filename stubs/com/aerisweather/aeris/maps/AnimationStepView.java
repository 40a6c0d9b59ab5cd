// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.aerisweather.aeris.maps.interfaces.AerisTileStepDelegate;

/** The animation's step bar (a SeekBar with id progressSeekBar); a step chosen by hand is shown. */
public class AnimationStepView extends FrameLayout implements AerisTileStepDelegate, SeekBar.OnSeekBarChangeListener {
    private final SeekBar seekBar;
    private AerisMapView mapView;

    public AnimationStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.aeris_animation_step, this, true);
        seekBar = findViewById(R.id.progressSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    void setMapView(AerisMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void displayAnimationStep(int step, int lastStep) {
        seekBar.setMax(lastStep);
        seekBar.setProgress(step);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && mapView != null) mapView.showAnimationStep(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
