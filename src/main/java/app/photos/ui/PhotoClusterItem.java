/*
 * Wraps one PhotoInfo that has coordinates as an item for the map clustering library. Its id, URI,
 * position, thumbnail bitmap and date are copied once at construction, so the renderer and click
 * handlers read them later without the PhotoInfo.
 */
package app.photos.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class PhotoClusterItem implements ClusterItem {
	private int photoId;
	private final Uri uri;
	private final LatLng position;
	private final String title, snippet;
	private String fileName;
	private Bitmap thumbnail;
	
	public PhotoClusterItem(PhotoInfo photoInfo) {
		photoId = photoInfo.getPhotoId();
		this.uri = photoInfo.getUri();
		position = photoInfo.getLatLng();
		// Title and snippet are empty strings for every item.
		title = "";
		snippet = "";
		thumbnail = photoInfo.getBitmap();
		// fileName receives the PhotoInfo's date string, so getFileName returns that date.
		fileName = photoInfo.getDate();
	}
	
	public Bitmap getThumbnail() {
		return thumbnail;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	@Override
	public LatLng getPosition() {return position;}
	
	@Override
	public String getSnippet() {
		return snippet;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	public int getPhotoId() {return photoId;}
	
	public Uri getUri() {return uri;}
}
