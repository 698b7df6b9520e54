/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves and which
 * locates through Baidu's servers: here the device itself answers, with the last position that
 * Android's LocationManager knows (GPS provider first, then the network provider). BDLocation is one reported position; its type tells where it came from.
 */
package com.baidu.location;

public class BDLocation {
    /** The position came from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** The position came from the network provider. */
    public static final int TypeNetWorkLocation = 161;
    /** No provider knows a position. */
    static final int TypeCriteriaException = 62;

    int locType = TypeCriteriaException;
    String locTypeDescription = "no position known";
    double latitude;
    double longitude;
    float speed;
    float radius;

    public BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Speed in metres per second (0 when the provider gives none). */
    public float getSpeed() {
        return speed;
    }

    /** Accuracy radius in metres (0 when the provider gives none). */
    public float getRadius() {
        return radius;
    }
}
