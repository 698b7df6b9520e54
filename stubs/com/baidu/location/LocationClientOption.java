/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves and which
 * locates through Baidu's servers: here the device itself answers, with the last position that
 * Android's LocationManager knows (GPS provider first, then the network provider). LocationClientOption holds a LocationClient's settings.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAltitude;

    public LocationClientOption() {
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
        this.isNeedAltitude = isNeedAltitude;
    }
}
