// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.tiles;

import com.lannebex.aeris.model.AerisPermissions;

import java.util.ArrayList;

public interface AerisAmpOnGetLayersTaskCompleted {
    void onAerisAmpGetLayersTaskCompleted(ArrayList<AerisAmpLayer> layers, AerisPermissions permissions);
}
