// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.aerisweather.aeris.tiles.AerisAmpLayer;
import com.aerisweather.aeris.tiles.AerisPointData;
import com.aerisweather.aeris.tiles.AerisPolygonData;

import java.util.List;

/**
 * Edits the saved map options. The subclass sets R.layout.activity_map_options; each radio
 * button's tag is the value it stands for (layer id, point or polygon data name, map type).
 */
public class MapOptionsActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    protected AerisMapOptions mapOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapOptions = new AerisMapOptions();
        if (!mapOptions.getMapPreferences(this)) mapOptions.setDefaultAmpLayers();
        List<AerisAmpLayer> layers = mapOptions.getAerisAMP().getActiveMapLayers();
        bind(R.id.aerisOptionsLayers, layers.isEmpty() ? "" : layers.get(0).getLayerId());
        bind(R.id.aerisOptionsPoints, mapOptions.getPointData().name());
        bind(R.id.aerisOptionsPolygons, mapOptions.getPolygonData().name());
        bind(R.id.aerisOptionsMapType, String.valueOf(mapOptions.getMapType()));
        SeekBar opacity = findViewById(R.id.aerisOptionsOpacity);
        opacity.setProgress(layers.isEmpty() ? 100 : layers.get(0).getLayerOpacity());
        opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (AerisAmpLayer layer : mapOptions.getAerisAMP().getActiveMapLayers()) layer.setLayerOpacity(progress);
                mapOptions.saveMapPreferences(MapOptionsActivity.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void bind(int groupId, String value) {
        RadioGroup group = findViewById(groupId);
        View button = group.findViewWithTag(value);
        if (button instanceof RadioButton) group.check(button.getId());
        group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View button = group.findViewById(checkedId);
        if (button == null) return;
        String value = (String) button.getTag();
        int id = group.getId();
        if (id == R.id.aerisOptionsLayers) {
            List<AerisAmpLayer> layers = mapOptions.getAerisAMP().getActiveMapLayers();
            int opacity = layers.isEmpty() ? 100 : layers.get(0).getLayerOpacity();
            layers.clear();
            mapOptions.getAerisAMP().setLayerFromId(value);
            layers.get(0).setLayerOpacity(opacity);
        } else if (id == R.id.aerisOptionsPoints) {
            mapOptions.setPointData(AerisPointData.valueOf(value));
        } else if (id == R.id.aerisOptionsPolygons) {
            mapOptions.setPolygonData(AerisPolygonData.valueOf(value));
        } else if (id == R.id.aerisOptionsMapType) {
            mapOptions.setMapType(Integer.parseInt(value));
        }
        mapOptions.saveMapPreferences(this);
    }
}
