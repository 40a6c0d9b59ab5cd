/*
 * Holds a latitude/longitude position with a code, a name, a Location2 source and a date, and maps
 * a cloud-cover percentage to a DrawableRes constant in ten-point bands.
 */
package app.weather;

import app.backup.Location2;
import app.res.DrawableRes;

import java.util.Date;

public class LocationSample {
    private double longitude;
    private int code;
    private String name;
    private Location2 source;
    private double latitude;
    private Date date;
    /**
     * Stamps date with the current time; all other fields keep their defaults.
     */
    public LocationSample() {
        this.date = new Date();
    }
    /**
     * This constructor leaves date null, unlike the no-argument one.
     */
    public LocationSample(Location2 source, double latitude, double longitude, int code, String name)
    {

        this.source=source;
        this.latitude=latitude;
        this.longitude=longitude;
        this.code=code;
        this.name=name;


    }
    /**
     * Uses only its argument, not the object's fields; each band includes its lower bound and
     * excludes its upper bound, and the constant is named by the upper one, so 25 returns
     * cloudCover30.
     */
    public int toLabelResource( double cloudCoverPercentage)
    {
        // Only exactly 0 gets cloudCover0; 0.5 and any negative value fall to cloudCover10.
        if ( cloudCoverPercentage == 0 ) {
            return DrawableRes.cloudCover0;
        } else if ( cloudCoverPercentage < 10 ) {
            return DrawableRes.cloudCover10;
        } else if ( cloudCoverPercentage < 20 ) {
            return DrawableRes.cloudCover20;
        } else if ( cloudCoverPercentage < 30 ) {
            return DrawableRes.cloudCover30;
        } else if ( cloudCoverPercentage < 40 ) {
            return DrawableRes.cloudCover40;
        } else if ( cloudCoverPercentage < 50 ) {
            return DrawableRes.cloudCover50;
        }

        else if ( cloudCoverPercentage < 60 ) {
            return DrawableRes.cloudCover60;
        } else if ( cloudCoverPercentage < 70 ) {
            return DrawableRes.cloudCover70;
        } else if ( cloudCoverPercentage < 80 ) {
            return DrawableRes.cloudCover80;
        } else if ( cloudCoverPercentage < 90 ) {
            return DrawableRes.cloudCover90;
        } else {
            // Covers 90 and above, including values over 100, and also NaN, since every comparison
            // with NaN is false.
            return DrawableRes.cloudCover100;
        }
    }

    public int getCode() {
        return code;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
