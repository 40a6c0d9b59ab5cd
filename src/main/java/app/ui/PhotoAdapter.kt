/*
 * Displays InspirePhoto images in a RecyclerView, loading each photo's urlM with Glide and
 * reporting taps by adapter position to OnPhotoClickListener. Views are inflated from item_photo,
 * and each holder looks up its image view once and keeps it.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pa.weatherapps.R
import com.pa.weatherapps.inspire.InspirePhoto

class PhotoAdapter(
    private val photos: ArrayList<InspirePhoto>,
    private val listener: OnPhotoClickListener
) : RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {

    fun interface OnPhotoClickListener {
        fun onPhotoClick(position: Int)
    }

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById<ImageView>(R.id.photo_image)!!

        fun getImage(): ImageView {
            return image
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        return PhotoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_photo,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, i: Int) {
        // Reads the holder's binding position rather than the i parameter.
        val inspirePhoto = photos[holder.getBindingAdapterPosition()]
        Glide.with(holder.getImage().context)
            .load(inspirePhoto.urlM)
            .into(holder.getImage())
        // The position is read at click time, not bind time, so it reflects any moves since
        // binding.
        holder.getImage().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener.onPhotoClick(holder.getBindingAdapterPosition())
            }
        })
    }

    override fun getItemCount(): Int {
        return photos.size
    }
}
