package com.pa.weatherapps.helpers

/**
 * A local file to upload: its path and its kind (0 = backup text file).
 */
data class FileEntry(val path: String, val type: Int)
