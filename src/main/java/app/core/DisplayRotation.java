/*
 * Reports the default display's rotation as a Surface.ROTATION_ constant. It calls
 * Display.getRotation through a Method resolved once in the static initializer, and falls back to
 * ROTATION_90 when the lookup or the call fails.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

public abstract class DisplayRotation
{
    // Display.getRotation, looked up reflectively once
    private static Method rotationMethod;

    public static int getDisplayRotation(Activity activity)
    {
        // Returned if the reflective call throws, including when rotationMethod stayed null, or if
        // the call yields null.
        int rotation = Surface.ROTATION_90;

        try
        {
            WindowManager pWinManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display pDisp = pWinManager.getDefaultDisplay();
            Object pM = rotationMethod.invoke(pDisp);

            if (pM != null)
                rotation = (Integer) pM;
        }
        catch (Exception ignored)
        {
        }

        return rotation;
    }

    private static void initRotationMethod()
    {
        try
        {
            rotationMethod = Display.class.getMethod("getRotation", null);
        }
        catch (NoSuchMethodException ignored)
        {
        }
    }

    /**
     * Runs once at class load, so later getDisplayRotation calls reuse the resolved Method.
     */
    static
    {
        initRotationMethod();
    }
}
