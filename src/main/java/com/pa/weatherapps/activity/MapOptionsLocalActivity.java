/*
 * Shows the Aeris map options screen, setting the library's activity_map_options layout before the
 * parent class's onCreate runs.
 */
package com.pa.weatherapps.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.aerisweather.aeris.maps.MapOptionsActivity;
import com.aerisweather.aeris.maps.R;

public class MapOptionsLocalActivity extends MapOptionsActivity implements RadioGroup.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_map_options);
		super.onCreate(savedInstanceState);
	}

}
