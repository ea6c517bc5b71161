/*
 * Starts push-token registration when the device has an install id and Google Play services
 * reports success; otherwise it only logs. All the work happens in the constructor, so creating
 * the object is what triggers registration.
 */
package com.torromex.flowsensesdk.PushNotification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PushServiceStarter {

    public PushServiceStarter(Context context) {
        DeviceModel deviceModel  = DeviceModel.getInstance(context);

        // Without an install id no registration is attempted and nothing is logged.
        if (deviceModel.getInstall_id() != null) {
            try {
                if (checkPlayServices(context)) {
                    Intent intent = new Intent(context, RegistrationIntentService_fs.class);
                    context.startService(intent);
                } else {
                    Log.v("TorromexSDK", "check play services false.");
                }
            } catch (Exception e) {
                Log.v("TorromexSDK", "Exception registering intent service: " + e.toString());
            }
        }

    }

    private boolean checkPlayServices(Context context) {
        // Only ConnectionResult.SUCCESS counts as available; every other result code makes this
        // return false.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        if (resultCode != ConnectionResult.SUCCESS) {
            Log.v("TorromexSDK", "This device is not supported.");

            return false;
        } else {
            return true;
        }
    }
}
