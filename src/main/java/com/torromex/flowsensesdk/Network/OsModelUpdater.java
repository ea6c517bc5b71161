/*
 * Reports the device's OS model to the server when the stored OS version differs from the running
 * SDK level, and records whether the report failed so it can be retried. The constructor cancels
 * the task if the versions match. A cancelled AsyncTask still runs doInBackground, where
 * sendOsModel returns null, and then calls onCancelled instead of onPostExecute. On a 200 or 201
 * reply the running SDK level becomes the stored version, so the next construction cancels.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.json.KeyValueJsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class OsModelUpdater extends AsyncTask{

    private Context context;
    private DeviceModel deviceModel;

    public OsModelUpdater(Context context){
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
        // The comparison happens at construction, not at execute time: a stored 30 with SDK_INT 30
        // cancels, while a stored 29 with SDK_INT 30 sends.
        if(deviceModel.getOs_version().intValue() == Build.VERSION.SDK_INT){
            this.cancel(true);
        }
    }

    /**
     * PendingRequestResender reads FSFailedOSVersion to decide whether to run this task again.
     */
    private void saveOsVersionState(boolean failure){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FSFailedOSVersion",failure);
        editor.apply();
    }

    protected String sendOsModel(Object... params){
        if(!this.isCancelled()){
            WebClient webClient = new WebClient();
            KeyValueJsonBuilder jsonBuilder = new KeyValueJsonBuilder();

            String jsonString = jsonBuilder.buildStringJson("os_model",deviceModel.getOs_model());
            Log.v("TorromexSDK","Sending OS Model "+jsonString);
            return webClient.postDevice(jsonString, deviceModel.getInstall_id(), deviceModel.getAuth_token());
        } else {
            return null;
        }
    }

    protected void handleOsModelResponse(String responseText){
        Log.v("TorromexSDK","Update OS Model "+responseText);
        try
        {
            if(responseText != null) {
                JSONObject jsonResponse = new JSONObject(responseText);
                String code = (String) jsonResponse.get("code");
                if (code.equals("201") || code.equals("200")) {
                    deviceModel.setOs_version(Build.VERSION.SDK_INT);
                    saveOsVersionState(false);
                } else {
                    saveOsVersionState(true);
                }
            } else {
                // A null reply counts as a failure, the same as a non-success code; a parse error
                // writes no flag at all.
                saveOsVersionState(true);
            }
        }
        catch (JSONException e) {
            Log.v("Erro",e.toString());
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendOsModel(params);
    }

    @Override
    protected void onCancelled() {
        Log.v("TorromexSDK","OS Version is the same, cancelling update");
    }

    @Override
    protected void onPostExecute(Object result) {
        handleOsModelResponse((String)result);
    }
}
