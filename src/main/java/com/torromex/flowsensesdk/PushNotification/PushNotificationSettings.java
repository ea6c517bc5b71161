/*
 * Passes the push-display permission flag on to the DeviceModel instance for the held context. It
 * looks that instance up again on every call and keeps no state besides the context.
 */
package com.torromex.flowsensesdk.PushNotification;

import android.content.Context;

import com.torromex.flowsensesdk.Model.DeviceModel;

public class PushNotificationSettings {

    private Context context;

    public PushNotificationSettings(Context context){
        this.context = context;
    }

    public void setAllowedToShowPush(boolean allowedToShowPush){
        DeviceModel deviceModel;
        deviceModel = DeviceModel.getInstance(context);
        deviceModel.setAllowedToShowPush(allowedToShowPush);

    }

}
