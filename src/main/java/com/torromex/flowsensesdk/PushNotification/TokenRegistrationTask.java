package com.torromex.flowsensesdk.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Network.WebClient;
import com.torromex.flowsensesdk.json.PushTokenJsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the push token to the server for this install and records in shared preferences whether
 * the send failed.
 */
public class TokenRegistrationTask extends AsyncTask {
    private String token;
    private DeviceModel deviceModel;
    private Context context;

    public TokenRegistrationTask(Context context, String token) {
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
        this.token = token;
    }

    // Remembers whether sending failed, keeping the token so it can be resent.
    private void markTokenFailed(boolean value) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("FSFailedPushToken", value);
        editor.apply();
        // The token is saved for resending only on failure. A later success clears the flag but
        // leaves FSPTResend in place.
        if (value) {
            editor.putString("FSPTResend", token);
            editor.apply();
        }
    }


    protected String sendRegistration(Object... params) {

        // isCancelled is true when onPreExecute found the token already stored.
        if (!isCancelled()) {
            WebClient webClient = new WebClient();
            String json = new PushTokenJsonBuilder().buildPushTokenJson(token);
            Log.v("TorromexSDK", "JSON envio cadastro " + json);
            return webClient.patchDevice(
                    json,
                    this.deviceModel.getInstall_id(),
                    this.deviceModel.getAuth_token());
        } else {
            return null;
        }
    }


    protected void handleResponse(String result) {

        Log.v("TorromexSDK", "Token "+result);

        try {
            String code = null;
            if (result != null){
                JSONObject jsonObject = new JSONObject(result);
                // "code" must be a JSON string, and only "200" or "201" count as accepted. A
                // missing key throws JSONException, which is recorded as a failure.
                code = (String) jsonObject.get("code");
                if (code.equals("201") || code.equals("200")) {
                    Log.v("TorromexSDK", "Token aceito");
                    this.deviceModel.setSentTokenToServer(true);
                    this.deviceModel.setPush_token(token);
                    markTokenFailed(false);
                } else {
                    markTokenFailed(true);
                }

            }else {
                markTokenFailed(true);}
        } catch (JSONException e) {
            Log.v("TorromexSDK", "Token com erro"+ e.toString());
            markTokenFailed(true);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendRegistration(params);
    }

    @Override
    protected void onCancelled() {
        Log.v("TorromexSDK", "Push token is the same, cancelling update");
    }

    @Override
    protected void onPreExecute() {
        // An unchanged token cancels the task. Cancelled tasks get onCancelled instead of
        // onPostExecute, so nothing is written to preferences.
        if (this.deviceModel.getPush_token()  != null && this.deviceModel.getPush_token().equals(token)) {
            cancel(true);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResponse((String) o);
    }
}
