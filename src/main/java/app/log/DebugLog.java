/*
 * Writes a debug log entry formatted as method, colon, text.
 */
package app.log;

import android.util.Log;

public abstract class DebugLog
{
    public static void log(String tag, String method, String text)
    {
        Log.d(tag, method + ":" + text);
    }
}
