package com.torromex.flowsensesdk.PushNotification;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torromex.flowsensesdk.DBHelper.DBHelper_Geofence;
import com.torromex.flowsensesdk.DBHelper.DBManager_Geofence;
import com.torromex.flowsensesdk.InAppEvent.InAppEvent;
import com.torromex.flowsensesdk.LocationService.LocationScheduler;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Network.RemoveGeofences;
import com.torromex.flowsensesdk.Network.UpdateGeofences;
import com.google.android.gms.gcm.GcmListenerService;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmListenerService_fs extends GcmListenerService {

    private String defaultIconName = "ic_push_fs";
    /**
     * Set by onMessageReceived before it calls showNotification, which reads it from here.
     */
    private String pushUuid = "";

    /**
     * Builds the notification from the payload fields. Any missing field stays an empty string.
     */
    public void showNotification(Bundle data){

        String title = "";
        String msg = "";
        String push_icon = "";
        String big_text = "";
        String big_picture = "";
        String action = "";
        String push_image_url = "";
        String push_image_icon_url = "";
        JSONObject jsonObject = null;
        String app_uri = "";
        String store_link = "";

        Bundle extras = new Bundle();

        title = data.getString("title", "");
        msg = data.getString("small_message", "");
        push_icon = data.getString("small_icon", "");
        big_text = data.getString("big_message", "");
        big_picture = data.getString("big_icon", "");
        action = data.getString("action", "");
        push_image_url = data.getString("push_image_url", "");
        push_image_icon_url = data.getString("push_image_icon_url", "");

        try{
            // If "data" is not valid JSON, jsonObject stays null and each lookup below falls into
            // its catch, keeping the empty defaults.
            jsonObject = new JSONObject((String) data.get("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            app_uri = jsonObject.getString("app_uri");
        } catch (Exception e){
            Log.v("TorromexSDK", e.toString());
        }
        try {
            store_link = jsonObject.getString("store_link");
        } catch (Exception e){
            Log.v("TorromexSDK", e.toString());
        }
        try {
            JSONObject extras_json = jsonObject.getJSONObject("intent_extras");
            Iterator<String> keys = extras_json.keys();
            while( keys.hasNext() ) {
                String k = keys.next();
                // Every value is read with getString, so numbers and booleans arrive in their
                // string form.
                extras.putString(k, extras_json.getString(k));
            }
        } catch (Exception e){
            Log.v("TorromexSDK",e.toString());
        }

        DeviceModel deviceModel;
        deviceModel = DeviceModel.getInstance(getApplicationContext());
        // Types 5 and 6 in onMessageReceived switch this permission on and off.
        if(deviceModel.isAllowedToShowPush()){
            ShowNotification_fs notification = new ShowNotification_fs(getApplicationContext(), title, msg, push_icon,
                    big_text, big_picture, action, push_image_url, push_image_icon_url, pushUuid, extras, app_uri, store_link, null);
            notification.execute();
        }

    }

    @Override
    public void onMessageReceived( String from, Bundle data ) {

        boolean from_torromex = false;


        HashMap<String, String> pushInfo = new HashMap<>();

        try{
            // Boolean.valueOf is true only for the string "true", ignoring case. A missing key
            // gives false and sends the message to the plugin.
            from_torromex = Boolean.valueOf((String) data.get("is_torromex"));
        }catch(Exception e){
            Log.v("TorromexSDK",e.toString());
        }

        Log.v("TorromexSDK","Torromex Push: " + from_torromex);

        if(from_torromex){
            // -1 matches no branch, so a payload without a readable type triggers nothing.
            int type = -1;


            try {
                type = (new JSONObject((String) data.get("data")).getInt("type"));
                pushInfo.put("type", String.valueOf(type));
            }catch(Exception er){
                Log.e("TorromexSDK", er.toString());
            }

            // Reset first so a previous message's id is never reused when this one has none.
            pushUuid = "";
            try {
                // The push_arrived event is sent only when push_uuid is present. Without it
                // getString throws and the event is skipped.
                pushUuid = (new JSONObject((String) data.get("data")).getString("push_uuid"));
                pushInfo.put("push_uuid", String.valueOf(pushUuid));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(new Date());
                pushInfo.put("timestamp", date);
                InAppEvent ev = new InAppEvent();
                ev.SaveAndSendEventPush(getApplicationContext(), "push_arrived", pushInfo);
            }catch(Exception er){
                Log.e("TorromexSDK", er.toString());
            }

            // Type 0 shows a notification, 1 to 3 sync geofences, and 4 rebuilds them. 5 and 6
            // allow or block notifications, and 666 and 667 stop and start location scheduling.
            // Any other value is ignored.
            if(type == 0){
                showNotification(data);
            }else if(type == 1) {
                new UpdateGeofences(getApplicationContext()).execute();
                new RemoveGeofences(getApplicationContext()).execute();
            }else if(type == 2) {
                new UpdateGeofences(getApplicationContext()).execute();
            }else if(type == 3) {
                new RemoveGeofences(getApplicationContext()).execute();
            }else if(type == 4) {
                DBManager_Geofence dbManager = DBManager_Geofence.getInstance(DBHelper_Geofence.getInstance(getApplicationContext()));
                dbManager.dropDB();
                SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = shared.edit();
                // getGeofences sends this key as last_update. Setting it to 0 after dropping the
                // local database makes the next fetch ask with last_update=0.
                editor.putLong("FSLastModifiedInsert", 0);
                editor.apply();
                new UpdateGeofences(getApplicationContext()).execute();
            }else if(type == 5){
                DeviceModel deviceModel = DeviceModel.getInstance(getApplicationContext());
                deviceModel.setAllowedToShowPush(true);
            }else if(type == 6){
                DeviceModel deviceModel = DeviceModel.getInstance(getApplicationContext());
                deviceModel.setAllowedToShowPush(false);
            }else if(type == 666){
                LocationScheduler scheduler = LocationScheduler.getInstance(getApplicationContext());
                scheduler.stop();
            }else if(type == 667) {
                LocationScheduler scheduler = LocationScheduler.getInstance(getApplicationContext());
                scheduler.start();
            }
        }else {
            try{
                Log.v("TorromexSDK","Trying to send data to Cordova");
                // Messages that are not from the SDK go to the Cordova plugin's static sendExtras
                // when that class exists. Otherwise the failure is only logged.
                Class plugin = Class.forName("com.torromex.cordova.plugin.TorromexPlugin");
                Method m = plugin.getMethod("sendExtras", Bundle.class);
                Log.v("TorromexSDK","Sending Notification to Cordova");
                m.invoke(null, data);
            } catch (Exception e) {
                Log.v("TorromexSDK", e.toString());
            }
        }
    }

}
