package com.baidu.location;

/**
 * Stand-in for LocationClientOption of the Baidu location SDK (com.baidu.location): the request
 * options. They are accepted and not used: the device stand-in LocationClient reports its set
 * location whatever they say.
 */
public class LocationClientOption {

    /**
     * Only Battery_Saving is declared here; the SDK's LocationMode also has Hight_Accuracy and
     * Device_Sensors.
     */
    public enum LocationMode {
        Battery_Saving
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
