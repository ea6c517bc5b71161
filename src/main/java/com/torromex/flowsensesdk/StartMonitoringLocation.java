package com.torromex.flowsensesdk;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.torromex.flowsensesdk.LocationService.LocationScheduler;

/**
* StartMonitoringLocation
*
* This class check if the access to location was allowed to start monitoring.
*
*/
public class StartMonitoringLocation {

    public StartMonitoringLocation(Context context){
        // Check if the access to location was allowed
        if(getPermissionState(context, Manifest.permission.ACCESS_FINE_LOCATION) == 0 &&
                getPermissionState(context, Manifest.permission.ACCESS_COARSE_LOCATION) == 0) {
            // Run location service
            LocationScheduler.getInstance(context).start();
        } else {
            Log.v("TorromexSDK", "Permission FALSE");
        }
    }

    private int getPermissionState(Context context, String permission){
        if (Build.VERSION.SDK_INT >= 23) {
            if (permission == null) {
                throw new IllegalArgumentException("Permission is null");
            }
            Log.v("TorromexSDK", "SO >= M");
            return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        }
        return 0;
    }
}
