// Stand-in for Google Analytics (play-services-analytics, not served here): builds an event hit as a parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder set(String name, String value) {
            params.put(name, value);
            return this;
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        /**
         * Unlike Google Analytics, this stub never adds the "&t" hit type "event" to the map.
         */
        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
