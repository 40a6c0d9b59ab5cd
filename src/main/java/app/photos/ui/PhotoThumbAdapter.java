/*
 * Supplies the thumbnail strip for photos without coordinates. Each row shows the photo from its
 * URI when there is one, and otherwise from its bitmap. A tap asks the host GpsPhotoToolActivity
 * to show the limited options for that photo id.
 */
package app.photos.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pa.weatherapps.gps_photo_tool.GpsPhotoToolActivity;

import java.util.ArrayList;

import app.res.LayoutRes;
import app.res.ResourceIds;

public class PhotoThumbAdapter extends RecyclerView.Adapter<PhotoThumbAdapter.ThumbViewHolder> {

	private final ArrayList photos;
	private final Context context;
	
	public PhotoThumbAdapter(@NonNull Context context,
	                  @NonNull ArrayList photoDetails) {
		this.photos = photoDetails;
		this.context = context;
	}
	
	/**
	 * Keeps the ImageView found once per row, so binding does not search the row's views again.
	 */
	static class ThumbViewHolder extends RecyclerView.ViewHolder {
		final ImageView thumbView;

		ThumbViewHolder(View view) {
			super(view);
			thumbView = view.findViewById(ResourceIds.thumbImage);
		}
	}
	
	@NonNull @Override
	public ThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.photoThumbItem, parent, false);
		return new ThumbViewHolder(view);
	}
	
	public void bindThumb(@NonNull ThumbViewHolder holder, int position) {
		// The item is read at the holder's binding adapter position, not at the position argument.
		int holderAdapterPosition = holder.getBindingAdapterPosition();
		PhotoInfo info = (PhotoInfo) photos.get(holderAdapterPosition);
		// The URI takes priority, and the bitmap is used only when getUri returns null.
		if (info.getUri() != null) {
			holder.thumbView.setImageURI(info.getUri());
		} else {
			holder.thumbView.setImageBitmap(info.getBitmap());
		}
		holder.thumbView.setOnClickListener(v->openPhoto(info, v));
	}
	
	@Override
	public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {
		bindThumb(holder, position);
	}
	
	@Override
	public int getItemCount() {return photos.size();}
	
	private void openPhoto(PhotoInfo info, View v) {
		// context must be a GpsPhotoToolActivity; otherwise the cast throws ClassCastException.
		GpsPhotoToolActivity activity = (GpsPhotoToolActivity) context;
		activity.showLimitedPhotoOptions(info.getPhotoId());
	}
}
