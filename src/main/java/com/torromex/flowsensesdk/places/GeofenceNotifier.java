/*
 * Each of the four public methods logs and sends one broadcast whose action is one of the fixed
 * constants, with no extras, so the action string alone tells receivers which event happened.
 */
package com.torromex.flowsensesdk.places;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Tells the host app (a broadcast limited to its own package) that the user arrived at or left home or work.
 */
public class GeofenceNotifier {

    /**
     * Receivers match these exact strings, so changing a value stops delivery to any filter that
     * still uses the old one.
     */
    public static final String ACTION_HOME_ARRIVAL = "com.torromex.flowsensesdk.HOME_ARRIVAL";
    public static final String ACTION_WORK_ARRIVAL = "com.torromex.flowsensesdk.WORK_ARRIVAL";
    public static final String ACTION_HOME_DEPARTURE = "com.torromex.flowsensesdk.HOME_DEPARTURE";
    public static final String ACTION_WORK_DEPARTURE = "com.torromex.flowsensesdk.WORK_DEPARTURE";

    private Context context;

    public GeofenceNotifier(Context context) {
        this.context = context;
    }

    private void notify(String action) {
        Log.v("TorromexSDK", "Geofence notification " + action);
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    public void notifyHomeArrival() {
        notify(ACTION_HOME_ARRIVAL);
    }

    public void notifyWorkArrival() {
        notify(ACTION_WORK_ARRIVAL);
    }

    public void notifyHomeDeparture() {
        notify(ACTION_HOME_DEPARTURE);
    }

    public void notifyWorkDeparture() {
        notify(ACTION_WORK_DEPARTURE);
    }
}
