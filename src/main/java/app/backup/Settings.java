/*
 * Groups the display, forecast-unit and notification settings into the single object stored under
 * the backup's "settings" key.
 */
package app.backup;

import com.google.gson.annotations.SerializedName;

public class Settings {

	@SerializedName("notifications")
	private NotificationSettings notifications;
	@SerializedName("display")
	private DisplaySettings display;
	@SerializedName("forecast_units")
	private ForecastUnits forecastUnits;

	/**
	 * Gson fills the fields after this; any part missing from the JSON stays null.
	 */
	public Settings() {

	}

	/**
	 * The arguments come in the order display, units, notifications, which is not the field order.
	 */
	public Settings(DisplaySettings display, ForecastUnits forecastUnits, NotificationSettings notifications) {
		this.display = display;
		this.forecastUnits = forecastUnits;
		this.notifications = notifications;
	}

	public DisplaySettings getDisplay() {
		return display;
	}

	public ForecastUnits getForecastUnits() {
		return forecastUnits;
	}

	public NotificationSettings getNotifications() {
		return notifications;
	}
}
