/*
 * Holds a named place with an address, a type, a description and coordinates, and passes it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor both use
 * the order id, name, address, type, description, latitude, longitude. A change to one of them
 * needs the same change in the other, or every later field is read from the wrong position.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Representation of a place.
 */
public class Place implements Parcelable {

  public static final Creator<Place> CREATOR = new Creator<Place>() {
    @Override
    public Place createFromParcel(Parcel in) {
      return new Place(in);
    }

    @Override
    public Place[] newArray(int size) {
      return new Place[size];
    }
  };
  private String address;
  private String description;
  private int id;
  /**
   * Plain doubles with no range check; both stay 0.0 until set.
   */
  private double latitude;
  private double longitude;
  private String name;
  private int type;

  public Place() {
  }

  protected Place(Parcel in) {
    id = in.readInt();
    name = in.readString();
    address = in.readString();
    type = in.readInt();
    description = in.readString();
    latitude = in.readDouble();
    longitude = in.readDouble();
  }

  public String getDescription() {
    return description;
  }

  public String getAddress() {
    return address;
  }

  public int getId() {
    return id;
  }

  public double getLatitude() {
    return latitude;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getName() {
    return name;
  }

  public double getLongitude() {
    return longitude;
  }

  public int getType() {
    return type;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override
  public String toString() {
    // For example, name "Observatory" and address "Hill Road" give "Observatory at Hill Road", and
    // a field that was never set prints as "null".
    return name + " at " + address;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(name);
    dest.writeString(address);
    dest.writeInt(type);
    dest.writeString(description);
    dest.writeDouble(latitude);
    dest.writeDouble(longitude);
  }
}
