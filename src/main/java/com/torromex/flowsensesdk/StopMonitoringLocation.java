/*
 * Constructing an instance stops location scheduling through
 * LocationScheduler.getInstance(context).stop(); the object itself keeps no state.
 */
package com.torromex.flowsensesdk;

import android.content.Context;

import com.torromex.flowsensesdk.LocationService.LocationScheduler;

public class StopMonitoringLocation {

public StopMonitoringLocation(Context context){
        // Run stop location service
        LocationScheduler.getInstance(context).stop();
    }
}
