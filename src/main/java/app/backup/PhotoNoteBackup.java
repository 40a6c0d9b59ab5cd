/*
 * Carries six text values of a photo row to and from Gson. The setters fill it when a backup is
 * written, and the getters read it back when one is restored. Gson matches fields by their
 * SerializedName keys, so a field can be renamed freely but its key cannot.
 */
package app.backup;

import com.google.gson.annotations.SerializedName;

/**
 * One GPS-tool photo row as written to and read from a backup; every value is kept as the text
 * stored in gps_tool_photos.
 */
public class PhotoNoteBackup {

	/**
	 * latitude and longitude stay strings, so no number parsing or rounding happens here. A value
	 * never set stays null, and by default Gson leaves null fields out of the output.
	 */
	@SerializedName("latitude")
	private String latitude;
	@SerializedName("longitude")
	private String longitude;
	@SerializedName("location_name")
	private String locationName;
	@SerializedName("timestamp")
	private String timestamp;
	/**
	 * The key and field say commentsText, but the getter is named getComments.
	 */
	@SerializedName("comments_text")
	private String commentsText;
	@SerializedName("photo_uri")
	private String photoUri;

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getComments() {
		return commentsText;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setCommentsText(String commentsText) {
		this.commentsText = commentsText;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}
}
