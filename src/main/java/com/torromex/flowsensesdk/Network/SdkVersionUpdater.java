/*
 * Sends the current SDK version to the server off the main thread and records the outcome. The
 * constructor cancels the task up front when the stored version already matches the constant.
 * Otherwise doInBackground PATCHes the device record with the version. onPostExecute then reads
 * the reply's "code". On 200 or 201 it saves the constant as the stored version and clears a
 * failure flag in the default SharedPreferences; any other code sets that flag.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.json.KeyValueJsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkVersionUpdater extends AsyncTask {

    private DeviceModel deviceModel;
    private Context context;

    public SdkVersionUpdater(Context context){
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);

        //if stored sdk_version and current sdk_version are equal, do nothing
        if("4.0.1.1".equals(deviceModel.getStoredSdk_version())){
            this.cancel(true);
        }

    }

    private void setFailedSdkVersion(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putBoolean("FSFailedSDKVersion", value);
        prefsEditor.apply();
    }

    protected String sendSdkVersion(Object... params){
        // A task cancelled in the constructor returns null here with no network call; AsyncTask
        // then calls onCancelled instead of onPostExecute, so no failure gets recorded.
        if(!isCancelled()){
            WebClient webClient = new WebClient();
            KeyValueJsonBuilder jb = new KeyValueJsonBuilder();
            String content = jb.buildStringJson("sdk_version", deviceModel.getSdk_version());
            Log.v("TorromexSDK", "Sending SDK Version " + content);
            return webClient.patchDevice(content, deviceModel.getInstall_id(), deviceModel.getAuth_token());
        }
        return null;
    }

    protected void handleSdkVersionResponse(String response){
        Log.v("TorromexSDK","Update SDK Version " + response);
        JSONObject jsonObject;
        try {
            // The empty default makes a null response fall through to the failure branch and set
            // the flag.
            String statusCode = "";
            if(response!=null){
                jsonObject = new JSONObject(response);
                statusCode = (String) jsonObject.get("code");
            }
            if (statusCode.equals("201") || statusCode.equals("200")){
                deviceModel.setSdk_version("4.0.1.1");
                setFailedSdkVersion(false);
            }else{
                setFailedSdkVersion(true);
            }
        } catch (JSONException e) {
            Log.v("Erro", e.toString());
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendSdkVersion(params);
    }

    @Override
    protected void onCancelled(){
        Log.v("TorromexSDK","SDK Version is the same, cancelling update");
    }

    @Override
    protected void onPostExecute(Object response) {
        handleSdkVersionResponse((String) response);
    }

}
