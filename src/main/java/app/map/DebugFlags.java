/*
 * Reports whether the app is built debuggable, reading the manifest flag once and caching it in
 * static fields.
 */
package app.map;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public abstract class DebugFlags
{
    private static boolean initialized;
    private static boolean debuggable;

    public static boolean isDebuggable(Context context)
    {
        if (initialized)
        {
            return debuggable;
        }

        // Without a context nothing is cached, so this returns false and a later call with a
        // context still reads the flag.
        if (context == null)
        {
            return debuggable;
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();

        if (applicationInfo != null)
        {
            initialized = true;
            debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        return debuggable;
    }
}
