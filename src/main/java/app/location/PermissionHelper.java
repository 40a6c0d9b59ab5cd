/*
 * Reports the granted location permission as a level: 0 for none, 1 for coarse only, 2 when fine
 * is granted. The two public methods do the same check and differ only in taking an Activity or
 * any Context.
 */
package app.location;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class PermissionHelper{

    private final String tag = "MyLocationHelper1";

    public PermissionHelper(){
    }
    public int checkPermission(Activity activity) {

        int level = 0;

        boolean coarse = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        boolean fine = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        if (coarse) {
            level = 1;
        }

        // Checked after coarse so it overrides: fine alone or fine with coarse both give 2.
        if (fine) {
            level = 2;
        }

        Log.i(tag, "checkPermission:" + level);

        return level;
    }

    /**
     * Same result as checkPermission for callers that have a Context but no Activity; an Activity
     * passed here gives the same level.
     */
    public int checkPermissionFromContext(Context context) {


        int level = 0;

        boolean coarse = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        boolean fine = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        if (coarse) {
            level = 1;
        }

        if (fine) {
            level = 2;
        }

        Log.i(tag, "checkPermission:" + level);

        return level;
    }

}
