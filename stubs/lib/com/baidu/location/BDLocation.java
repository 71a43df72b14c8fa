package com.baidu.location;

/**
 * Stand-in for BDLocation of the Baidu location SDK (com.baidu.location): one location fix, its
 * result type (61 GPS, 161 network, ... as the SDK numbers them) and coordinates.
 */
public class BDLocation {

    private final int locType;
    private final double latitude;
    private final double longitude;

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
