/*
 * Posts a key-value JSON payload for the device and, when the server confirms it, clears the
 * pending changes held in the key-values database. doInBackground sends params[0] with the install
 * id and auth token. onPostExecute parses the reply on the main thread.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.KeyValues.KeyValuesDBHelper;
import com.torromex.flowsensesdk.KeyValues.KeyValuesDBManager;
import com.torromex.flowsensesdk.Model.DeviceModel;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValuesUpdater extends AsyncTask {

    private Context context;
    private DeviceModel deviceModel;
    private String keyValuesJson;

    public KeyValuesUpdater(Context context){
        this.deviceModel = DeviceModel.getInstance(context);
        this.context = context;
    }

    protected String sendKeyValues(String... params){
        WebClient webClient = new WebClient();
        keyValuesJson = params[0];
        return webClient.postDevice(keyValuesJson, deviceModel.getInstall_id(), deviceModel.getAuth_token());
    }

    protected void handleKeyValuesResponse(String responseText){
        Log.v("TorromexSDK","Update Key Values "+responseText);
        if(responseText != null) {
            try {
                JSONObject jsonResponse = new JSONObject(responseText);
                String code = (String) jsonResponse.get("code");
                // Only a string code of 200 or 201 clears the changes; any other code, a null
                // reply or a parse error leaves them in the database.
                if (code.equals("201") || code.equals("200")){
                    KeyValuesDBManager keyValuesManager = KeyValuesDBManager.getInstance(KeyValuesDBHelper.getInstance(context));
                    keyValuesManager.clearChanges();
                }

            } catch (JSONException e) {
                Log.v("Erro ", e.toString());
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Each param must be a String, or Arrays.copyOf throws ArrayStoreException.
        String[] input = java.util.Arrays.copyOf(params, params.length, String[].class);
        return sendKeyValues(input);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleKeyValuesResponse((String) result);
    }
}
