package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.json.KeyValueJsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the location-on state and copies it into the device model only once the server accepts it.
 */
public class LocationStatusUpdater extends AsyncTask {

    private DeviceModel deviceModel;
    private boolean locationOn = false;

    public LocationStatusUpdater(Context context, boolean locationOn) {
        this.deviceModel = DeviceModel.getInstance(context);
        this.locationOn = locationOn;
    }

    protected String sendLocationOn(Object... objects) {
        WebClient webClient = new WebClient();
        KeyValueJsonBuilder jsonBuilder = new KeyValueJsonBuilder();

        String jsonString = jsonBuilder.buildBooleanJson("is_location_on", this.locationOn);

        return webClient.postDevice(jsonString, deviceModel.getInstall_id(), deviceModel.getAuth_token());
    }

    protected void handleLocationResponse(String responseText) {
        Log.v("TorromexSDK", "Update Location On " + responseText);
        if (responseText != null) {
            try {
                JSONObject jsonResponse = new JSONObject(responseText);
                String code = (String) jsonResponse.get("code");
                // Any other code, a null response or unparsable JSON leaves the stored value
                // unchanged.
                if (code.equals("201") || code.equals("200"))
                    deviceModel.setIs_location_on(this.locationOn);

            } catch (JSONException e) {
                Log.v("Erro", e.toString());
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendLocationOn(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread with the string returned by doInBackground.
        handleLocationResponse((String) result);
    }
}
