/*
 * Sends a check-in payload to the device endpoint with PATCH and turns the server's verdict into
 * local geofence state and a persisted retry flag. doInBackground keeps the payload in checkInJson
 * and makes the call. onPostExecute passes the reply to handleCheckInResponse. On code 200 or 201
 * it applies stop_sending and poi_unique_uuid to the DeviceModel and may fire a home or work
 * arrival notification. Every outcome except a reply that fails to parse or lacks a code ends in
 * saveCheckInState, which records FSFailedCheckIn together with the last payload.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.places.GeofenceNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInSender extends AsyncTask {

    private Context context;
    private DeviceModel deviceModel;
    /**
     * When true, the failed flag is forced back to false after the response is handled, whatever
     * the outcome was.
     */
    private boolean resetFailedFlag;
    private String checkInJson;

    public CheckInSender(Context context, boolean resetFailedFlag) {
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
        this.resetFailedFlag = resetFailedFlag;
    }

    /**
     * Stores the flag with the payload that sendCheckIn sent, so a failed check-in keeps its JSON
     * under FSCheckin.
     */
    private void saveCheckInState(boolean failure) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FSFailedCheckIn", failure);
        editor.apply();
        editor.putString("FSCheckin",checkInJson);
        editor.apply();
    }

    protected String sendCheckIn(String... params) {
        checkInJson = params[0];
        WebClient webClient = new WebClient();
        return webClient.patchDevice(params[0], deviceModel.getInstall_id(), deviceModel.getAuth_token());
    }

    protected void handleCheckInResponse(String responseText) {
        Log.v("TorromexSDK", "Update Check-in " + responseText);
        try {
            if (responseText != null) {
                JSONObject jsonResponse = new JSONObject(responseText);
                String code = (String) jsonResponse.get("code");
                if (code.equals("201") || code.equals("200")) {
                    try{
                        // A missing stop_sending or poi_unique_uuid lands in the inner catch, yet
                        // the check-in still counts as delivered and the failed flag is cleared.
                        boolean stopSending = (Boolean) jsonResponse.get("stop_sending");
                        String geofenceId = (String) jsonResponse.get("poi_unique_uuid");
                        deviceModel.setStopSendingCheckIn(stopSending);
                        if (!geofenceId.equals("")) {
                            Log.v("TorromexSDK","User is in fact inside of the geofence : "+geofenceId);
                            // Notifications fire only when the geofence changes: a second reply of
                            // "home" while already inside "home" does nothing.
                            if(!geofenceId.equals(deviceModel.getGeofenceID())){
                                deviceModel.setInsideGeofence(geofenceId);
                                if (geofenceId.equals("home")) {
                                    GeofenceNotifier geofenceNotifier = new GeofenceNotifier(context);
                                    geofenceNotifier.notifyHomeArrival();
                                } else if (geofenceId.equals("work")) {
                                    GeofenceNotifier geofenceNotifier = new GeofenceNotifier(context);
                                    geofenceNotifier.notifyWorkArrival();
                                }
                            }
                        } else {
                            // An empty id clears both the check-in time and the stored geofence.
                            deviceModel.setCheckInTime(0L);
                            deviceModel.setInsideGeofence("");
                        }
                    }catch (JSONException e) {
                        Log.v("Erro ", e.toString());
                    }
                    saveCheckInState(false);
                } else {
                    saveCheckInState(true);
                }
            } else {
                saveCheckInState(true);
            }
            if (this.resetFailedFlag) {
                saveCheckInState(false);
            }
        } catch (JSONException e) {
            Log.v("Erro ", e.toString());
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Each param must be a String, or copying into a String[] throws ArrayStoreException; only
        // the first element is sent.
        String[] input = java.util.Arrays.copyOf(params, params.length, String[].class);
        return sendCheckIn(input);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleCheckInResponse((String)result);
    }
}
