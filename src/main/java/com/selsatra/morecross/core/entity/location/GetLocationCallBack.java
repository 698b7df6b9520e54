package com.selsatra.morecross.core.entity.location;

/**
 * Result of getLocation. accuracy names the source of the fix ("GPS" or "网络"); the radius of the
 * fix in metres is horizontalAccuracy.
 */
public class GetLocationCallBack {

    double latitude; // 纬度
    double longitude; // 经度
    float speed; // 速度，单位 m/s
    float horizontalAccuracy; // 定位精度（半径），单位 m
    String accuracy; // 定位来源：GPS 或 网络

    public GetLocationCallBack(double latitude, double longitude, float speed, float horizontalAccuracy, String accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.horizontalAccuracy = horizontalAccuracy;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public String getAccuracy() {
        return accuracy;
    }
}
