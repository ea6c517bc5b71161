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

/**
 * Posts a departure in the background, then on the main thread records whether it failed and must
 * be sent again.
 */
public class DepartureSender extends AsyncTask{

    private Context context;
    private DeviceModel deviceModel;
    private boolean resetFailedFlag;
    private String departureJson;

    public DepartureSender(String departureJson, Context context, boolean resetFailedFlag){
        Log.v("TorromexSDK","Sending departure");
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
        this.resetFailedFlag = resetFailedFlag;
        this.departureJson = departureJson;
    }

    /**
     * The flag and the payload are always written together, so a failed departure keeps the JSON
     * needed to resend it.
     */
    private void saveDepartureState(boolean failure){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FSFailedDeparture",failure);
        editor.putString("FSFailedDepartureJSON",this.departureJson);
        editor.apply();
    }

    protected String sendDeparture(String... params){
        WebClient webClient = new WebClient();
        return webClient.postDeparture(departureJson, deviceModel.getInstall_id(), deviceModel.getAuth_token());
    }

    protected void handleDepartureResponse(String responseText){
        Log.v("TorromexSDK","Check-in Departure " + responseText);
        try
        {
            if(responseText != null)
            {
                JSONObject jsonResponse = new JSONObject(responseText);
                // The code is read as a string; only "200" and "201" count as success.
                String code = (String) jsonResponse.get("code");
                if(code.equals("201") || code.equals("200"))
                {
                    if (deviceModel.getGeofenceID().equals("home")) {
                        GeofenceNotifier geofenceNotifier = new GeofenceNotifier(context);
                        geofenceNotifier.notifyHomeDeparture();
                    } else if (deviceModel.getGeofenceID().equals("work")){
                        GeofenceNotifier geofenceNotifier = new GeofenceNotifier(context);
                        geofenceNotifier.notifyWorkDeparture();
                    }
                    // The geofence is cleared only after the server accepts the departure and the
                    // notifier has been called.
                    deviceModel.setInsideGeofence("");
                    saveDepartureState(false);
                } else {
                    saveDepartureState(true);
                }
            } else {
                saveDepartureState(true);
            }
            // When resetFailedFlag is set, the flag ends up false even if this send failed.
            if(this.resetFailedFlag){
                saveDepartureState(false);
            }
        }
        catch (JSONException e) {
            Log.v("Erro ",e.toString());
            saveDepartureState(true);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Every param must be a String, or copyOf throws ArrayStoreException.
        String[] input = java.util.Arrays.copyOf(params, params.length, String[].class);
        return sendDeparture(input);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread with the string returned by doInBackground.
        handleDepartureResponse((String)result);
    }
}
