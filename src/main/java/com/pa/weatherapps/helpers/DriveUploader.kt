/*
 * Starts one worker thread that uploads the entries in list order, each as a new Drive file named
 * after the local file.
 */
package com.pa.weatherapps.helpers

import android.util.Log
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import java.io.File

/**
 * Uploads the given files to the user's Google Drive (files this app creates) on a background
 * thread, then calls onFinished. A file that fails is logged and the others still go.
 */
class DriveUploader(
    private val drive: Drive,
    private val files: List<FileEntry>,
    private val onFinished: () -> Unit
) {

    fun start() {
        Thread {
            for (entry in files) {
                val local = File(entry.path)
                try {
                    val metadata = com.google.api.services.drive.model.File().setName(local.name)
                    // Every file goes up as text/plain, and only the new file's id is asked for,
                    // for the log.
                    val uploaded = drive.files().create(metadata, FileContent("text/plain", local))
                        .setFields("id").execute()
                    Log.d(TAG, "uploaded:" + local.name + ":" + uploaded.id)
                } catch (e: Exception) {
                    Log.e(TAG, "upload:" + local.name + ":" + e.localizedMessage)
                }
            }
            // Called on the worker thread after every entry, even if all failed; UI work here must
            // be posted to the main thread.
            onFinished()
        }.start()
    }

    companion object {
        private const val TAG = "DriveUploader"
    }
}
