/*
 * Gives every generated id under this class's name, and adds aliases that point extra names at
 * existing ids. An alias holds the same int as the id it copies.
 */
package res;

/** The app's id resources, read under this holder's name. */
public class Ids extends com.pa.weatherapps.R.id {
    // The upgrade dialog (layout dialog_upgrade) under the names the sun position screen reads.
    public static final int dialog_title = com.pa.weatherapps.R.id.dialogTitle;
    public static final int dialog_message = com.pa.weatherapps.R.id.dialogMessage;
    public static final int dialog_image = com.pa.weatherapps.R.id.dialogIcon;
    public static final int upgrade_card = com.pa.weatherapps.R.id.upgradeButton;
    public static final int dismiss_card = com.pa.weatherapps.R.id.cancelButton;
}
