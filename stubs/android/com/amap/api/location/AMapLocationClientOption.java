// Stand-in for the AMap location SDK's AMapLocationClientOption (com.amap.api:location): see
// AMapLocationClient. The stand-in's device has one fixed place, so the mode changes nothing.
package com.amap.api.location;

public class AMapLocationClientOption {

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
