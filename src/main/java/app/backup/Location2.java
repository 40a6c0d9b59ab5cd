/*
 * Describes one saved location in a backup, a Gson-mapped record of name, country code, timezone,
 * coordinates and a sort position, with plain accessors that read and replace each field.
 */
package app.backup;

import com.google.gson.annotations.SerializedName;

public class Location2 {

    @SerializedName("country_code")
    private String countryCode;

    // serialized under the key "f"
    @SerializedName("f")
    private int sortOrder;

    /**
     * The coordinates are boxed, so a location without them in the JSON reads back as null rather
     * than 0.0, and callers that unbox them must check for null first.
     */
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;
    @SerializedName("name")
    private String name;
    @SerializedName("timezone")
    private String timezone;

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Returns 0 when the JSON had no "f" key, because the primitive field keeps its default.
     */
    public int getSortOrder() {
        return sortOrder;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
