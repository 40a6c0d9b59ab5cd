// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class AerisPermissionsBuilder {
    private final Set<String> data = new LinkedHashSet<>();
    private boolean[] interactive = new boolean[5];

    public AerisPermissions build() {
        return new AerisPermissions(new LinkedHashSet<>(data), interactive.clone());
    }

    private AerisPermissionsBuilder with(String name) {
        data.add(name);
        return this;
    }

    public AerisPermissionsBuilder withFires() {
        return with("fires");
    }

    public AerisPermissionsBuilder withLightning() {
        return with("lightning");
    }

    public AerisPermissionsBuilder withStormcells() {
        return with("stormcells");
    }

    public AerisPermissionsBuilder withStormreports() {
        return with("stormreports");
    }

    public AerisPermissionsBuilder withEarthquakes() {
        return with("earthquakes");
    }

    public AerisPermissionsBuilder withRecords() {
        return with("records");
    }

    public AerisPermissionsBuilder withAdvisories() {
        return with("advisories");
    }

    public AerisPermissionsBuilder withInteractive(boolean advanced, boolean waypoints, boolean radar, boolean fourth, boolean lulz) {
        interactive = new boolean[]{advanced, waypoints, radar, fourth, lulz};
        return this;
    }
}
