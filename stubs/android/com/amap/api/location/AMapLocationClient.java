// Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api:location), whose location
// service reports nothing under Robolectric. It is a device at one fixed place: the setting
// amap_stub_location (res/values/core_order.xml) gives its longitude, latitude, province, city, city
// code, district, address, POI name and AOI name. startLocation reports that fix to the listener on
// the main thread at once and then every 2 s, as the SDK's default interval, until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final long INTERVAL = 2000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(fix());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** A fixed place has no modes to choose from. */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation fix() {
        String[] place = context.getResources().getStringArray(
                context.getResources().getIdentifier("amap_stub_location", "array", context.getPackageName()));
        AMapLocation location = new AMapLocation("gps");
        location.setLongitude(Double.parseDouble(place[0]));
        location.setLatitude(Double.parseDouble(place[1]));
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.province = place[2];
        location.city = place[3];
        location.cityCode = place[4];
        location.district = place[5];
        location.address = place[6];
        location.poiName = place[7];
        location.aoiName = place[8];
        return location;
    }
}
