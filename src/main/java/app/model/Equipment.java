/*
 * Holds one equipment record mirroring the columns of the equipment table, and can be passed
 * between Android components as a Parcelable. writeToParcel writes the id, the type, the four
 * strings and the five flags in a fixed order. The Parcel constructor reads them back in that same
 * order, so a new field must be added at the same position in both. Flags travel as single bytes,
 * 1 for true and 0 for false.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Representation of an equipment.
 */
public class Equipment implements Parcelable {

  /**
   * Android uses this to rebuild single instances and arrays from a Parcel; single instances go
   * through the protected Parcel constructor.
   */
  public static final Creator<Equipment> CREATOR = new Creator<Equipment>() {
    @Override
    public Equipment createFromParcel(Parcel in) {
      return new Equipment(in);
    }

    @Override
    public Equipment[] newArray(int size) {
      return new Equipment[size];
    }
  };
  private String description;
  /**
   * Stays 0 until setId is called.
   */
  private int id;
  private boolean isClear;
  private boolean isCloudy;
  private boolean isRain;
  private boolean isSnow;
  private boolean isWind;
  private String name;
  private String purchaseDate;
  private String serialNumber;
  private int type;

  public Equipment() {
  }

  protected Equipment(Parcel in) {
    id = in.readInt();
    type = in.readInt();
    name = in.readString();
    purchaseDate = in.readString();
    serialNumber = in.readString();
    description = in.readString();
    // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
    isClear = in.readByte() != 0;
    isCloudy = in.readByte() != 0;
    isRain = in.readByte() != 0;
    isSnow = in.readByte() != 0;
    isWind = in.readByte() != 0;
  }

  public String getDescription() {
    return description;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getPurchaseDate() {
    return purchaseDate;
  }

  @Override
  public int describeContents() {
    // Returns 0 because the parcel holds only plain values and no file descriptors.
    return 0;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public boolean isClear() {
    return isClear;
  }

  public boolean isCloudy() {
    return isCloudy;
  }

  public int getType() {
    return type;
  }

  public boolean isRain() {
    return isRain;
  }

  public boolean isSnow() {
    return isSnow;
  }

  public boolean isWind() {
    return isWind;
  }

  public void setClear(boolean clear) {
    isClear = clear;
  }

  public void setCloudy(boolean cloudy) {
    isCloudy = cloudy;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPurchaseDate(String purchaseDate) {
    this.purchaseDate = purchaseDate;
  }

  public void setRain(boolean rain) {
    isRain = rain;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setSnow(boolean snow) {
    isSnow = snow;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setWind(boolean wind) {
    isWind = wind;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeInt(type);
    dest.writeString(name);
    dest.writeString(purchaseDate);
    dest.writeString(serialNumber);
    dest.writeString(description);
    dest.writeByte((byte) (isClear ? 1 : 0));
    dest.writeByte((byte) (isCloudy ? 1 : 0));
    dest.writeByte((byte) (isRain ? 1 : 0));
    dest.writeByte((byte) (isSnow ? 1 : 0));
    dest.writeByte((byte) (isWind ? 1 : 0));
  }
}
