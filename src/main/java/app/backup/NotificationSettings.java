/*
 * Holds on/off switches for each kind of notification in a backup document, each a primitive
 * boolean that Gson maps under its annotated key. Because the fields are primitives, a key missing
 * from the JSON leaves that switch false, so a disabled switch and a missing one look the same to
 * callers.
 */
package app.backup;

import com.google.gson.annotations.SerializedName;

public class NotificationSettings {

	@SerializedName("warnings")
	private boolean warnings;
	@SerializedName("alert")
	private boolean alert;
	@SerializedName("weather_monitor")
	private boolean weatherMonitor;
	/**
	 * The JSON key must match this spelling exactly; a key spelled any other way is ignored on
	 * read, and the switch stays false.
	 */
	@SerializedName("sessions_notifications")
	private boolean sessionsNotifications;
	@SerializedName("next_day_notification")
	private boolean nextDayNotification;
	@SerializedName("custom_notifications")
	private boolean customNotifications;
	public boolean isAlert() {
		return alert;
	}

	public boolean isCustomNotifications() {
		return customNotifications;
	}

	public boolean isNextDayNotification() {
		return nextDayNotification;
	}

	public boolean isSessionsNotifications() {
		return sessionsNotifications;
	}

	public boolean isWarnings() {
		return warnings;
	}

	public boolean isWeatherMonitor() {
		return weatherMonitor;
	}

	public void setAlert(boolean alert) {
		this.alert = alert;
	}

	public void setCustomNotifications(boolean customNotifications) {
		this.customNotifications = customNotifications;
	}

	public void setNextDayNotification(boolean nextDayNotification) {
		this.nextDayNotification = nextDayNotification;
	}

	public void setSessionsNotifications(boolean sessionsNotifications) {
		this.sessionsNotifications = sessionsNotifications;
	}

	public void setWarnings(boolean warnings) {
		this.warnings = warnings;
	}

	public void setWeatherMonitor(boolean weatherMonitor) {
		this.weatherMonitor = weatherMonitor;
	}
}
