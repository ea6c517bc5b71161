// Part of the stand-in backend: the flowsense SDK's API (/fs/api/2/): devices registered per partner token (seed.json's
// "flowsense"), their updates and check-ins (PATCH, or POST with X-HTTP-Method-Override), geofences and deleted geofences
// newer than last_update, arrivals and departures. Its in-app events go to /firehose/torromex_events.
package stubserver;

import static stubserver.StubServer.obj;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

public final class Flowsense {
    static final String API = "/fs/api/2/";
    final StubServer s;
    final long started = System.currentTimeMillis() / 1000;
    /** Registered devices by install_uuid: what they sent, plus "checkins", "arrivals" and "departures". */
    public final Map<String, JSONObject> devices = new HashMap<>();

    Flowsense(StubServer s) {
        this.s = s;
        s.route("POST", API + "device/?", r -> {
            JSONObject partner = partner(r), d = new JSONObject(r.json.toString());
            d.put("torromex_uuid", UUID.randomUUID().toString()).put("partner_uuid", partner.getString("partner_uuid"))
                    .put("campaign_uuid", partner.getString("campaign_uuid"))
                    .put("checkins", new JSONArray()).put("arrivals", new JSONArray()).put("departures", new JSONArray());
            devices.put(d.getString("install_uuid"), d);
            r.status = 201;
            return obj("partner_uuid", d.get("partner_uuid"), "torromex_uuid", d.get("torromex_uuid"), "campaign_uuid", d.get("campaign_uuid"));
        });
        s.route("PATCH", API + "device/([^/]+)", this::update);
        s.route("POST", API + "device/([^/]+)", r -> {
            if (!"PATCH".equals(r.header("X-HTTP-Method-Override"))) throw new ApiError(405, "Use PATCH", null, null);
            return update(r);
        });
        s.route("GET", API + "geofences/([^/]+)", r -> fences(r, "geofences"));
        s.route("GET", API + "geofences/delete/([^/]+)", r -> fences(r, "deleted_geofences"));
        s.route("POST", API + "arrival/([^/]+)", r -> visit(r, "arrivals"));
        s.route("POST", API + "departure/([^/]+)", r -> visit(r, "departures"));
    }

    private JSONObject partner(Req r) throws Exception {
        JSONArray partners = s.seed.getJSONObject("flowsense").getJSONArray("partners");
        for (int i = 0; i < partners.length(); i++)
            if (partners.getJSONObject(i).getString("token").equals(r.header("Authorization"))) return partners.getJSONObject(i);
        throw new ApiError(401, "Token inválido", null, null);
    }

    private JSONObject device(Req r) throws Exception {
        JSONObject partner = partner(r), d = devices.get(r.m.group(1));
        if (d == null) throw new ApiError(404, "Dispositivo desconhecido", null, null);
        return d.put("partner_uuid", partner.get("partner_uuid")).put("campaign_uuid", partner.get("campaign_uuid"));
    }

    /** A check-in (it has "actions") is answered with the geofence the user is inside and whether to stop sending; other fields are kept. */
    private Object update(Req r) throws Exception {
        JSONObject d = device(r), in = r.json;
        if (!in.has("actions")) {
            for (Iterator<String> k = in.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!key.equals("partner_tags") || !d.has(key)) d.put(key, in.get(key));
                else for (Iterator<String> i = in.getJSONObject(key).keys(); i.hasNext(); ) {
                    String section = i.next();
                    JSONObject tags = in.getJSONObject(key).getJSONObject(section), kept = d.getJSONObject(key).optJSONObject(section);
                    if (kept == null) d.getJSONObject(key).put(section, kept = new JSONObject());
                    for (Iterator<String> t = tags.keys(); t.hasNext(); ) {
                        String tag = t.next();
                        kept.put(tag, tags.get(tag));
                    }
                }
            }
            return obj("install_uuid", d.get("install_uuid"), "campaign_uuid", d.get("campaign_uuid"));
        }
        String poi = "";
        JSONArray fences = s.seed.getJSONObject("flowsense").getJSONArray("geofences");
        for (int i = 0; i < fences.length() && poi.isEmpty(); i++) {
            // a geofence as the SDK reads it: N latitude, S longitude, E radius in metres, W accuracy
            JSONObject f = fences.getJSONObject(i);
            JSONArray ids = in.getJSONObject("actions").optJSONArray(f.getString("action"));
            for (int j = 0; ids != null && j < ids.length(); j++)
                if (ids.getString(j).equals(f.getString("id")) && metres(in.getDouble("lat"), in.getDouble("lon"), f.getDouble("N"), f.getDouble("S")) <= f.getDouble("E"))
                    poi = f.getString("id");
        }
        d.getJSONArray("checkins").put(new JSONObject(in.toString()).put("poi_unique_uuid", poi));
        boolean stop = !poi.isEmpty() && in.optLong("duration") >= s.seed.getJSONObject("flowsense").getLong("visit_seconds");
        return obj("stop_sending", stop, "poi_unique_uuid", poi);
    }

    /** The seeded geofences (kind "geofences") or deleted ones ("deleted_geofences") changed after last_update (seconds); all seeded ones date from the start. */
    private Object fences(Req r, String kind) throws Exception {
        device(r);
        String since = r.p("last_update");
        return obj("fences", Long.parseLong(since == null ? "0" : since) < started ? s.seed.getJSONObject("flowsense").getJSONArray(kind) : new JSONArray());
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private Object visit(Req r, String kind) throws Exception {
        JSONArray visits = device(r).getJSONArray(kind).put(r.json);
        return obj(kind, visits.length());
    }
}
