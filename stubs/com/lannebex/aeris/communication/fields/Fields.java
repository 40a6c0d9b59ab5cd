// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.communication.fields;

public class Fields {
    public static final String RELATIVE_TO = "relativeTo";
}
