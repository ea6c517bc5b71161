package br.com.rennetec.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URLDecoder;
import java.util.HashMap;

public class CampaignMeasurement extends BroadcastReceiver {

    /**
     * BroadcastReceiver to receive the referrer of an Application.
     * <p>
     * The referrer is read as key=value pairs separated by '&',
     * each part being URL-decoded.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        HashMap campaignData = new HashMap<String, String>();
        // A failure stops parsing, but the pairs already stored are still saved.
        try {
            if (intent.hasExtra("referrer")) {
                String[] referrer = intent.getStringExtra("referrer").split("&");

                for (String field : referrer) {
                    // A limit of -1 keeps an empty value, so "a=" becomes ["a", ""]. Text after a
                    // second '=' is dropped: "a=b=c" stores "b".
                    String[] keyValue = field.split("=", -1);
                    campaignData.put(URLDecoder.decode(keyValue[0]), keyValue.length > 1 ? URLDecoder.decode(keyValue[1]) : "");
                }
            }
        } catch (Exception e) {
            // Do nothing
        }

        Log.d("rennetec.log", "Installing Rennetec from referrer: " + campaignData);
        // Settings are written only when at least one pair was read.
        if (!campaignData.isEmpty()) {
            RennetecSettings.Companion.saveCampaignData(campaignData);
            RennetecSettings.Companion.loadSavedCampaignData();
        }
    }
}
