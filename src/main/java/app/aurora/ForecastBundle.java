/*
 * Carries a code, a label, an item list, string parts and a text, each set once through the
 * constructor and then read directly as final fields.
 */
package app.aurora;

import java.util.ArrayList;

public class ForecastBundle {
     /**
      * Package-private, unlike the other fields, so only code in this package can read the label.
      */
     final String label;
    public final int code;
     public final ArrayList items;
    public final String text;
    public final String[] parts;

    /**
     * Values are stored exactly as passed, so the list and array stay the same objects the caller
     * holds.
     */
    public ForecastBundle(int code, String label, ArrayList items, String[] parts, String text) {

        this.code = code;
        this.label = label;
        this.items = items;
        this.parts = parts;
        this.text = text;
    }
}
