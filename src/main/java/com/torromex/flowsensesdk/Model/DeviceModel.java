/*
 * Keeps device, partner, campaign, geofence and push settings in the app's default
 * SharedPreferences, one key per value, so they outlive the process. Callers normally go through
 * getInstance, which wraps the application context. Setters write through an editor with apply.
 * Most getters read the key back from preferences instead of from the fields, so a value set on
 * one instance is seen by any other. A few values are computed on each call instead of stored, and
 * the sent-points counter lives only in memory.
 */
package com.torromex.flowsensesdk.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

public class DeviceModel {

    /**
     * Shared instance, built lazily by getInstance and null until the first call.
     */
    private static DeviceModel instance;
    private String appName, partnerToken, osDeviceId;
    private Context context;
    private String installId = null, campaignId = "", geofenceId = "", campaignName = "", osModel = "";
    private String authToken = "";
    private String pushToken = "";
    private String torromexId = "";
    private boolean isLocationOn = false, stopSendingCheckIn = false;
    /**
     * Reassigned to the default preferences at the start of each accessor, so it carries no state
     * from one call to the next.
     */
    private SharedPreferences prefs;

    /**
     * Counted in memory only: it starts at zero for each instance and each process, and unlike the
     * other values it is never written to preferences.
     */
    private int sentPoints = 0;

    /**
     * Public, so callers can bypass getInstance; such an instance still shares every
     * preference-backed value but keeps its own sentPoints counter and whatever context it is
     * given.
     */
    public DeviceModel(Context context) {
        this.context = context;
        partnerToken = "";
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances. The application
     * context is kept so the singleton does not hold an activity, and later calls ignore their
     * context argument.
     */
    public static synchronized DeviceModel getInstance(Context context) {
        if (instance == null)
            instance = new DeviceModel(context.getApplicationContext());
        return instance;
    }

    public boolean getAd_enabled() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // False when the key was never written.
        return prefs.getBoolean("FSad_enabled", false);
    }

    public void setAd_enabled(boolean value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FSad_enabled", value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after already sees the new value.
        editor.apply();
    }

    public String getAdvertising_id() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null, not an empty string, until an ID has been stored.
        return prefs.getString("FSAdvertisingID", null);
    }

    public void setAdvertising_id(String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSAdvertisingID", value);
        editor.apply();
    }

    public String getApp_name() {
        // Computed from the stored context's package name on each call, not read from preferences.
        return context.getPackageName();
    }

    public void setApp_name(String value) {
        this.appName = value;
    }

    public String getAuth_token() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the same FSPartnerToken key that setAuth_token writes; empty string when unset.
        return prefs.getString("FSPartnerToken", "");
    }

    public void setAuth_token(String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        authToken = value;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSPartnerToken", value);
        editor.apply();
    }

    public String getCampaign_id() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until a campaign ID has been stored.
        return prefs.getString("FSCampaignID", null);
    }

    public Long getCheckInTime() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Zero means no check-in time is recorded, which is the value resetCheckIn writes.
        return prefs.getLong("FSCheckInFirst", 0);
    }

    public void setCheckInTime(Long value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("FSCheckInFirst", value);
        editor.apply();
    }

    /**
     * Clears both check-in values together: the stop flag goes back to false and the time to 0.
     */
    public void resetCheckIn() {
        setStopSendingCheckIn(false);
        setCheckInTime(0L);
    }

    public void setCampaign_id(String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        campaignId = value;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSCampaignID", value);
        editor.apply();
    }

    public String getTorromex_id() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads key FSPersonaUUID; null when unset.
        return prefs.getString("FSPersonaUUID", null);
    }

    public void setTorromex_id(String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        torromexId = value;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSPersonaUUID", value);
        editor.apply();
    }

    public String getGeofenceID(){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the stored label, or an empty string when none was stored.
        return prefs.getString("FSInsideGeofence", "");
    }

    public boolean isInsideHome(){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // True only for the exact, case-sensitive label "home"; "Home" gives false.
        if(prefs.getString("FSInsideGeofence", "").equals("home"))
            return true;
        else
            return false;
    }

    public boolean isInsideWork(){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return (prefs.getString("FSInsideGeofence", "").equals("work"));
    }

    public boolean isInsideGeofence(){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // True for any non-empty label, including ones other than home or work.
        return (!prefs.getString("FSInsideGeofence", "").equals(""));
    }

    /**
     * Passing null removes the key, which the geofence checks then read as an empty string.
     */
    public void setInsideGeofence(String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSInsideGeofence", value);
        editor.apply();
    }

    public String getInstall_id() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("FSDeviceUniqueID", null);
    }

    public void setInstall_id(String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        installId = value;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSDeviceUniqueID", value);
        editor.apply();
    }

    public boolean is_location_on() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the persisted flag, not the isLocationOn field; false when unset.
        return prefs.getBoolean("FSIsLocationOn", false);
    }

    public void setIs_location_on(boolean value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.isLocationOn = value;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FSIsLocationOn", value);
        editor.apply();
    }

    public String getOs_device_id() {
        return "";
    }

    public void setOs_device_id(String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.osDeviceId = value;
    }

    public String getOs_model() {
        // Built from the running API level, so API 33 gives "Android_33".
        return "Android_"+android.os.Build.VERSION.SDK_INT;
    }

    public void setOs_model(String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.osModel = value;
    }

    public Integer getOs_version() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the running API level when no version was stored.
        return prefs.getInt("OSVersion", Build.VERSION.SDK_INT);
    }

    public void setOs_version(Integer value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("OSVersion", value);
        editor.apply();
    }

    public String getPartner_id() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until a partner ID has been stored.
        return prefs.getString("FSPartnerUUID", null);
    }

    public void setPartner_id(String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSPartnerUUID", value);
        editor.apply();
    }

    public String getPartner_user_id() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("FSPartnerUserID", "");
    }

    public void setPartner_user_id(String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSPartnerUserID", value);
        editor.apply();
    }

    public String getPush_token() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until a push token has been stored.
        return prefs.getString("FSPushToken", null);
    }

    public void setPush_token(String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.pushToken = value;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSPushToken", value);
        editor.apply();
    }

    public String getSdk_version() {
        // Constant for this build; setSdk_version writes a separate stored key and does not change
        // it.
        return "4.0.1.1";
    }

    public String getStoredSdk_version() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "0.0" when setSdk_version has never been called.
        return prefs.getString("FSStoredSDKVersion", "0.0");
    }

    public void setSdk_version(String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FSStoredSDKVersion", value);
        editor.apply();
    }

    public int getSentPoints() {
        return sentPoints;
    }

    public void increaseSentPoints() {
        // Adds one to the in-memory counter, which goes back to zero through resetSentPoints or a
        // new process.
        sentPoints++;
    }

    public void resetSentPoints() {
        sentPoints = 0;
    }

    public boolean isAllowedToShowPush(){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so pushes count as allowed until set to false.
        return prefs.getBoolean("FSPush_Allowed", true);
    }

    public void setAllowedToShowPush(boolean value){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FSPush_Allowed", value);
        editor.apply();
    }

    public boolean stopSendingCheckIn(){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // False when unset; written by setStopSendingCheckIn and resetCheckIn.
        return prefs.getBoolean("FSStopSendingCheckIn", false);
    }

    public void setStopSendingCheckIn(boolean b){
        // Logs each change at verbose level before persisting it.
        Log.v("TorromexSDK", "Setting stopSendingCheckIn to " + b);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FSStopSendingCheckIn", b);
        editor.apply();
    }

    public boolean sentTokenToServer() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // False until setSentTokenToServer(true) has been called.
        return prefs.getBoolean("FSSentTokenToServer", false);
    }

    public void setSentTokenToServer(boolean b) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FSSentTokenToServer", b);
        editor.apply();
    }
}
