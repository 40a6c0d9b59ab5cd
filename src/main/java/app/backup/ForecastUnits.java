/*
 * Carries the unit choice for each forecast quantity as a plain string, which Gson reads and
 * writes under the annotated JSON keys; the accessors pass values through unchanged.
 */
package app.backup;

import com.google.gson.annotations.SerializedName;

public class ForecastUnits {

	/**
	 * None of these strings is checked or normalised here, so whatever text the backup held,
	 * including null for a missing key, reaches callers as is.
	 */
	@SerializedName("cloud_height")
	private String cloudHeight;

	@SerializedName("precipitation")
	private String precipitation;
	@SerializedName("temperature")
	private String temperature;
	@SerializedName("visibility")
	private String visibility;
	@SerializedName("wind")
	private String wind;

	public String getCloudHeight() {
		return cloudHeight;
	}

	public String getPrecipitation() {
		return precipitation;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getVisibility() {
		return visibility;
	}

	public String getWind() {
		return wind;
	}

	public void setCloudHeight(String cloudHeight) {
		this.cloudHeight = cloudHeight;
	}

	public void setPrecipitation(String precipitation) {
		this.precipitation = precipitation;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}
}
