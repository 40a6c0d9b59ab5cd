/*
 * Holds one location's identity, time zone and position plus an alert type. All fields are final
 * and set once by the constructor, and only getters follow. Gson writes the private fields under
 * their Java names, so renaming a field changes its JSON key and breaks reading data written
 * earlier.
 */
package app.weather;

/**
 * The location an alert worker runs for, handed to the workers as JSON (Gson) in their input data.
 */
public class AlertSubscription {

    private final int alertType;
    private final int locationId;
    private final String locationName;
    private final String country;
    private final String timezone;
    private final double latitude;
    private final double longitude;

    public AlertSubscription(int alertType, int locationId, String locationName, String country, String timezone, double latitude, double longitude) {
        this.alertType = alertType;
        this.locationId = locationId;
        this.locationName = locationName;
        this.country = country;
        // timezone is kept as a raw id string, and nothing here checks that it names a real zone.
        this.timezone = timezone;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getAlertType() {
        return alertType;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCountry() {
        return country;
    }

    public String getTimezone() {
        return timezone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
