package com.torromex.flowsensesdk.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Location values are persisted in default SharedPreferences under "FSLocation…" keys, so they
 * survive restarts; the getters read those prefs, not the fields.
 */
public class LocationModel implements Serializable {

    private static LocationModel instance = null;
    private String latitude, longitude, date, time;
    private int count = 0;
    private float accuracy;

    private float minAccuracy = 0, maxAccuracy = 0;

    public LocationModel() {
    }

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls get the same
     * object. The public constructor still allows separate instances.
     */
    public static synchronized LocationModel getInstance() {
        if (instance == null)
            instance = new LocationModel();
        return instance;
    }

    public String getLatitude(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "0.0" until a latitude has been stored; the string is returned as set, unparsed.
        return prefs.getString("FSLocationLat", "0.0");
    }

    public void setLatitude(String latitude, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSLocationLat", latitude);
        // apply() writes to disk asynchronously, but a following get already sees the new value.
        editor.apply();
        this.latitude = latitude;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getAccuracy(){
        return accuracy;
    }

    public String getLongitude(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("FSLocationLon", "0.0");
    }

    public void setLongitude(String longitude, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSLocationLon", longitude);
        editor.apply();
        this.longitude = longitude;
    }

    public String getDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("FSLocationDate", "1970-01-01 00:00:00 Z");
    }

    public void setDate(Long datetime, Context context) {
        // Format "yyyy-MM-dd HH:mm:ss Z" in the device's default time zone
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        sdf.setTimeZone(TimeZone.getDefault());

        // If parsing fails, the empty string is stored, so getDate then returns "" rather than its
        // default.
        String sdfDate = "";
        try {
            //Parsing the string date with the timezone to a Date object
            Date unixWithTimeSetTZDate = sdf.parse(sdf.format(datetime));
            //Converting the date object back to a string in the same format (ex.: "2016-01-21 15:23:30 Z")
            sdfDate = sdf.format(unixWithTimeSetTZDate);
        } catch (ParseException e) {
            Log.e("TorromexSDK", e.toString());
        }
        this.date = sdfDate;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSLocationDate", sdfDate);
        editor.apply();
    }

    public long getLongTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 means no time has been stored yet.
        return prefs.getLong("FSLocationLongTime", 0);
    }

    public void setLongTime(long longTime, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("FSLocationLongTime", longTime);
        editor.apply();
    }

    /**
     * Takes epoch milliseconds and keeps only the 24-hour clock part in the default time zone;
     * held in memory only, not persisted.
     */
    public void setTime(Long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        this.time = format.format(time);
    }

    @Override
    public String toString() {
        // Uses the fields, not prefs, so a side prints "null" until its setter has run on this
        // instance.
        return latitude + "º / " + longitude + "º";
    }

    public void setCount(int count) {
        this.count = count;
    }

}
