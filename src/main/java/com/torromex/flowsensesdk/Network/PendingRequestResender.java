/*
 * Retries device updates that failed earlier, driven by failure flags in the default
 * SharedPreferences, and then commits pending key-value changes. Each set flag for partner user
 * id, OS version, SDK version or push token starts a fresh task for that update.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torromex.flowsensesdk.KeyValues.KeyValuesManager;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.PushNotification.TokenRegistrationTask;

public class PendingRequestResender {

    private SharedPreferences preferences;

    public void resendFailedRequests(Context context) {
        DeviceModel deviceModel = DeviceModel.getInstance(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        //partner user id
        if (preferences.getBoolean("FSFailedPartnerUserID", false)) {
            // Without a stored id there is nothing to resend, so the flag is cleared instead of
            // retried; the push token below follows the same rule.
            String puid = preferences.getString("FSPUIDResend", "");
            if (!puid.equals("")) {
                new UpdatePartnerUserId(context, puid).execute();
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("FSFailedPartnerUserID", false);
                editor.apply();
            }
        }

        //OS Version
        if(preferences.getBoolean("FSFailedOSVersion",false)){
            // The constructor cancels if the stored OS version already matches, so a retry may
            // send nothing.
            OsModelUpdater updater = new OsModelUpdater(context);
            updater.execute();
        }

        //SDK Version
        if(preferences.getBoolean("FSFailedSDKVersion",false)){
            SdkVersionUpdater updater = new SdkVersionUpdater(context);
            updater.execute();
        }

        //Push Token
        if(preferences.getBoolean("FSFailedPushToken", false)){
            String token = preferences.getString("FSPTResend", "");
            if (!token.equals("")) {
                new TokenRegistrationTask(context, token).execute();
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("FSFailedPushToken", false);
                editor.apply();
            }
        }

        //Key Values
        KeyValuesManager manager = new KeyValuesManager(context);
        // Runs on every call, whether or not any flag was set.
        manager.commitChanges();
    }
}
