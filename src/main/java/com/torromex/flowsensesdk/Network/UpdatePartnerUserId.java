/*
 * Sends a new partner user id to the server and keeps the DeviceModel and a retry record in step
 * with the outcome. onPreExecute proceeds only when getTorromex_id is set and the stored partner
 * id differs. Otherwise it cancels, and if the device is unregistered it first marks the update as
 * failed so PendingRequestResender retries later. On a 200 or 201 reply the id is stored on the
 * DeviceModel and the failure flag is cleared. Any other reply, or null, marks failure.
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

public class UpdatePartnerUserId extends AsyncTask{

    private Context context;
    private String partnerUserId;
    private DeviceModel deviceModel;
    /**
     * Set only in onPreExecute; it chooses which message onCancelled logs.
     */
    private boolean deviceNotRegistered = false;

    public UpdatePartnerUserId(Context context, String partnerUserId){
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
        this.partnerUserId = partnerUserId;
    }

    private void savePartnerUserIdFailure(boolean failure){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FSFailedPartnerUserID",failure);
        editor.apply();

        // The id goes to FSPUIDResend only on failure, giving PendingRequestResender the value to
        // resend; on success the old value stays but the flag is false.
        if(failure){
            editor.putString("FSPUIDResend",this.partnerUserId);
            editor.apply();
        }
    }

    protected String sendPartnerUserId(Object... params){
        if(!this.isCancelled()){

            WebClient webClient = new WebClient();
            KeyValueJsonBuilder jsonBuilder = new KeyValueJsonBuilder();

            String jsonString = jsonBuilder.buildStringJson("partner_user_id", partnerUserId);
            Log.v("TorromexSDK","Partner User ID "+jsonString);
            return webClient.postDevice(jsonString, deviceModel.getInstall_id(), deviceModel.getAuth_token());
        } else {
            return null;
        }

    }

    protected void handlePartnerUserIdResponse(String responseText){
        Log.v("TorromexSDK","Update Partner User ID "+responseText);
        try
        {
            if(responseText != null)
            {
                JSONObject jsonResponse = new JSONObject(responseText);
                String code = (String) jsonResponse.get("code");
                if(code.equals("201") || code.equals("200"))
                {
                    deviceModel.setPartner_user_id(this.partnerUserId);
                    savePartnerUserIdFailure(false);
                } else {
                    savePartnerUserIdFailure(true);
                }
            } else {
                savePartnerUserIdFailure(true);
            }

        }
        catch (JSONException e) {
            Log.v("Erro",e.toString());
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendPartnerUserId(params);
    }

    @Override
    protected void onCancelled() {
        if(this.deviceNotRegistered)
            Log.v("TorromexSDK","Device is not registered yet, sending PUID later");
        else
            Log.v("TorromexSDK","PartnerUserID is the same, cancelling update");
    }

    @Override
    protected void onPostExecute(Object result) {
        handlePartnerUserIdResponse((String)result);
    }

    @Override
    protected void onPreExecute() {
        // Example: with no id yet, failure is saved with the resend id and the task cancels. A
        // registered device with stored "a" and new "b" returns early and sends. Stored "b" with
        // new "b" falls through to cancel.
        if(deviceModel.getTorromex_id() == null){
            savePartnerUserIdFailure(true);
            this.deviceNotRegistered = true;
        }else if(!deviceModel.getPartner_user_id().equals(partnerUserId)){
            return;
        }
        this.cancel(true);
    }
}
