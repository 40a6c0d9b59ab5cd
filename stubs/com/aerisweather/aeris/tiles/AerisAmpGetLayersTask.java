// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.tiles;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.aerisweather.aeris.communication.AerisServer;
import com.aerisweather.aeris.model.AerisPermissions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Loads the layers the server offers: GET {base}/tiles/layers answering
 * {"layers": ["radar", ...], "permissions": ["stormreports", ...]}. Unreachable or unreadable
 * answers give no layers.
 */
public class AerisAmpGetLayersTask extends AsyncTask<Void, Void, ArrayList<AerisAmpLayer>> {
    private final AerisAmpOnGetLayersTaskCompleted callback;
    private final AerisAmp amp;
    private final Set<String> permitted = new LinkedHashSet<>();

    public AerisAmpGetLayersTask(AerisAmpOnGetLayersTaskCompleted callback, AerisAmp amp) {
        this.callback = callback;
        this.amp = amp;
    }

    @Override
    protected ArrayList<AerisAmpLayer> doInBackground(Void... voids) {
        ArrayList<AerisAmpLayer> layers = new ArrayList<>();
        try {
            String text = new String(AerisServer.fetch("/tiles/layers?" + amp.getAccountQuery()), StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(text).getAsJsonObject();
            for (JsonElement id : root.getAsJsonArray("layers")) layers.add(new AerisAmpLayer(id.getAsString()));
            if (root.has("permissions")) {
                for (JsonElement name : root.getAsJsonArray("permissions")) permitted.add(name.getAsString());
            }
        } catch (IOException | RuntimeException e) {
            layers.clear();
        }
        return layers;
    }

    @Override
    protected void onPostExecute(ArrayList<AerisAmpLayer> layers) {
        amp.setPermissibleLayers(layers);
        callback.onAerisAmpGetLayersTaskCompleted(layers, new AerisPermissions(permitted, new boolean[5]));
    }
}
