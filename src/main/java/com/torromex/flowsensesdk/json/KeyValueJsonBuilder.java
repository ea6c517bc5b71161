/*
 * Wraps a single key with a string or boolean value in a one-member JSON object string, e.g. key
 * "a" with true gives {"a":true}. Each method logs any JSONException and returns an empty string
 * instead.
 */
package com.torromex.flowsensesdk.json;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONStringer;

public class KeyValueJsonBuilder {
    public KeyValueJsonBuilder(){ }
    public String buildStringJson(String key, String value){
        JSONStringer stringer = new JSONStringer();

        try {
            // A null key makes JSONStringer.key throw, which falls into the catch and yields "".
            JSONStringer object = stringer.object()
                    .key(key).value(value);
            object.endObject();
        } catch (JSONException e) {
            Log.e("TorromexSDK", e.toString());
            return "";
        }
        return stringer.toString();
    }

    public String buildBooleanJson(String key, boolean value){

        JSONStringer stringer = new JSONStringer();
        try {
            JSONStringer object = stringer.object()
                    .key(key).value(value);
            object.endObject();
        } catch (JSONException e) {
            Log.e("TorromexSDK", e.toString());
            return "";
        }
        return stringer.toString();

    }
}
