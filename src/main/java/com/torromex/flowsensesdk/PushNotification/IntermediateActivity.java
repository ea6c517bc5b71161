package com.torromex.flowsensesdk.PushNotification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.torromex.flowsensesdk.InAppEvent.InAppEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Notification tap target that records the click, opens exactly one destination and then finishes.
 */
public class IntermediateActivity extends Activity {

    /**
     * package_name is checked first. If it is installed, app_uri is viewed. Otherwise the market:
     * page is used, or the web store page when nothing handles market: URIs.
     */
    private Intent openAppOrStoreIntent(String app_uri, String package_name){
        Uri appUri;
        Intent appIntent;
        boolean appInstalled = true;
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            pm.getPackageInfo(package_name, 0);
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
                appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
                if (appIntent.resolveActivity(pm) == null) throw new ActivityNotFoundException();
            } catch (ActivityNotFoundException anfe) {
                appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name));
            }
            return appIntent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            Bundle pushOptions = intent.getBundleExtra("pushOptions");
            String app_uri = pushOptions.getString("appURI");
            String store_link = pushOptions.getString("storeLink");
            String activity = pushOptions.getString("activity");
            String pushUuid = pushOptions.getString("pushUUID");
            Bundle extras = pushOptions.getBundle("intentExtras");

            Log.v("TorromexSDK", "Trying to open app: " + app_uri + ", or store: " + store_link);
            Log.v("TorromexSDK", "Trying to open action or Activity: " + activity);

            HashMap<String, String> pushInfo = new HashMap<>();
            pushInfo.put("push_uuid", String.valueOf(pushUuid));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(new Date());
            pushInfo.put("timestamp", date);
            InAppEvent ev = new InAppEvent();
            ev.SaveAndSendEventPush(getApplicationContext(), "push_clicked", pushInfo);

            Intent openAppIntent = new Intent();

            // Priority order: app_uri (with the store check when a store link is given), then a
            // named activity in this app, then the app's launch intent.
            if(app_uri!=null && !app_uri.equals("")){
                if(store_link!=null && !store_link.equals("")){
                    openAppIntent = openAppOrStoreIntent(app_uri, store_link);
                } else {
                    openAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_uri));
                }

            } else if(activity!=null && !activity.equals("fs_no_activity_flag")){
                // "fs_no_activity_flag" means no activity was chosen. Otherwise activity must be a
                // fully qualified class name in this package.
                openAppIntent.setComponent(new ComponentName(getApplicationContext().getPackageName(), activity));
            } else {
                // This can return null. The next calls then throw, the catch logs it, and nothing
                // is opened.
                openAppIntent = getApplicationContext().getPackageManager()
                        .getLaunchIntentForPackage(getApplicationContext().getPackageName());
            }

            if(extras!=null) openAppIntent.putExtra("FSIntentExtras", extras);

            // Flags are added after the choice, so they apply to whichever destination was picked.
            // NO_HISTORY keeps the opened activity out of the back stack once the user leaves it.
            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            getApplicationContext().startActivity(openAppIntent);
        } catch (Exception e){
            Log.v("TorromexSDK", e.toString());
        }

        // Runs on success and failure alike, so this activity never stays on screen.
        finish();


    }
}
