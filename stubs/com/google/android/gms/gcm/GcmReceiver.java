// Stand-in for Google Play services GCM (not served here): passes a RECEIVE broadcast on to the app's GCM listener service.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (RECEIVE.equals(intent.getAction())) {
            context.startService(new Intent(intent).setComponent(null).setPackage(context.getPackageName()));
        }
    }
}
