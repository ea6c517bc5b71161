// Part of the stand-in backend: users and their tokens, profile, settings, favourites, notifications and restaurant suggestions.
package stubserver;

import static stubserver.StubServer.V4;
import static stubserver.StubServer.V5;
import static stubserver.StubServer.blank;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.time;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

final class Accounts {
    final StubServer s;
    final List<JSONObject> users = new ArrayList<>();
    final Map<String, JSONObject> tokens = new HashMap<>();
    final List<JSONObject> suggestions = new ArrayList<>();

    Accounts(StubServer s) {
        this.s = s;
        s.route("POST", V5 + "users", this::register);
        s.route("POST", V5 + "users/auth", this::login);
        s.route("POST", V5 + "users/facebook", r -> social(r, "facebook", r.p("provider_id")));
        s.route("POST", V5 + "users/google", r -> social(r, "google", r.p("code")));
        s.route("GET", V5 + "users/me", r -> obj("data", json(pushToken(r, user(r)))));
        s.route("PUT", V5 + "users/me", this::update);
        s.route("POST", V5 + "users/forgot_password", this::forgot);
        s.route("GET", V5 + "settings", this::settings);
        s.route("POST", V4 + "users/me/restaurants/(\\d+)/favorites", r -> favorite(r, true));
        s.route("DELETE", V4 + "users/me/restaurants/(\\d+)/favorites", r -> favorite(r, false));
        s.route("GET", V5 + "users/me/favorites", this::favorites);
        s.route("GET", V5 + "users/me/notifications", this::notifications);
        s.route("DELETE", V5 + "users/me/notifications", this::deleteNotifications);
        s.route("POST", V5 + "restaurant/recommendation", this::suggest);
    }

    /** The signed-in user: token from the auth header (or V3's auth_token query), else a 401 error. */
    JSONObject user(Req r) throws ApiError {
        JSONObject u = current(r);
        if (u == null) throw new ApiError(401, "Você precisa entrar na sua conta para continuar.", null, null);
        return u;
    }

    JSONObject current(Req r) {
        String token = r.header("http_rennetec_authentication_token");
        return tokens.get(token != null ? token : String.valueOf(r.p("auth_token")));
    }

    /** "user_edit" while the profile lacks name, phone or CPF, else "done". */
    static String nextStep(JSONObject u) {
        return blank(u.optString("name")) || blank(u.optString("phone")) || blank(u.optString("cpf")) ? "user_edit" : "done";
    }

    /** The User JSON the app reads (login, users/me, settings). */
    JSONObject json(JSONObject u) throws Exception {
        String state = s.payments.state(u);
        int unread = 0;
        for (JSONObject n : Catalog.list(u.getJSONArray("notifications"))) if (!n.optBoolean("read")) unread++;
        return obj("id", u.getInt("id"), "email", u.optString("email"), "name", u.optString("name"), "cpf", u.optString("cpf"),
                "phone", u.optString("phone"), "photo", u.optString("photo"), "has_subscription", !state.equals("none"),
                "may_buy", state.equals("none"), "has_credit_card", !s.payments.cards(u).isEmpty(), "total_saved", s.bookings.totalSaved(u),
                "favorites", u.getJSONArray("favorites"), "unread_notifications", unread, "experiments", s.seed.getJSONObject("experiments"),
                "gcm_registration_id", u.optString("gcm_registration_id"));
    }

    /** Keeps on the user the app's push token that a sign-in or users/me call carries. */
    static JSONObject pushToken(Req r, JSONObject u) throws Exception {
        return blank(r.p("gcm_registration_id")) ? u : u.put("gcm_registration_id", r.p("gcm_registration_id"));
    }

    private JSONObject session(Req r, JSONObject u) throws Exception {
        pushToken(r, u);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return obj("data", json(u).put("authentication_token", token).put("next_step", nextStep(u)));
    }

    private JSONObject byField(String field, String value) {
        for (JSONObject u : users) if (!blank(value) && value.equalsIgnoreCase(u.optString(field))) return u;
        return null;
    }

    private JSONObject create(String email, String password, String name) throws Exception {
        JSONObject u = obj("id", s.nextId(), "email", email, "password", password, "name", name, "phone", "", "cpf", "", "photo", "",
                "favorites", new JSONArray(), "notifications", new JSONArray());
        users.add(u);
        notify(u, "Bem-vindo!", "Sua conta foi criada. Descubra restaurantes com desconto perto de você.", "welcome", null);
        return u;
    }

    private Object register(Req r) throws Exception {
        String email = r.p("email"), password = r.p("password");
        if (blank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("E-mail não é válido.", "email", "não é válido.");
        if (byField("email", email) != null) throw new ApiError("E-mail já está em uso.", "email", "já está em uso.");
        if (password == null || password.length() < 6)
            throw new ApiError("Senha é muito curta (mínimo: 6 caracteres).", "password", "é muito curta (mínimo: 6 caracteres).");
        return session(r, create(email, password, r.p("name") == null ? "" : r.p("name")));
    }

    private Object login(Req r) throws Exception {
        JSONObject u = byField("email", r.p("email"));
        if (u == null) throw new ApiError(401, "O e-mail digitado não pertence a nenhuma conta", "email", "não pertence a nenhuma conta");
        if (!u.optString("password").equals(r.p("password"))) throw new ApiError(401, "A senha digitada está incorreta", "password", "está incorreta");
        return session(r, u);
    }

    /** Facebook/Google sign-in by the provider's user id; an unknown id signs up a new user (201). */
    private Object social(Req r, String provider, String providerId) throws Exception {
        if (blank(providerId)) throw new ApiError(401, "Não foi possível entrar com " + provider + ".", provider, "não pode ficar em branco");
        JSONObject u = byField(provider, providerId);
        if (u == null) {
            u = create("", null, "").put(provider, providerId);
            r.status = 201;
        }
        return session(r, u);
    }

    private Object update(Req r) throws Exception {
        JSONObject u = user(r);
        String name = r.p("name"), phone = digits(r.p("phone")), cpf = digits(r.p("cpf"));
        if (blank(name)) throw new ApiError("Nome não pode ficar em branco.", "name", "não pode ficar em branco.");
        if (phone.length() < 10 || phone.length() > 11) throw new ApiError("Telefone não é válido.", "phone", "não é válido.");
        if (!cpfValid(cpf)) throw new ApiError("CPF não é válido.", "cpf", "não é válido.");
        u.put("name", name).put("phone", phone).put("cpf", cpf);
        return obj("data", json(u));
    }

    static String digits(String v) {
        return v == null ? "" : v.replaceAll("\\D", "");
    }

    /** The CPF's two check digits. */
    static boolean cpfValid(String c) {
        if (!c.matches("\\d{11}") || c.chars().distinct().count() == 1) return false;
        for (int n = 9; n <= 10; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++) sum += (c.charAt(i) - '0') * (n + 1 - i);
            if ((sum * 10 % 11) % 10 != c.charAt(n) - '0') return false;
        }
        return true;
    }

    private Object forgot(Req r) throws Exception {
        JSONObject u = byField("email", r.p("email"));
        if (u != null) u.put("password_reset_requested_at", time(LocalDateTime.now()));
        return obj("success", u != null);
    }

    private Object settings(Req r) throws Exception {
        JSONObject data = obj("experiments", s.seed.getJSONObject("experiments"), "city_id", s.seed.getInt("default_city"),
                "force_migration", StubServer.Migration.forced(s.seed));
        JSONObject u = current(r);
        if (u != null) data.put("user", json(u));
        return obj("data", data);
    }

    private Object favorite(Req r, boolean add) throws Exception {
        JSONObject u = user(r);
        int id = s.catalog.get(r.id(1)).getInt("id");
        JSONArray fav = u.getJSONArray("favorites");
        int at = -1;
        for (int i = 0; i < fav.length(); i++) if (fav.getInt(i) == id) at = i;
        if (add && at < 0) fav.put(id);
        if (!add && at < 0) return obj("status", "not_found");
        if (!add) fav.remove(at);
        return obj("status", add ? "added" : "deleted");
    }

    private Object favorites(Req r) throws Exception {
        JSONArray fav = user(r).getJSONArray("favorites"), out = new JSONArray();
        for (int i = 0; i < fav.length(); i++) out.put(s.catalog.json(s.catalog.get(fav.getInt(i)), r, false));
        return obj("data", out);
    }

    void notify(JSONObject u, String title, String body, String type, Integer restaurant) throws Exception {
        u.getJSONArray("notifications").put(obj("id", (long) s.nextId(), "created_at", time(LocalDateTime.now()), "title", title,
                "body", body, "type", type, "next_step", type, "restaurant_id", restaurant == null ? "" : String.valueOf(restaurant), "read", false));
    }

    private Object notifications(Req r) throws Exception {
        JSONArray out = new JSONArray();
        List<JSONObject> all = Catalog.list(user(r).getJSONArray("notifications"));
        for (int i = all.size() - 1; i >= 0; i--) {
            out.put(new JSONObject(all.get(i).toString()));
            all.get(i).put("read", true);
        }
        return obj("data", out);
    }

    private Object deleteNotifications(Req r) throws Exception {
        JSONArray list = user(r).getJSONArray("notifications");
        List<String> ids = r.all("notification_ids[]");
        int removed = 0;
        for (int i = list.length() - 1; i >= 0; i--)
            if (ids.contains(list.getJSONObject(i).optString("id"))) {
                list.remove(i);
                removed++;
            }
        return obj("data", obj("success", !ids.isEmpty() && removed == ids.size()));
    }

    private Object suggest(Req r) throws Exception {
        JSONObject u = user(r);
        if (blank(r.p("name"))) throw new ApiError("Nome do restaurante não pode ficar em branco.", "name", "não pode ficar em branco.");
        suggestions.add(obj("user_id", u.getInt("id"), "name", r.p("name"), "owner", "true".equals(r.p("owner")),
                "informations", r.p("informations"), "address", r.p("address"), "latitude", r.p("latitude"), "longitude", r.p("longitude")));
        return obj("status", "received");
    }
}
