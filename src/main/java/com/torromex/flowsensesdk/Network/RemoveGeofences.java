/*
 * Fetches the list of geofences deleted on the server, removes each one from the local geofence
 * database, then stamps FSLastModifiedDelete with the current time. onPreExecute cancels the task
 * when the local table is empty. The cancelled task still runs doInBackground, where
 * requestGeofenceRemoval returns null, and finishes in onCancelled instead of handleRemovalResult.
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

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class RemoveGeofences extends AsyncTask{

    private Context context;

    public RemoveGeofences(Context context) {
        this.context = context;
    }

    protected List<Object> requestGeofenceRemoval(Object... params){
        if(!this.isCancelled()){
            WebClient webClient = new WebClient();
            return webClient.getDeletedGeofences(DeviceModel.getInstance(context).getInstall_id(), DeviceModel.getInstance(context).getAuth_token(), context);
        } else {
            return null;
        }
    }

    protected void handleRemovalResult(List<Object> geofences){
        String allGeofences = "[]";
        // The "[]" default only affects logging; the loop below still reads geofences itself.
        if(geofences != null)
            allGeofences = geofences.toString();

        Log.v("TorromexSDK", "Finish Update");
        try {
            Log.v("Torromex","Removed geofences: "+allGeofences);
            // Each entry must be a LinkedHashMap holding an "id". A null list, another type or a
            // missing id throws and the catch logs it. Entries removed so far stay removed and the
            // timestamp is not written.
            for(int i = 0; i < geofences.size(); i++){
                LinkedHashMap currentGeofence = (LinkedHashMap)geofences.get(i);
                DBManager_Geofence dbManagerGeofence = DBManager_Geofence.getInstance(DBHelper_Geofence.getInstance(context));
                dbManagerGeofence.removeGeofence(currentGeofence.get("id").toString());
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            // Milliseconds since the epoch at the moment of handling, not a value from the server.
            long lastModified = new Date().getTime();
            editor.putLong("FSLastModifiedDelete", lastModified);
            editor.apply();
        } catch (Exception e){
            Log.v("TorromexSDK",e.toString());
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestGeofenceRemoval(params);
    }

    @Override
    protected void onCancelled() {
        Log.v("TorromexSDK","DB is empty, cancelling removal");
    }

    @Override
    protected void onPostExecute(Object result) {
        handleRemovalResult((List<Object>)result);
    }

    @Override
    protected void onPreExecute() {
        DBManager_Geofence dbManagerGeofence = DBManager_Geofence.getInstance(DBHelper_Geofence.getInstance(context));
        // Runs on the main thread just before doInBackground, so emptiness is checked at execute
        // time.
        if(dbManagerGeofence.isEmpty()) {
            this.cancel(true);
        }
    }
}
