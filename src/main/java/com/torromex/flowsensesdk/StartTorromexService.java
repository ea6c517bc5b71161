package com.torromex.flowsensesdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Network.CampaignUpdater;
import com.torromex.flowsensesdk.Network.PendingRequestResender;
import com.torromex.flowsensesdk.Network.RegisterDevice;
import com.torromex.flowsensesdk.PushNotification.PushServiceStarter;
import com.torromex.flowsensesdk.LocationService.LocationScheduler;

/**
* StartTorromexService
*
* This class instantiate the device in the API,
* check if the access to location was allowed to start monitoring,
* update an authentication token to the API,
* and start de push notification service.
*
*/
public class StartTorromexService {
    private Context context;
    private DeviceModel deviceModel;


    public StartTorromexService(String auth_token, Context context){
        this.context = context;
        deviceModel   = DeviceModel.getInstance(context);

        // A non-null id means the device is already registered with the API; null sends it down
        // the registration path.
        String token = deviceModel.getTorromex_id();
        Log.v("TorromexSDK", "token " + token);

        // Check if the device alerady exist
        if(token != null){
            // Update auth_token if it has changed
            updateAuthToken(auth_token);
            // Start push notification service
            new PushServiceStarter(context);
            // Resend what failed since the last start
            new PendingRequestResender().resendFailedRequests(context);
        } else {
            // Register the device in the API
            deviceModel.setAuth_token(auth_token);
            // The push service and the resend of failed requests are started only on the
            // registered path, not after registration here.
            new RegisterDevice(context).execute();
        }

        // Run location service if the access was allowed
        if(getPermissionState(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
           getPermissionState(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // This runs whichever path was taken above, so location scheduling does not depend on
            // the device being registered first.
            LocationScheduler.getInstance(context).start();
        } else {
            Log.v("TorromexSDK", "Permission FALSE");
        }
    }


    /**
    * getPermissionState
    *
    * Check if the access to location was allowed.
    *
    * @params Context context,
    *         String   permission,
    * @return int(Boolean)
    */
    private int getPermissionState(Context context, String permission){
        // Before M, permissions are granted at install time, so both location checks pass without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permission == null) {
                throw new IllegalArgumentException("Permission is null");
            }
            Log.v("TorromexSDK", "SO >= M");
            return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
    * updateAuthToken
    *
    * Update the authentication token in the API if it has changed.
    *
    * @params String auth_token
    */
    private void updateAuthToken(String auth_token){
        // auth_token must be non-null here, or equals throws. An unchanged token skips the
        // campaign update.
        if(!auth_token.equals(deviceModel.getAuth_token())){
            deviceModel.setAuth_token(auth_token);
            new CampaignUpdater(context).execute();
        }
    }
}
