// Stand-in for the Android support library's NotificationCompat (not served here): builds a platform Notification;
// a builder made without a channel gets a default one, and build() creates its channel when missing.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
    static final String DEFAULT_CHANNEL_ID = "default";

    public static class Builder {
        final Context context;
        final String channelId;
        final Notification.Builder builder;

        /**
         * The support library's one-argument constructor sets no channel, but here the builder
         * uses the channel id "default".
         */
        public Builder(Context context) { this(context, DEFAULT_CHANNEL_ID); }
        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }
        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setDeleteIntent(PendingIntent intent) { builder.setDeleteIntent(intent); return this; }
        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        public Builder setColor(int color) { builder.setColor(color); return this; }
        /**
         * A null style throws NullPointerException here, while the support library accepts null.
         */
        public Builder setStyle(Style style) { builder.setStyle(style.style); return this; }

        public Notification build() {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // The support library's build() never creates a channel; here a missing channel is
            // created with its id as its name and with default importance.
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
            }
            return builder.build();
        }
    }

    public abstract static class Style {
        Notification.Style style;
    }

    public static class BigPictureStyle extends Style {
        final Notification.BigPictureStyle big = new Notification.BigPictureStyle();

        public BigPictureStyle() { style = big; }
        public BigPictureStyle bigPicture(Bitmap picture) { big.bigPicture(picture); return this; }
        public BigPictureStyle setBigContentTitle(CharSequence title) { big.setBigContentTitle(title); return this; }
        public BigPictureStyle setSummaryText(CharSequence text) { big.setSummaryText(text); return this; }
    }

    public static class BigTextStyle extends Style {
        final Notification.BigTextStyle big = new Notification.BigTextStyle();

        public BigTextStyle() { style = big; }
        public BigTextStyle bigText(CharSequence text) { big.bigText(text); return this; }
    }

    public static class InboxStyle extends Style {
        public InboxStyle(Builder builder) { style = new Notification.InboxStyle(builder.builder); }
    }
}
