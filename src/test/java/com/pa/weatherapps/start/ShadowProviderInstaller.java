/*
 * installIfNeeded does nothing and returns at once, so callers go on without Play services in the
 * test.
 */
package com.pa.weatherapps.start;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What Google Play services does on a device: the security provider is already up to date.
 */
@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {

    @Implementation
    public static void installIfNeeded(Context context) {
    }
}
