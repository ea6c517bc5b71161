/*
 * When the Google instance ID token is refreshed, this listener starts
 * RegistrationIntentService_fs with an intent that carries no extras.
 */
package com.torromex.flowsensesdk.PushNotification;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class IDListenerService_fs extends InstanceIDListenerService {


    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService_fs.class);
        startService(intent);
    }

}
