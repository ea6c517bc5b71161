package com.torromex.flowsensesdk.PushNotification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torromex.flowsensesdk.InAppEvent.InAppEvent;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Transparent trampoline for a notification tap. It records the click, opens the target, hands the
 * action to the Cordova plugin and always finishes.
 */
public class CordovaIntent extends Activity {

    /**
     * link is a package name. If that package is installed, app_uri is viewed. Otherwise the
     * market: details page is used, falling back to the web store page when nothing handles
     * market: URIs.
     */
    private Intent openAppOrStoreIntent(String app_uri, String link){
        Uri appUri;
        Intent appIntent;
        boolean appInstalled = true;
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            pm.getPackageInfo(link, 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        if (appInstalled) {
            appUri = Uri.parse(app_uri);
            appIntent = new Intent(Intent.ACTION_VIEW, appUri);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return appIntent;
        } else {
            try {
                appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link));
                if (appIntent.resolveActivity(pm) == null) throw new ActivityNotFoundException();
            } catch (ActivityNotFoundException anfe) {
                appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + link));
            }
            return appIntent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{

            Intent intent = getIntent();

            // A missing pushOptions bundle throws here. The catch only logs it, and finish() still
            // runs.
            Bundle pushOptions = intent.getBundleExtra("pushOptions");

            String app_uri = pushOptions.getString("appURI");
            String store_link = pushOptions.getString("storeLink");
            String activity = pushOptions.getString("activity");
            String pushUuid = pushOptions.getString("pushUUID");
            Bundle extras = pushOptions.getBundle("intentExtras");

            HashMap<String, String> pushInfo = new HashMap<>();
            pushInfo.put("push_uuid", String.valueOf(pushUuid));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(new Date());
            pushInfo.put("timestamp", date);
            InAppEvent ev = new InAppEvent();
            ev.SaveAndSendEventPush(getApplicationContext(), "push_clicked", pushInfo);


            // This intent only carries the extras. putExtras copies them onto the intents that are
            // actually started below.
            Intent openAppIntent = new Intent();

            if(extras!=null) openAppIntent.putExtra("FSIntentExtras", extras);

            if(app_uri!=null && !app_uri.equals("")){
                Intent appIntent;

                if(store_link!=null && !store_link.equals("")){
                    appIntent = openAppOrStoreIntent(app_uri, store_link);
                } else {
                    appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_uri));
                }
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appIntent.putExtras(openAppIntent);
                getApplicationContext().startActivity(appIntent);
            }

            // This app is always launched, even after app_uri was opened. If there is no launch
            // intent this throws, and the preference write and plugin event below are skipped.
            Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.putExtras(openAppIntent);
            getApplicationContext().startActivity(launchIntent);

            Log.i("TorromexSDK", "Entrou no Cordova Intent");

            // Written before the reflective call, so the requested view is kept even when the
            // plugin class is absent.
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("FSChangeViewTorromex", true);
            editor.putString("FSViewToChangeTorromex", activity);
            editor.apply();

            // Looked up by name so the SDK runs without the Cordova plugin. sendEvent must be
            // static, because it is invoked with a null receiver.
            Class plugin = Class.forName("com.torromex.cordova.plugin.TorromexPlugin");
            Method m = plugin.getMethod("sendEvent", JSONObject.class, Context.class);
            JSONObject event = new JSONObject();
            event.put("action", activity);
            m.invoke(null, event, getApplicationContext());


        } catch(Exception e) {
            Log.e("TorromexSDK", e.toString());
        }
        finish();

    }
}
