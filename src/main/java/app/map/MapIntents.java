/*
 * Opens a coordinate in whatever app handles geo: URIs.
 */
package app.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public abstract class MapIntents
{
    public static void openLocationInMaps(Context context, LatLng latLng)
    {
        // The English locale keeps a dot as the decimal separator, and %f gives six decimals, e.g.
        // geo:51.500000,-0.120000.
        String uri = String.format(Locale.ENGLISH, "geo:%f,%f", latLng.latitude, latLng.longitude);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
