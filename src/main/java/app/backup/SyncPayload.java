/*
 * Defines the top-level JSON shape of a backup: one list for each kind of user data plus a
 * Settings object, with Gson mapping each field to its annotated key. The accessors use raw List
 * and ArrayList types, so callers get unchecked collections and must take each field's element
 * type from its declaration.
 */
package app.backup;

import app.weather.Session;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SyncPayload {
	//locations

	@SerializedName("locations")
	private ArrayList<Location2> locations;

	//my gear
	@SerializedName("gear_bodies")
	private List<DayBackup> gearBodies;
	/**
	 * The four gear lists are kept as separate keys by kind, all holding DayBackup.
	 */
	@SerializedName("gear_lenses")
	private List<DayBackup> gearLenses;
	@SerializedName("gear_lights")
	private List<DayBackup> gearLights;
	@SerializedName("gear_misc")
	private List<DayBackup> gearMisc;
	//mileage
	@SerializedName("mileage")
	private ArrayList<MileageRecord> mileage;

	//my photo spots
	@SerializedName("my_photo_spots")
	private List<PhotoNoteBackup> photoSpots;
	//photo sessions
	@SerializedName("sessions")
	private List<Session> sessions;

	/**
	 * Settings is a single nested object, not a list, and it is null when the backup had no
	 * "settings" key.
	 */
	@SerializedName("settings")
	private Settings settings;

	/**
	 * Each getter returns the stored list itself, so changes made through it alter this payload.
	 */
	public List getGearBodies() {
		return gearBodies;
	}

	public List getGearLenses() {
		return gearLenses;
	}

	public List getGearLights() {
		return gearLights;
	}

	public List getGearMisc() {
		return gearMisc;
	}

	/**
	 * Locations and mileage are declared as ArrayList rather than List, so their setters accept
	 * only ArrayList instances.
	 */
	public ArrayList getLocations() {
		return locations;
	}

	public ArrayList getMileage() {
		return mileage;
	}

	public List getPhotoSpots() {
		return photoSpots;
	}

	public List getSessions() {
		return sessions;
	}

	public Settings getSettings() {
		return settings;
	}

	public void setGearBodies(List gearBodies) {
		this.gearBodies = gearBodies;
	}

	public void setGearLenses(List gearLenses) {
		this.gearLenses = gearLenses;
	}

	public void setGearLights(List gearLights) {
		this.gearLights = gearLights;
	}

	public void setGearMisc(List gearMisc) {
		this.gearMisc = gearMisc;
	}

	public void setLocations(ArrayList locations) {
		this.locations = locations;
	}

	public void setMileage(ArrayList mileage) {
		this.mileage = mileage;
	}

	public void setPhotoSpots(List photoSpots) {
		this.photoSpots = photoSpots;
	}

	public void setSessions(List sessions) {
		this.sessions = sessions;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}
}
