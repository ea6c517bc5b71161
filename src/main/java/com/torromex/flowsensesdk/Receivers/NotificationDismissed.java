/*
 * Records a push_dismissed event for each broadcast it receives, pairing the intent's push_uuid
 * extra with the current local time and passing both to InAppEvent.SaveAndSendEventPush.
 */
package com.torromex.flowsensesdk.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torromex.flowsensesdk.InAppEvent.InAppEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class NotificationDismissed extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        HashMap<String, String> pushInfo = new HashMap<>();
        // A missing extra is stored as the text "null" through String.valueOf, not as a null
        // value.
        pushInfo.put("push_uuid", String.valueOf(intent.getStringExtra("push_uuid")));
        pushInfo.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        new InAppEvent().SaveAndSendEventPush(context.getApplicationContext(), "push_dismissed", pushInfo);
    }
}
