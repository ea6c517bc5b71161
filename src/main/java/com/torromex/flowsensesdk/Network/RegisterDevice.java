package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.PushNotification.PushServiceStarter;
import com.torromex.flowsensesdk.json.DeviceInfoJsonBuilder;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDevice extends AsyncTask {

    private Context context;
    private DeviceModel deviceModel;

    public RegisterDevice(Context context) {
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
    }

    /**
     * Runs in the background because the advertising id lookup blocks. Every call creates a new
     * install id, replacing the one from any earlier registration.
     */
    protected String registerDevice(String... device_info)
    {
        deviceModel.setSdk_version("4.0.1.1");

        /*
        Generate new random UUID
         */

        deviceModel.setInstall_id(UUID.randomUUID().toString());

        // If the advertising id cannot be read, the error is only logged and registration goes on
        // without it.
        try
        {
            deviceModel.setAdvertising_id(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
            deviceModel.setAd_enabled(!AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled());
        }
        catch (Exception e){
            Log.e("TorromexSDK",e.toString());
        }

        WebClient webClient = new WebClient();
        DeviceInfoJsonBuilder jsonBuilder = new DeviceInfoJsonBuilder(context);

        String jsonString = jsonBuilder.buildDeviceInfoJson();
        Log.v("TorromexSDK", "JSON envio cadastro " + jsonString);
        return webClient.postNewDevice(jsonString,deviceModel.getAuth_token());
    }

    protected void handleRegistrationResponse(String response)
    {
        Log.v("TorromexSDK", "Cadastro " + response);
        if(response != null){
            try {
                JSONObject jsonResponse = new JSONObject(response);
                String code = (String) jsonResponse.get("code");
                // If partner_uuid, torromex_uuid or campaign_uuid is missing, get throws
                // JSONException. The remaining ids, resend and geofence update are then skipped.
                if(code.equals("201") || code.equals("200")) {
                    Log.v("TorromexSDK","Successfully registered device");
                    Log.v("TorromexSDK",jsonResponse.toString());
                    deviceModel.setPartner_id((String) jsonResponse.get("partner_uuid"));
                    deviceModel.setTorromex_id((String) jsonResponse.get("torromex_uuid"));
                    deviceModel.setCampaign_id((String) jsonResponse.get("campaign_uuid"));
                    PushServiceStarter pushStarter = new PushServiceStarter(context);
                    // Pending requests are resent and geofences updated only after the returned
                    // ids are stored.
                    PendingRequestResender resender = new PendingRequestResender();
                    resender.resendFailedRequests(context);
                    UpdateGeofences updateGeofences = new UpdateGeofences(context);
                    updateGeofences.execute();
                }
            } catch (JSONException e) {
                Log.v("TorromexSDK","Erro "+e.toString());
            }
        }

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Every param must be a String, or copyOf throws ArrayStoreException.
        String[] input = java.util.Arrays.copyOf(params, params.length, String[].class);
        return registerDevice(input);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleRegistrationResponse((String)result);
    }
}
