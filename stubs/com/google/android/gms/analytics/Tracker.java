// Stand-in for Google Analytics (play-services-analytics, not served here): keeps every hit sent, in order, so a test can see it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {
    public static final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<>());

    public final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        // Records params as given; the real Tracker also adds its own fields, such as the tracking
        // id.
        sentHits.add(params);
    }
}
