/*
 * Turns a stored mileage entry, held in the general Place type, into a Gson-mapped backup record.
 * The constructor copies Place fields into mileage-named fields by the same mapping MileageStore
 * uses for its table columns.
 */
package app.backup;

import app.model.Place;

import com.google.gson.annotations.SerializedName;

public class MileageRecord {

    @SerializedName("id")
    private Integer recordId;
    @SerializedName("title")
    private String title;
    @SerializedName("date")
    private String date;
    /**
     * The value is written and read under the key "union", not "unit".
     */
    @SerializedName("union")
    private int unit;
    @SerializedName("category")
    private String category;
    @SerializedName("start")
    private double startReading;
    @SerializedName("traveled")
    private double traveled;

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public double getStartReading() {
        return startReading;
    }

    public String getTitle() {
        return title;
    }

    public double getTraveled() {
        return traveled;
    }

    public int getUnit() {
        return unit;
    }

    public MileageRecord() {

    }
    public MileageRecord(Place mileageEntry) {
        // An id of 0 leaves recordId null instead of storing 0.
        if (mileageEntry.getId() != 0){
            recordId = mileageEntry.getId();
        }

        title = mileageEntry.getName();
        // Place's address carries the date, and its latitude and longitude carry the start reading
        // and the distance traveled.
        date = mileageEntry.getAddress();
        unit = mileageEntry.getType();
        category = mileageEntry.getDescription();
        startReading = mileageEntry.getLatitude();
        traveled = mileageEntry.getLongitude();
    }
}
