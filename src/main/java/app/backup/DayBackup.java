/*
 * Copies an Equipment's name, description, purchase date, serial number, type code and five
 * weather flags into a flat object whose fields Gson maps to fixed JSON keys. The constructor is
 * the only writer and reads each value once, so later changes to that Equipment do not show here.
 * The getters hand the stored values back when a backup is restored.
 */
package app.backup;

import com.google.gson.annotations.SerializedName;

import app.model.Equipment;

/**
 * One gear item (camera body, lens, light or other) as written to and read from a backup.
 */
public class DayBackup {

	/**
	 * The JSON holds the SerializedName keys, not the field names. Changing a key means backups
	 * written under the old key no longer fill that field when they are read.
	 */
	@SerializedName("name")
	private String name;
	@SerializedName("description")
	private String description;
	@SerializedName("purchase_date")
	private String purchaseDate;
	@SerializedName("serial_number")
	private String serialNumber;
	/**
	 * type stays the raw int from Equipment.getType, so a backup and an Equipment use the same
	 * type codes.
	 */
	@SerializedName("type")
	private int type;
	@SerializedName("clear")
	private boolean clear;
	@SerializedName("cloudy")
	private boolean cloudy;
	@SerializedName("rain")
	private boolean rain;
	@SerializedName("snow")
	private boolean snow;
	@SerializedName("wind")
	private boolean wind;

	/**
	 * equipment must not be null, since every field is read through its getters at once.
	 */
	public DayBackup(Equipment equipment) {
		this.name = equipment.getName();
		this.description = equipment.getDescription();
		this.purchaseDate = equipment.getPurchaseDate();
		this.serialNumber = equipment.getSerialNumber();
		this.type = equipment.getType();
		this.clear = equipment.isClear();
		this.cloudy = equipment.isCloudy();
		this.rain = equipment.isRain();
		this.snow = equipment.isSnow();
		this.wind = equipment.isWind();
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public int getType() {
		return type;
	}

	public boolean isClear() {
		return clear;
	}

	public boolean isCloudy() {
		return cloudy;
	}

	public boolean isRain() {
		return rain;
	}

	public boolean isSnow() {
		return snow;
	}

	public boolean isWind() {
		return wind;
	}
}
