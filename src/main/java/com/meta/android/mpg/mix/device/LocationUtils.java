/*
 * Returns the most accurate last-known location among the enabled providers as a {latitude,
 * longitude} pair, without asking for a fresh fix. getLocation checks the coarse location
 * permission before calling queryLastLocation, which scans the providers; both return {-1, -1}
 * when no location is available.
 */
package com.meta.android.mpg.mix.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationUtils {

    private static boolean hasLocationPermission() {
        // Runtime permissions exist only from Android M (API 23); on earlier versions they are
        // granted at install, so true is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return AppContext.getContext().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    @SuppressLint("MissingPermission")
    private static double[] queryLastLocation() {
        // Index 0 is latitude and index 1 is longitude; {-1, -1} stays in place unless a location
        // is found.
        double[] location = new double[]{-1, -1};
        try {
            // 获取LocationManager对象
            LocationManager locationManager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return new double[]{-1, -1};
            }

            // true limits the list to providers that are currently enabled.
            List<String> providers = locationManager.getProviders(true);
            // 得到所有可用当中精度最高的定位
            Location bestLocation = null;
            for (String provider : providers) {

                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    // Provider not ready
                    continue;
                }
                // 精度越小越精确
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    // Found best location
                    bestLocation = l;
                }
            }
            if (bestLocation != null) {
                location[1] = bestLocation.getLongitude();
                location[0] = bestLocation.getLatitude();
            }
        } catch (Throwable e) {
            // Any failure, a SecurityException included, falls through to return whatever the
            // array holds, normally {-1, -1}.
            e.printStackTrace();
            DebugLog.log(e.toString());
        }
        return location;
    }

    /**
     * 动态获取位置，需额外增加ACCESS_COARSE_LOCATION权限
     *
     * @return 位置坐标数组，分别为纬度，经度值
     */
    public static final double[] getLocation() {
        // Only ACCESS_COARSE_LOCATION is checked before the query.
        if (hasLocationPermission()) {
            return queryLastLocation();
        } else {
            return new double[]{-1, -1};
        }
    }

}
