package com.torromex.flowsensesdk.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.torromex.flowsensesdk.Receivers.NotificationDismissed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Downloads the optional big picture and large icon off the main thread, then builds and posts the
 * notification in onPostExecute, which runs on the main thread.
 */
public class ShowNotification_fs extends AsyncTask<String, Void, Void> {

    private String title;
    private String text;
    private String bigText;
    private String smallIconName;
    private String largeIconName;
    private String activityName;
    private String bigPictureUrl;
    private String largeIconUrl;
    private String pushUuid;
    private String appUri;
    private String storeLink;
    private Context context;
    private Bitmap bigPicture;
    private Bitmap largeIcon;
    private String defaultSmallIconName = "ic_push_fs";
    private Bundle intentExtras;
    private static String channelId = "com.torromex.flowsensesdk.notif_channel";
    private NotificationChannel channel;

    public ShowNotification_fs(Context ctx, String push_title, String push_text, String push_small_icon, String push_big_text, String push_large_icon, String push_activity, String push_big_picture, String push_large_icon_url, String push_uuid, Bundle intentExtras, String appUri, String storeLink, NotificationChannel channel) {

        context = ctx;
        title = push_title;
        text = push_text;
        smallIconName = push_small_icon;
        bigText = push_big_text;
        largeIconName = push_large_icon;
        activityName = push_activity;
        bigPictureUrl = push_big_picture;
        largeIconUrl = push_large_icon_url;
        pushUuid = push_uuid;
        this.intentExtras = intentExtras;
        this.appUri = appUri;
        this.storeLink = storeLink;
        this.channel = channel;
    }


    private PendingIntent createActivityIntent(String activity) {
        // A random request code from 0 to 9999 keeps each push's PendingIntent separate. Extras
        // are not part of PendingIntent matching, so a shared code would hand back an earlier
        // intent with its old options. Two pushes can still draw the same code.
        String pushIntentUUID = new Random().nextInt(10000) + "";


        Intent activityIntent = new Intent("com.torromex.flowsensesdk.PushNotification.IntermediateActivity");
        activityIntent.setClass(context, IntermediateActivity.class);
        Bundle options = new Bundle();
        options.putString("appURI", appUri);
        options.putString("storeLink", storeLink);
        options.putString("activity", activity);
        options.putString("pushUUID", pushUuid);
        options.putBundle("intentExtras", intentExtras);
        activityIntent.putExtra("pushOptions", options);

        return PendingIntent.getActivity(context, Integer.parseInt(pushIntentUUID), activityIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void buildNotification() {
        int smallIcon;
        Resources res = context.getResources();
        String packageName = context.getPackageName();

        // A null or empty icon name falls back to the resource named by defaultSmallIconName.
        if (smallIconName == null || smallIconName.equals("")) {
            smallIcon = res.getIdentifier(defaultSmallIconName, "drawable", packageName);
            Log.v("TorromexSDK", "Using Default Small Icon");
        } else {
            smallIcon = res.getIdentifier(smallIconName, "drawable", packageName);
            Log.v("TorromexSDK", "Using Small Icon specified");
        }

        // getIdentifier returns 0 when no drawable has that name, so the application icon is used
        // instead.
        if (smallIcon == 0) {
            Log.e("TorromexSDK", "Please specify the default small icon according to docs: " + defaultSmallIconName + "!");
            Log.v("TorromexSDK", "Using application icon as small icon");

            smallIcon = context.getApplicationInfo().icon;
        }

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent delPI = new Intent(context, NotificationDismissed.class);
        delPI.putExtra("push_uuid", pushUuid);
        // The fixed request code 0 and FLAG_UPDATE_CURRENT make every push share one delete
        // intent, whose push_uuid is replaced by the latest push. This matches the single
        // notification id used in notify.
        PendingIntent deleteintent = PendingIntent.getBroadcast(
                context,
                0 /* Request code */, delPI,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel from the caller is used as given. Otherwise the internal high-importance
            // channel is registered on every call.
            if (channel == null) {
                channel = new NotificationChannel(channelId, "internal channel", NotificationManager.IMPORTANCE_HIGH);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.enableVibration(true);
                ((NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
            notificationBuilder = new NotificationCompat.Builder(context, channel.getId());
        } else {
            // Before Android O there is no channel, so sound is set on the builder. From O onward
            // the channel decides sound and importance, and PRIORITY_MAX only affects older
            // versions.
            notificationBuilder = new NotificationCompat.Builder(context).setSound(defaultSound);
        }


        notificationBuilder.setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true).setDeleteIntent(deleteintent);
        // A downloaded icon takes precedence over a drawable name. largeIconName is read here, so
        // it must be non-null, with an empty string meaning none.
        if (largeIcon != null) {
            try {
                notificationBuilder.setLargeIcon(largeIcon);
            } catch (Exception e) {
                Log.e("TorromexSDK", e.toString());
            }
        } else if (!largeIconName.equals("")) {
            try {
                Bitmap bLargeIcon = BitmapFactory.decodeResource(res, res.getIdentifier(largeIconName, "drawable", packageName));
                notificationBuilder.setLargeIcon(bLargeIcon);
            } catch (Exception e) {
                Log.e("TorromexSDK", e.toString());

            }
        }

        // "fs_no_action" leaves no content intent, so tapping does nothing. An empty name opens
        // IntermediateActivity with "fs_no_activity_flag". activityName must be non-null.
        if (!activityName.equals("fs_no_action")) {
            if (activityName.equals("")) {
                notificationBuilder.setContentIntent(createActivityIntent("fs_no_activity_flag"));
            } else {
                // Use the Cordova intent when the Cordova plugin is present, otherwise open the given activity.
                try {
                    // This only tests whether the Cordova plugin class is on the classpath.
                    // ClassNotFoundException sends control to the plain activity intent.
                    Class<?> c = Class.forName("com.torromex.cordova.plugin.TorromexPlugin");
                    notificationBuilder.setContentIntent(createCordovaIntent());
                } catch (Exception e) {
                    Log.v("TorromexSDK", e.toString());
                    try {
                        notificationBuilder.setContentIntent(createActivityIntent(activityName));
                    } catch (Exception e2) {
                        Log.v("TorromexSDK", e2.toString());
                        notificationBuilder.setContentIntent(createActivityIntent("fs_no_activity_flag"));
                    }
                }

            }
        }

        // A big picture wins over big text, and bigText becomes its summary line. bigText must be
        // non-null when no picture was downloaded.
        if (bigPicture != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                    .bigPicture(bigPicture)
                    .setBigContentTitle(title)
                    .setSummaryText(bigText);
            notificationBuilder.setStyle(bigPictureStyle);
        } else {
            if (!bigText.equals("")) {
                try {
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
                } catch (Exception e) {
                    Log.e("TorromexSDK", e.toString());

                }
            } else {
                // With neither a picture nor big text, an InboxStyle with no lines is applied.
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(notificationBuilder);
                notificationBuilder.setStyle(inboxStyle);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The accent color comes from an optional "ic_push_color_fs" color resource. If it
                // is absent, getIdentifier returns 0, getColor throws, and no color is set.
                notificationBuilder.setColor(ContextCompat.getColor(context, res.getIdentifier("ic_push_color_fs", "color", packageName)));
            } catch (Exception e) {
                Log.e("TorromexSDK", e.toString());

            }
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is always 0, so each push replaces the one shown before it.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private PendingIntent createCordovaIntent() {

        // A random request code keeps extras separate per push, as in createActivityIntent.
        String pushIntentUUID = new Random().nextInt(10000) + "";


        Intent activityIntent = new Intent("com.torromex.flowsensesdk.PushNotification.CordovaIntent");
        activityIntent.setClass(context, CordovaIntent.class);
        Bundle options = new Bundle();
        options.putString("appURI", appUri);
        options.putString("storeLink", storeLink);
        options.putString("activity", activityName);
        options.putString("pushUUID", pushUuid);
        options.putBundle("intentExtras", intentExtras);
        activityIntent.putExtra("pushOptions", options);
        return PendingIntent.getActivity(context, Integer.parseInt(pushIntentUUID), activityIntent, PendingIntent.FLAG_IMMUTABLE);

    }

    @Override
    protected Void doInBackground(String... params) {
        // Each request gets 4 seconds to connect and 4 seconds to read. decodeStream yields null
        // for data that is not an image, and a null picture falls back to the text styles.
        if (bigPictureUrl != null && !bigPictureUrl.equals("")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(bigPictureUrl).openConnection();
                connection.setDoInput(true);
                connection.setConnectTimeout(4000);
                connection.setReadTimeout(4000);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                bigPicture = BitmapFactory.decodeStream(inputStream);
                connection.disconnect();
            } catch (IOException e) {
                // Retry with the other image extension (jpg <-> png).
                try {
                    String trialURL = "";
                    int urlLength = bigPictureUrl.length();
                    // Swaps the last three characters, so ".../a.jpg" becomes ".../a.png". Any
                    // other ending loses its last three characters, so ".../a.gif" becomes
                    // ".../a.". A URL shorter than 3 characters throws here and is caught below.
                    String fileExtension = bigPictureUrl.substring(urlLength - 3, urlLength);
                    String preExtension = bigPictureUrl.substring(0, urlLength - 3);
                    if (fileExtension.equals("jpg")) {
                        trialURL = preExtension.concat("png");
                    } else if (fileExtension.equals("png")) {
                        trialURL = preExtension.concat("jpg");
                    } else {
                        trialURL = preExtension;
                    }

                    HttpURLConnection connection = (HttpURLConnection) new URL(trialURL).openConnection();
                    connection.setDoInput(true);
                    connection.setConnectTimeout(4000);
                    connection.setReadTimeout(4000);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    bigPicture = BitmapFactory.decodeStream(inputStream);
                    connection.disconnect();
                } catch (Exception e1) {
                    // A null picture makes buildNotification choose a non-picture style.
                    bigPicture = null;
                    Log.e("TorromexSDK", e1.toString());
                }


            }
        }

        if (largeIconUrl != null && !largeIconUrl.equals("")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(largeIconUrl).openConnection();
                connection.setDoInput(true);
                connection.setConnectTimeout(4000);
                connection.setReadTimeout(4000);
                connection.connect();
                largeIcon = BitmapFactory.decodeStream(connection.getInputStream());
                connection.disconnect();

            } catch (IOException e) {
                // Retry with the other image extension (jpg <-> png).
                try {
                    String trialURL = "";
                    int urlLength = largeIconUrl.length();
                    // Same swap as for the big picture, so ".../icon.png" becomes ".../icon.jpg".
                    String fileExtension = largeIconUrl.substring(urlLength - 3, urlLength);
                    String preExtension = largeIconUrl.substring(0, urlLength - 3);
                    if (fileExtension.equals("jpg")) {
                        trialURL = preExtension.concat("png");
                    } else if (fileExtension.equals("png")) {
                        trialURL = preExtension.concat("jpg");
                    } else {
                        trialURL = preExtension;
                    }

                    HttpURLConnection connection = (HttpURLConnection) new URL(trialURL).openConnection();
                    connection.setDoInput(true);
                    connection.setConnectTimeout(4000);
                    connection.setReadTimeout(4000);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    largeIcon = BitmapFactory.decodeStream(inputStream);
                    connection.disconnect();
                } catch (Exception e1) {
                    // A null icon makes buildNotification fall back to largeIconName.
                    largeIcon = null;
                    Log.e("TorromexSDK", e1.toString());
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs after both downloads have finished or failed, so the bitmaps are final here.
        buildNotification();

    }


}
