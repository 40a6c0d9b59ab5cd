/*
 * Builds a FileProvider content URI for a file; the authority is the package name plus a fixed
 * suffix and must match the provider declared in the manifest.
 */
package com.pa.weatherapps.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class GenericFileProvider extends FileProvider {
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getApplicationContext()
                .getPackageName() + ".com.pa.weatherapps.provider", file);
    }
}
