package com.torromex.flowsensesdk.geofence;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torromex.flowsensesdk.DBHelper.DBHelper_Geofence;
import com.torromex.flowsensesdk.DBHelper.DBManager_Geofence;
import com.torromex.flowsensesdk.Model.GeoRegion;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class GeofenceUpdateTask extends AsyncTask {


	private List<Object> geofences;
	private Context context;
    public GeofenceUpdateTask(Context context, List<Object> geofences ) {
        this.context = context;
        this.geofences = geofences;
    }

    protected String insertGeofences(Object... param) {
        try{
            for (int i = 0; i < geofences.size(); i++) {
                // Each entry must be a map with keys id, N, S, E, W and action, with numeric
                // bounds; a missing key, wrong type or null list throws here and ends in the
                // catch.
                LinkedHashMap geofence =  (LinkedHashMap) geofences.get(i);

                GeoRegion geo = new GeoRegion(geofence.get("id").toString(), ((Number) geofence.get("N")).floatValue(), ((Number) geofence.get("S")).floatValue(), ((Number) geofence.get("E")).floatValue(), ((Number) geofence.get("W")).floatValue(), geofence.get("action").toString());

                // Insert to DB Table
                DBManager_Geofence db = DBManager_Geofence.getInstance(DBHelper_Geofence.getInstance(context));
                db.insertGeofence(geo);
            }
        }catch(Exception e){
            Log.v("TorromexSDK", e.toString());
            // The first failing entry stops the loop, but entries inserted before it stay in the
            // table; null leaves the stored timestamp unchanged.
            return null;
        }
     	return "ok";
    }

    protected void onInsertFinished(String response) {

    	Log.v("TorromexSDK", "Finished Updating Geofence's DB");
        if (geofences == null || response == null) return; // the download or an insert failed: ask again from the same time

    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Written only after every entry was inserted, as epoch milliseconds.
		editor.putLong("FSLastModifiedInsert",  (new Date()).getTime());
		editor.apply();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on a worker thread; the result reaches onPostExecute on the main thread.
        return insertGeofences(params);
    }
    @Override
    protected void onPostExecute(Object response) {
        this.onInsertFinished((String) response);
    }
}
