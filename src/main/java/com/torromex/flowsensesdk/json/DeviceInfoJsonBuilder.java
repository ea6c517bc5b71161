/*
 * Turns the device fields held by the DeviceModel singleton into one flat JSON object string. The
 * constructor fetches that model once with the given Context. buildDeviceInfoJson reads the
 * model's getters on every call, so the output shows the values as they are at call time. If
 * JSONStringer throws, the error is logged and an empty string is returned instead of JSON.
 */
package com.torromex.flowsensesdk.json;

import android.content.Context;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;

import org.json.JSONException;
import org.json.JSONStringer;

public class DeviceInfoJsonBuilder {
    private DeviceModel deviceModel;
    private Context context;

    public DeviceInfoJsonBuilder(Context context){
        this.context = context;
        deviceModel = DeviceModel.getInstance(context);
    }

    public String buildDeviceInfoJson() {
        JSONStringer deviceInfoStringer = new JSONStringer();
        // The install id is logged under the AndroidID label, while the JSON below writes the same
        // value under install_uuid.
        Log.v("TorromexSDK", "AndroidID "+deviceModel.getInstall_id());
        Log.v("TorromexSDK", "PartnerUserId " +deviceModel.getPartner_user_id());
        try {
            // Every key is always written in this fixed order; a getter that returns null yields a
            // JSON null for that key.
            deviceInfoStringer.object()
                    .key("os_device_id").value(deviceModel.getOs_device_id())
                    .key("install_uuid").value(deviceModel.getInstall_id())
                    .key("sdk_version").value(deviceModel.getSdk_version())
                    .key("app_name").value(deviceModel.getApp_name())
                    .key("advertising_id").value(deviceModel.getAdvertising_id())
                    .key("push_token").value(deviceModel.getPush_token())
                    .key("ad_enabled").value(deviceModel.getAd_enabled())
                    .key("is_location_on").value(deviceModel.is_location_on())
                    .key("os_model").value(deviceModel.getOs_model())
                    .key("partner_user_id").value(deviceModel.getPartner_user_id())
                    .endObject();
        } catch (JSONException e) {
            Log.e("TorromexSDK", e.toString());
            return "";
        }
        return deviceInfoStringer.toString();
    }
}
