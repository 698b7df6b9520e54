package com.selsatra.morecross.core.entity.location;

/**
 * Result of chooseLocation: the chosen place as the map screen returned it, all as text.
 */
public class ChooseLocationCallBack {

    String address; // 详细地址
    String latitude; // 纬度
    String longitude; // 经度

    public ChooseLocationCallBack(String address, String latitude, String longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
