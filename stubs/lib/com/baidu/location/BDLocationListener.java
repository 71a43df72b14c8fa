package com.baidu.location;

/**
 * Stand-in for BDLocationListener of the Baidu location SDK (com.baidu.location): receives the
 * fixes a LocationClient reports.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
