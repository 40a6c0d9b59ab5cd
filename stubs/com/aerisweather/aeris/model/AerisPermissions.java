// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

import java.util.Set;

/** What the account may show: point and polygon data by name, and the interactive tile flags. */
public class AerisPermissions {
    public final Set<String> data;
    public final boolean[] interactive;

    public AerisPermissions(Set<String> data, boolean[] interactive) {
        this.data = data;
        this.interactive = interactive;
    }
}
