/*
 * Fetches one image through the shared Volley queue. It reports the decoded bitmap, or null on a
 * request error, through BitmapCallback.
 */
package location

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

import app.api.VolleyManager

import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageRequest

// Volley 요청 + 콜백 클래스
class ImageLoader2(private val context: Context, private val imageUrl: String, private val httpGetRequestListener: BitmapCallback) {
    companion object

    fun load() {
        try {
            // Volley scales the decoded image to fit within 512 by 512 pixels using FIT_CENTER. It
            // uses RGB_565, which has no alpha channel.
            val imageRequest = ImageRequest(imageUrl, { response -> deliverBitmap(response) }, 512, 512, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565) { error -> deliverError(error) }
            VolleyManager.getInstance(context).addToRequestQueue(imageRequest)
        } catch (e: Exception) {
        }
    }

    private fun deliverBitmap(bitmap: Bitmap?) {
        httpGetRequestListener.onBitmap(bitmap)
    }

    private fun deliverError(error: VolleyError) {
        // The error details are dropped, so callers see a failure only as a null bitmap.
        httpGetRequestListener.onBitmap(null)
    }

    interface BitmapCallback {
        fun onBitmap(bitmap: Bitmap?)
    }
}
