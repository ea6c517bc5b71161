/*
 * Produces the one-member JSON object {"push_token":token}, logging and returning an empty string
 * if JSONStringer throws.
 */
package com.torromex.flowsensesdk.json;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONStringer;

public class PushTokenJsonBuilder {
    public PushTokenJsonBuilder(){ }
    public String buildPushTokenJson(String token){

        JSONStringer stringer = new JSONStringer();

        try {
            JSONStringer object = stringer.object()
                    .key("push_token").value(token);
            object.endObject();
        } catch (JSONException e) {
            Log.e("TorromexSDK", e.toString());
            return "";
        }
        return stringer.toString();

    }
}
