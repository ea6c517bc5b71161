// Part of the stand-in backend: the rallelio API (/rallelio/v1/): sessions, orders reported by the SDK, and the application
// probe, whose answer is the list of packages to probe for next, kept per referrer (seeded from seed.json's "rallelio_probe").
package stubserver;

import static stubserver.StubServer.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

public final class Rallelio {
    private final Set<String> sessions = new HashSet<>();
    /** Reported orders, in order. */
    public final List<JSONObject> orders = new ArrayList<>();
    /** Per referrer: the last probe report ({installed, not_installed}) and the list answered to probe for next. */
    public final Map<String, JSONObject> probed = new HashMap<>();
    final Map<String, JSONArray> probe = new HashMap<>();

    Rallelio(StubServer s) {
        s.route("POST", "/rallelio/v1/session", r -> {
            String id = UUID.randomUUID().toString();
            sessions.add(id);
            return obj("object", obj("session_id", id));
        });
        s.route("POST", "/rallelio/v1/app/order", r -> {
            session(r);
            orders.add(r.json);
            return obj("object", obj("order_id", r.json.optString("order_id")));
        });
        s.route("POST", "/rallelio/v1/app/probe", r -> {
            session(r);
            String referrer = r.json.optString("referrer");
            probed.put(referrer, obj("installed", r.json.getJSONArray("installed"), "not_installed", r.json.getJSONArray("not_installed")));
            return obj("object", obj("probe", probe.computeIfAbsent(referrer, k -> s.seed.optJSONArray("rallelio_probe"))));
        });
    }

    private void session(Req r) throws ApiError {
        String auth = String.valueOf(r.header("Authorization"));
        if (!auth.startsWith("Bearer ") || !sessions.contains(auth.substring(7))) throw new ApiError(401, "Sessão inválida", null, null);
    }
}
