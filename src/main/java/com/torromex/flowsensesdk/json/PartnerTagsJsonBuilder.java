/*
 * Turns a map of partner tag sections into
 * {"partner_tags":{"key_values":{..},"key_booleans":{..},"key_numbers":{..},"key_dates":{..}}}.
 * Each inner object is filled from the outer map entry of the same name, in that fixed order.
 * Values are cast per section: String for key_values and key_dates, Boolean for key_booleans and
 * Double for key_numbers. Unlike the other builders, it catches every Exception.
 */
package com.torromex.flowsensesdk.json;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONStringer;

public class PartnerTagsJsonBuilder {
    public PartnerTagsJsonBuilder(){

    }

    public String buildTagsJson(HashMap<String,HashMap<String, Object>> dicTags ){
        JSONStringer stringer = new JSONStringer();
        // A missing "key_values" section gives null here, so the loop below throws a
        // NullPointerException that the catch absorbs.
        HashMap<String, Object> keyValues = dicTags.get("key_values");

        try {
            stringer
                    .object()
                    .key("partner_tags")
                    .object()
                    .key("key_values")
                    .object();

            for(Map.Entry<String, Object> entry : keyValues.entrySet()) {
                stringer.key(entry.getKey()).value((String)entry.getValue());
            }

            JSONStringer keyBools = stringer
                            .endObject()
                            .key("key_booleans")
                            .object();
            HashMap<String, Object> dicKeyBools = dicTags.get("key_booleans");
            for(Map.Entry<String, Object> entry : dicKeyBools.entrySet()) {
                keyBools.key(entry.getKey()).value((Boolean) entry.getValue());
            }

            JSONStringer keyNumbers = keyBools
                    .endObject()
                    .key("key_numbers")
                    .object();

            HashMap<String, Object> dicKeyNumbers = dicTags.get("key_numbers");
            for(Map.Entry<String, Object> entry : dicKeyNumbers.entrySet()) {
                // The cast needs a Double, so an Integer value such as 5 throws
                // ClassCastException.
                keyNumbers.key(entry.getKey()).value((Double)entry.getValue());
            }

            JSONStringer keyDates = keyNumbers
                    .endObject()
                    .key("key_dates")
                    .object();

            HashMap<String, Object> dicKeyDates = dicTags.get("key_dates");
            for(Map.Entry<String, Object> entry : dicKeyDates.entrySet()) {
                    keyDates.key(entry.getKey()).value((String)entry.getValue());
            }

            keyDates.endObject().endObject().endObject();
        } catch(Exception e) {
            Log.e("TorromexSDK", e.toString());
        }
        // After a caught exception, the stringer is returned as it stood, so the result may be an
        // unclosed object rather than an empty string.
        return  stringer.toString();
    }
}
