/*
 * Asks the server for the device's current campaign and, when the reply parses and holds a
 * campaign id, rebuilds the local geofence store from scratch. doInBackground posts with the
 * install id and auth token. onPostExecute then hands the raw reply to handleCampaignResponse on
 * the main thread. That method stores the campaign id, empties the geofence table, zeroes
 * FSLastModifiedInsert and starts an UpdateGeofences task to refill the table.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torromex.flowsensesdk.DBHelper.DBHelper_Geofence;
import com.torromex.flowsensesdk.DBHelper.DBManager_Geofence;
import com.torromex.flowsensesdk.Model.DeviceModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignUpdater extends AsyncTask {

    private Context context;
    private DeviceModel deviceModel;

    public CampaignUpdater(Context context) {
        this.deviceModel = DeviceModel.getInstance(context);
        this.context = context;
    }

    protected String requestCampaign(Object... params) {
        WebClient webClient = new WebClient();
        // The body is an empty string, so only the install id and auth token identify the device;
        // the returned text goes unchanged to onPostExecute.
        return webClient.postDevice("", deviceModel.getInstall_id(), deviceModel.getAuth_token());
    }

    protected void handleCampaignResponse(String responseText) {
        Log.v("TorromexSDK", "Update Campaign " + responseText);
        if (responseText != null) {
            try {
                JSONObject jsonResponse = new JSONObject(responseText);
                // A reply without campaign_uuid throws here, so the geofence table is left
                // untouched and no refresh starts.
                String campaign_update = (String) jsonResponse.get("campaign_uuid");
                if (!campaign_update.equals(deviceModel.getCampaign_id())) {
                    deviceModel.setCampaign_id(campaign_update);
                }
                // The drop, the zeroed timestamp and the new fetch run even when the campaign id
                // is unchanged.
                DBManager_Geofence dbManagerGeofence = DBManager_Geofence.getInstance(DBHelper_Geofence.getInstance(context));
                dbManagerGeofence.dropDB();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("FSLastModifiedInsert",0);
                editor.apply();
                UpdateGeofences update = new UpdateGeofences(context);
                update.execute();
            } catch (JSONException e) {
                Log.v("Erro ", e.toString());
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestCampaign(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleCampaignResponse((String) result);
    }
}
