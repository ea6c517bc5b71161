/*
 * Downloads geofences for the device's current latitude and longitude and hands the list to a
 * GeofenceUpdateTask for local processing. doInBackground makes the request with the install id
 * and auth token. onPostExecute logs the result and starts the follow-up task on the main thread.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Model.LocationModel;
import com.torromex.flowsensesdk.geofence.GeofenceUpdateTask;

import java.util.List;

public class UpdateGeofences extends AsyncTask{
    private Context context;

    public UpdateGeofences(Context context) {
        this.context = context;
    }

    protected List<Object> requestGeofences(Object... params) {
        WebClient webClient = new WebClient();
        // Location is read when the task runs, not when it is constructed.
        return webClient.getGeofences(DeviceModel.getInstance(context).getInstall_id(), DeviceModel.getInstance(context).getAuth_token(), LocationModel.getInstance().getLatitude(context), LocationModel.getInstance().getLongitude(context), context);
    }

    protected void handleGeofences(List<Object> geofences){
        String allGeofences = "[]";
        if(geofences != null)
            allGeofences = geofences.toString();

        Log.v("TorromexSDK", "Finish Update");
        Log.v("TorromexSDK", "Received geofences: "+allGeofences);

        // The list is passed on even when null; the "[]" above only changes what is logged.
        GeofenceUpdateTask task = new GeofenceUpdateTask(this.context, geofences);
        task.execute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestGeofences(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleGeofences((List<Object>)result);
    }

}
