/*
 * Builds two JSON payloads from an EventModel. One is a short position record. The other is a
 * check-in record that merges the event's coordinates with data from the DeviceModel and
 * LocationModel singletons. buildCheckinJson nests a caller-supplied map of action names to string
 * lists under "actions". It then adds coordinates, the location timestamp, device fields and a
 * duration since the stored check-in time. Both methods log and return an empty string if
 * JSONStringer throws.
 */
package com.torromex.flowsensesdk.json;

import android.content.Context;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Model.EventModel;
import com.torromex.flowsensesdk.Model.LocationModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class EventJsonBuilder {

    public EventJsonBuilder() { }

    public String buildEventJson(EventModel event) {
        JSONStringer stringer = new JSONStringer();

        try {
            stringer.object()
                    .key("lat").value(String.valueOf(event.getLatitude()))
                    .key("lon").value(String.valueOf(event.getLongitude()))
                    .key("timestamp").value(event.getEnd_datetime())
                    .endObject();
        } catch (JSONException e) {
            Log.e("TorromexSDK", e.toString());
            return "";
        }
        return stringer.toString();
    }

    public String buildCheckinJson(HashMap<String, ArrayList<String>> dictionary, EventModel event, Context context) {
        DeviceModel deviceModel = DeviceModel.getInstance(context);
        LocationModel locationModel = LocationModel.getInstance();
        long locationTime = locationModel.getLongTime(context);
        final long checkIn = deviceModel.getCheckInTime();
        Log.v("TorromexSDK", "CHECKIN TIME IS: " + checkIn);
        // A stored check-in of 0 leaves the duration at 0. Otherwise the difference is divided by
        // 1000 and truncated toward zero, e.g. 125500 gives 125.
        long secondsSinceLast = 0;
        if(checkIn != 0)
            secondsSinceLast = (locationTime - checkIn) / 1000;
        JSONStringer stringer = new JSONStringer();
        try {
            JSONStringer actionsStringer = stringer.object();
            // Opens the nested "actions" object; the endObject on the chain below closes it before
            // the top-level fields are added.
            actionsStringer.key("actions").object();
            for (String action : dictionary.keySet()) {
                // for each action, add the action to the json with its array of values
                actionsStringer.key(action).value(new JSONArray(dictionary.get(action)));
            }
            actionsStringer
                    .endObject()
                    .key("lat").value(event.getLatitude())
                    .key("lon").value(event.getLongitude())
                    .key("timestamp").value(locationModel.getDate(context))
                    .key("os_model").value(deviceModel.getOs_model())
                    .key("partner_user_id").value(deviceModel.getPartner_user_id())
                    .key("push_token").value(deviceModel.getPush_token())
                    .key("duration").value(secondsSinceLast)
                    .endObject();
        } catch (JSONException e) {
            Log.e("TorromexSDK", e.toString());
            Log.v("TorromexSDK", "Sending Checkin");
            return "";
        }
        Log.v("TorromexSDK", "Sending Checkin");
        return stringer.toString();
    }
}
