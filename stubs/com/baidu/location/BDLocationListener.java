/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves and which
 * locates through Baidu's servers: here the device itself answers, with the last position that
 * Android's LocationManager knows (GPS provider first, then the network provider). BDLocationListener receives each position a LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
