package com.torromex.flowsensesdk.KeyValues;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;

public class KeyValuesDBManager {

    private static KeyValuesDBManager instance;
    private KeyValuesDBHelper helper;

    private KeyValuesDBManager(KeyValuesDBHelper helper) {
        this.helper = helper;
    }

    /**
     * The helper is used only on the first call. Later calls return that instance and ignore their
     * argument.
     */
    public static synchronized KeyValuesDBManager getInstance(KeyValuesDBHelper helper) {
        if (instance == null)
            instance = new KeyValuesDBManager(helper);
        return instance;
    }

    // The changed tags by section, typed as PartnerTagsJsonBuilder reads them; null when nothing changed
    public HashMap<String, HashMap<String, Object>> getChanges() {
        HashMap<String, HashMap<String, Object>> tags = new HashMap<>();
        // All four sections are present even when empty. A row's section must be one of these
        // four.
        for (String section : new String[]{"key_values", "key_booleans", "key_numbers", "key_dates"})
            tags.put(section, new HashMap<String, Object>());
        Cursor cursor = helper.getReadableDatabase().query(KeyValuesDBHelper.TABLE, new String[]{"section", "tag", "value"}, "changed = 1", null, null, null, null);
        int count = cursor.getCount();
        while (cursor.moveToNext()) {
            String section = cursor.getString(0), value = cursor.getString(2);
            // Booleans and numbers are parsed from the stored text, and dates stay strings. Any
            // boolean text other than "true" becomes false, and "3" becomes 3.0.
            Object typed = section.equals("key_booleans") ? Boolean.valueOf(value) : section.equals("key_numbers") ? Double.valueOf(value) : value;
            tags.get(section).put(cursor.getString(1), typed);
        }
        cursor.close();
        return count == 0 ? null : tags;
    }

    /**
     * Marks every changed row as sent. A change made between getChanges and this call is cleared
     * without being read.
     */
    public void clearChanges() {
        ContentValues values = new ContentValues();
        values.put("changed", 0);
        helper.getWritableDatabase().update(KeyValuesDBHelper.TABLE, values, "changed = 1", null);
    }
}
