package com.torromex.flowsensesdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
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

    /**
     * Monitoring starts only when both fine and coarse location are granted; otherwise it only
     * logs, and nothing is scheduled.
     */
    public StartMonitoringLocation(Context context){
        // Check if the access to location was allowed
        if(getPermissionState(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                getPermissionState(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Run location service
            LocationScheduler.getInstance(context).start();
        } else {
            Log.v("TorromexSDK", "Permission FALSE");
        }
    }

    /**
     * Below Android M permissions are granted at install time, so this reports granted without
     * checking. A null permission throws only on M and above.
     */
    private int getPermissionState(Context context, String permission){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permission == null) {
                throw new IllegalArgumentException("Permission is null");
            }
            Log.v("TorromexSDK", "SO >= M");
            return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        }
        return PackageManager.PERMISSION_GRANTED;
    }
}
