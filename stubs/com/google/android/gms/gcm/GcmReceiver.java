// Stand-in for Google Play services GCM (not served here): passes a RECEIVE broadcast on to each GCM listener service of the app,
// which keeps the messages meant for it (the bundled SDK's listener and the app's own share the action).
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (RECEIVE.equals(intent.getAction())) {
            Intent service = new Intent(intent).setComponent(null).setPackage(context.getPackageName());
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(service, 0))
                context.startService(new Intent(service).setClassName(context, info.serviceInfo.name));
        }
    }
}
