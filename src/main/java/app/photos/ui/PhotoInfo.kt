/*
 * A data class bundling one photo's optional URI, bitmap, coordinates and place name with its id
 * and date string.
 */
package app.photos.ui

import android.graphics.Bitmap
import android.net.Uri
import com.google.android.gms.maps.model.LatLng

data class PhotoInfo(
    val uri: Uri?,
    val bitmap: Bitmap?,
    val photoId: Int,
    val latLng: LatLng?,
    val locationsName: String?,
    val date: String
)
