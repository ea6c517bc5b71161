/*
 * Persists the state of one event in the default SharedPreferences, so it survives process
 * restarts: start and end timestamps, position, accuracy, sigma, a long time value, a point count
 * and an ongoing flag. getInstance hands out one shared instance bound to the application context.
 * Setters store each value with apply, and every getter reads preferences, so the instance fields
 * only mirror the last value set. getDuration combines the two stored timestamps. reset clears
 * only the ongoing flag and the point count.
 */
package com.torromex.flowsensesdk.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EventModel {

    private Context context;
    private static EventModel instance = null;
    private boolean ongoing = false;
    private int points = 0;
    private String start_datetime, end_datetime;
    private double sigma;
    private float accuracy;

    /**
     * Private; instances come only from getInstance.
     */
    private EventModel(Context context){
        this.context = context;
    }

    /**
     * Synchronized lazy creation; the application context is kept, and later calls ignore their
     * argument.
     */
    public static synchronized EventModel getInstance(Context context){
        if(instance == null)
            instance = new EventModel(context.getApplicationContext());
        return instance;
    }

    public void setStart_datetime(String start_datetime) {
        this.start_datetime = start_datetime;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSEventStart", start_datetime);
        editor.apply();
    }

    public String getStart_datetime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until a start time is stored; getDuration needs it in the "yyyy-MM-dd HH:mm:ss Z"
        // form.
        return prefs.getString("FSEventStart", null);
    }

    public void setEnd_datetime(String end_datetime) {
        this.end_datetime = end_datetime;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSEventEnd", end_datetime);
        editor.apply();
    }

    public String getEnd_datetime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("FSEventEnd", null);
    }

    public void setSigma(double sigma) {
        this.sigma = sigma;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Narrowed to float because SharedPreferences has no double type, so getSigma returns only
        // float precision.
        editor.putFloat("FSEventSigma", (float) sigma);
        editor.apply();
    }

    public double getSigma() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when unset.
        return prefs.getFloat("FSEventSigma", 0);
    }

    public double getLatitude() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat("FSEventLatitude", 0);
    }

    public void setLatitude(double latitude) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as float like sigma, which keeps roughly seven significant digits of the
        // coordinate.
        editor.putFloat("FSEventLatitude", (float) latitude);
        editor.apply();
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FSEventOngoing", ongoing);
        editor.apply();
    }

    public boolean isOngoing() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("FSEventOngoing", false);
    }

    public void setLong_time(long long_time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("FSEventLongTime", long_time);
        editor.apply();
    }

    public long getLong_time() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when unset.
        return  prefs.getLong("FSEventLongTime", 0);
    }


    public void setLongitude(double longitude) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("FSEventLongitude", (float) longitude);
        editor.apply();
    }

    public double getLongitude() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat("FSEventLongitude", 0);
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("FSEventAccuracy", accuracy);
        editor.apply();
    }

    public float getAccuracy() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat("FSEventAccuracy", 0);
    }

    public void setPoints(int points) {
        this.points = points;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("EventPoints", points);
        editor.apply();
    }

    /**
     * Starts from the persisted count rather than the field, so it continues from what an earlier
     * process saved: a stored 4 becomes 5 in both the field and preferences.
     */
    public void increasePoints() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        points = prefs.getInt("EventPoints", 0);
        points++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("EventPoints", points);
        editor.apply();
    }

    public int getPoints() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("EventPoints", 0);
    }

    public long getDuration() {
        try {
            // Z reads a numeric offset such as +0000, so each stored string carries its own zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            Date startDate = sdf.parse(getStart_datetime());
            Date endDate = sdf.parse(getEnd_datetime());
            // Start 10:00:00 and end 10:01:30 with the same offset give 90000 ms, returned as 90.
            // Integer division drops any fraction, and an end before the start gives a negative
            // result.
            long duration_mill = endDate.getTime() - startDate.getTime();
            return duration_mill / 1000;
        } catch (ParseException e) {
            Log.e("TorromexSDK", e.toString());
        }
        // Reached only after a ParseException, so -1 means a stored timestamp did not match the
        // pattern.
        return -1;
    }

    /**
     * Leaves timestamps, position, accuracy, sigma and long time as stored.
     */
    public void reset(){
        setOngoing(false);
        setPoints(0);
    }
}
