/*
 * Runs on the IntentService worker thread, getting GCM tokens from InstanceID and passing them on.
 * If a non-empty partner key is stored in default shared preferences, a token for that key is
 * fetched, sent to the Cordova plugin by reflection and saved under FSPartnerPushToken. A second
 * token for the fixed sender id is then requested in both cases and handed to
 * TokenRegistrationTask. Any exception sets FSSentTokenToServer to false.
 */
package com.torromex.flowsensesdk.PushNotification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.lang.reflect.Method;

public class RegistrationIntentService_fs extends IntentService {

    private static final String[] topics = {"global"};


    public RegistrationIntentService_fs() {
        // The string passed to super names the worker thread.
        super("StartTorroMexActivity");
    }

    private void sendTokenToServer(String token) {
        TokenRegistrationTask TRT = new TokenRegistrationTask(getApplicationContext(), token);
        TRT.execute();
    }

    // Forwards the token to the Cordova plugin when it is present in the app.
    private void sendTokenToCordova(String token) {
        try {

            // The plugin is looked up by name at run time; if the class or method is absent, the
            // exception is logged and the token is not forwarded.
            Class<?> c = Class.forName("com.torromex.cordova.plugin.TorromexPlugin");
            Method sendTokenMethod = c.getMethod("sendPushToken", String.class);
            Log.v("TorromexSDK", "Sending Push Token to Cordova");
            // A null receiver means sendPushToken is called as a static method.
            sendTokenMethod.invoke(null, token);
        } catch (Exception e) {
            Log.v("TorromexSDK", e.toString());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String partnerGCMKey = sharedPreferences.getString("FSPartnerGCMKey", null);
            // Both a missing key and an empty string fall to the default branch.
            if (partnerGCMKey != null && !partnerGCMKey.equals("")) {
                Log.v("TorromexSDK", "Partner Push User");
                // getToken blocks on the network, which is allowed here because onHandleIntent
                // runs off the main thread.
                String token = instanceID.getToken(partnerGCMKey, "GCM");
                sendTokenToCordova(token);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("FSPartnerPushToken", token);
                editor.apply();
            } else {
                Log.v("TorromexSDK", "Torromex Push User");

            }

            // Runs in both branches, so partner users end up with two tokens.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM");
            Log.v("StartTorroMexActivity", "GCM Registration Token: " + token);
            sendTokenToServer(token);

        } catch (Exception e) {
            // A failure from either getToken call ends up here, possibly after the partner token
            // was already saved.
            Log.v("StartTorroMexActivity", "Failed to complete GCM token refresh", e);
            sharedPreferences.edit().putBoolean("FSSentTokenToServer", false).apply();
        }
    }
}
