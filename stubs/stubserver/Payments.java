// Part of the stand-in backend: plans, checkouts, subscriptions (subscribe, pause, reactivate, cancel), cards, promo codes and
// Iugu's payment_token; every charge asks StubServer.Billing, which answers unpaid unless a test sets it to paid.
package stubserver;

import static stubserver.StubServer.V4;
import static stubserver.StubServer.V5;
import static stubserver.StubServer.blank;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.time;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Billing;
import stubserver.StubServer.Req;

final class Payments {
    final StubServer s;
    /** Subscriptions (status active, paused or canceled) and single purchases (period "simple", status paid). */
    final List<JSONObject> subscriptions = new ArrayList<>();
    final List<JSONObject> cards = new ArrayList<>();
    final List<JSONObject> cancelations = new ArrayList<>();
    /** Iugu tokens not yet turned into a card. */
    final Map<String, JSONObject> tokens = new HashMap<>();

    Payments(StubServer s) {
        this.s = s;
        s.route("GET", V5 + "subscriptions", this::current);
        s.route("GET", V5 + "subscriptions/(\\d+)", this::byId);
        s.route("POST", V5 + "subscriptions", this::subscribe);
        s.route("GET", V5 + "users/me/subscription/(\\d+)/pause", r -> {
            mine(r, "active");
            return obj("data", obj("cycles", s.seed.getJSONArray("pause_cycles")));
        });
        s.route("PUT", V5 + "users/me/subscription/(\\d+)/pause", this::pause);
        s.route("PUT", V5 + "users/me/subscription/(\\d+)/reactivate", r -> obj("data", json(mine(r, "paused").put("status", "active"))));
        s.route("GET", V5 + "users/me/subscription/(\\d+)/cancel", this::cancelMotives);
        s.route("PUT", V5 + "users/me/subscription/(\\d+)/cancel/(\\d+)", this::cancel);
        s.route("GET", V5 + "checkouts", this::checkouts);
        s.route("POST", V4 + "subscriptions/apply_promocode", this::promocode);
        s.route("POST", V5 + "cards", this::addCard);
        s.route("GET", V5 + "cards", r -> obj("data", new JSONArray(cards(s.accounts.user(r)))));
        s.route("PUT", V5 + "cards/(\\d+)", this::defaultCard);
        s.route("POST", "/iugu/v1/payment_token", this::paymentToken);
    }

    /** The user's running subscription (a pause ends by itself on its date), or null. */
    JSONObject running(JSONObject u) throws Exception {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            JSONObject x = subscriptions.get(i);
            if (x.optInt("user_id") != u.optInt("id") || x.optString("period").equals("simple")) continue;
            if (x.optString("status").equals("paused") && !LocalDate.parse(x.getString("paused_until")).isAfter(LocalDate.now()))
                x.put("status", "active");
            if (!x.optString("status").equals("canceled") && !LocalDate.parse(x.getString("expires_at")).isBefore(LocalDate.now())) return x;
        }
        return null;
    }

    /** "none", "active" or "paused". */
    String state(JSONObject u) throws Exception {
        JSONObject x = running(u);
        return x == null ? "none" : x.getString("status");
    }

    List<JSONObject> cards(JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : cards) if (c.optInt("user_id") == u.optInt("id")) out.add(c);
        return out;
    }

    /** The Subscription JSON the app reads. */
    private static JSONObject json(JSONObject x) {
        String status = x.optString("status");
        JSONArray options = new JSONArray();
        for (String o : status.equals("active") ? new String[]{"change_plan", "change_credit_card", "pause", "cancel"}
                : status.equals("paused") ? new String[]{"reactivate", "cancel"} : new String[0]) options.put(o);
        return obj("id", x.optInt("id"), "plan", x.optString("plan"), "expires_at", x.optString("expires_at"),
                "next_invoice_date", status.equals("active") ? x.optString("expires_at") : "", "next_invoice_value", x.optDouble("value"),
                "renew_status", status, "edit_options", options);
    }

    private static JSONObject step(String nextStep, Object data) {
        return obj("data", obj("next_step", nextStep, "next_step_data", data, "message", ""));
    }

    private JSONObject plan(String period) throws Exception {
        for (JSONObject p : Catalog.list(s.seed.getJSONArray("plans"))) if (p.getString("period").equals(period)) return p;
        throw new ApiError("Plano não é válido.", "period", "não é válido.");
    }

    private Object current(Req r) throws Exception {
        JSONObject x = running(s.accounts.user(r));
        return x == null ? step("plans", s.seed.getJSONArray("plans").toString()) : step("show", json(x));
    }

    private Object byId(Req r) throws Exception {
        JSONObject x = mine(r, null);
        if (x.optString("period").equals("simple"))
            return step("done", s.bookings.reservation(reservation(s.accounts.user(r), x.optInt("reservation_id")), null, null));
        return step("show", json(x));
    }

    private JSONObject reservation(JSONObject u, int id) throws ApiError {
        for (JSONObject e : s.bookings.ecards)
            if (e.optInt("id") == id && e.optInt("user_id") == u.optInt("id") && e.optString("source").equals("rennetec")) return e;
        throw new ApiError(404, "Reserva não encontrada.", "reservation_id", "não é válida.");
    }

    private Object subscribe(Req r) throws Exception {
        JSONObject u = s.accounts.user(r), plan = plan(r.p("period"));
        boolean simple = plan.getString("period").equals("simple");
        JSONObject pending = simple ? reservation(u, Catalog.num(r.p("reservation_id"), 0)) : null;
        if (simple && !pending.optString("status").equals("pending"))
            throw new ApiError("Esta reserva não precisa de pagamento.", "reservation_id", "não está aguardando pagamento.");
        JSONObject old = simple ? null : running(u);
        if (old != null && old.getString("period").equals(plan.getString("period")))
            throw new ApiError("Você já tem uma assinatura.", "period", "já tem uma assinatura.");
        if (!Billing.approves()) return step("error", "Pagamento não aprovado. Confira os dados do cartão ou use outro cartão.");
        JSONObject card = null;
        for (JSONObject c : cards(u))
            if (r.p("credit_card_id") == null ? c.optBoolean("default") : r.p("credit_card_id").equals(c.optString("id"))) card = c;
        if (card == null) throw new ApiError("Cadastre um cartão de crédito para continuar.", "credit_card_id", "não pode ficar em branco.");
        double value = Math.round(plan.getDouble("total_value") * (100 - u.optInt("promo_discount")) / 100 * 100) / 100.0;
        u.remove("promo_discount");
        JSONObject x = obj("id", s.nextId(), "user_id", u.getInt("id"), "period", plan.getString("period"), "plan", plan.getString("name"),
                "value", value, "card_id", card.getInt("id"), "created_at", time(LocalDateTime.now()),
                "expires_at", LocalDate.now().plusMonths(plan.optInt("months")).toString(), "status", simple ? "paid" : "active");
        subscriptions.add(x);
        if (old != null) old.put("status", "canceled"); // a change of plan replaces the running one
        if (simple) {
            s.bookings.confirm(u, pending);
            x.put("reservation_id", pending.getInt("id"));
            return step("waiting", obj("id", x.getInt("id")));
        }
        for (JSONObject e : s.bookings.ecards)
            if (e.optInt("user_id") == u.optInt("id") && e.optString("status").equals("pending")) s.bookings.confirm(u, e);
        s.accounts.notify(u, "Assinatura ativada", "Bem-vindo ao plano " + plan.getString("name") + "!", "subscription", null);
        return step("done", json(x));
    }

    /** The user's subscription named in the path, which must have {@code status} (any if null). */
    private JSONObject mine(Req r, String status) throws Exception {
        JSONObject u = s.accounts.user(r);
        running(u);
        for (JSONObject x : subscriptions)
            if (x.optInt("id") == r.id(1) && x.optInt("user_id") == u.optInt("id")) {
                if (status != null && !x.optString("status").equals(status))
                    throw new ApiError("Não é possível alterar esta assinatura agora.", "status", "não permite esta ação.");
                return x;
            }
        throw new ApiError(404, "Assinatura não encontrada.", null, null);
    }

    private Object pause(Req r) throws Exception {
        JSONObject x = mine(r, "active");
        int months = 0;
        for (JSONObject c : Catalog.list(s.seed.getJSONArray("pause_cycles"))) if (String.valueOf(c.getInt("time")).equals(r.p("cycle"))) months = c.getInt("time");
        if (months == 0) throw new ApiError("Período de pausa não é válido.", "cycle", "não é válido.");
        x.put("status", "paused").put("paused_until", LocalDate.now().plusMonths(months).toString())
                .put("expires_at", LocalDate.parse(x.getString("expires_at")).plusMonths(months).toString());
        return obj("data", json(x));
    }

    private Object cancelMotives(Req r) throws Exception {
        JSONObject x = mine(r, null);
        if (x.optString("status").equals("canceled")) throw new ApiError("Esta assinatura já foi cancelada.", "status", "já cancelada.");
        JSONObject c = obj("id", s.nextId(), "subscription_id", x.getInt("id"));
        cancelations.add(c);
        return obj("data", obj("id", c.getInt("id"), "options", s.seed.getJSONArray("cancel_motives")));
    }

    private Object cancel(Req r) throws Exception {
        JSONObject x = mine(r, null), c = null;
        for (JSONObject k : cancelations) if (k.optInt("id") == r.id(2) && k.optInt("subscription_id") == x.optInt("id")) c = k;
        if (c == null) throw new ApiError(404, "Cancelamento não encontrado.", null, null);
        boolean known = false;
        for (JSONObject m : Catalog.list(s.seed.getJSONArray("cancel_motives"))) known |= m.optString("id").equals(r.p("option"));
        if (!known) throw new ApiError("Escolha um motivo.", "option", "não é válido.");
        boolean cancel = "true".equals(r.p("cancel"));
        c.put("option", r.p("option")).put("cancel", cancel).put("observations", r.p("observations"));
        if (cancel && !x.optString("status").equals("canceled")) {
            x.put("status", "canceled").put("canceled_at", time(LocalDateTime.now()));
            s.accounts.notify(s.accounts.user(r), "Assinatura cancelada", "Sua assinatura foi cancelada.", "subscription", null);
        }
        return obj("data", json(x));
    }

    private Object checkouts(Req r) throws Exception {
        JSONObject u = s.accounts.user(r);
        int off = u.optInt("promo_discount");
        JSONArray plans = new JSONArray();
        for (JSONObject p : Catalog.list(s.seed.getJSONArray("plans")))
            if (r.p("reservation_id") != null || !p.getString("period").equals("simple"))
                plans.put(new JSONObject(p.toString()).put("total_value", Math.round(p.getDouble("total_value") * (100 - off)) / 100.0));
        JSONObject data = obj("plans", plans, "credit_cards", new JSONArray(cards(u)), "has_credit_card", !cards(u).isEmpty(),
                "promocode_discount", off, "subscription", running(u) == null ? null : json(running(u)));
        if (r.p("reservation_id") != null) data.put("reservation_id", Catalog.num(r.p("reservation_id"), 0));
        if (r.p("restaurant_id") != null) data.put("restaurant_id", Catalog.num(r.p("restaurant_id"), 0));
        return obj("data", data);
    }

    private Object promocode(Req r) throws Exception {
        JSONObject u = s.accounts.user(r);
        String code = String.valueOf(r.p("promocode")).trim();
        for (JSONObject p : Catalog.list(s.seed.getJSONArray("promocodes"))) {
            if (!p.getString("code").equalsIgnoreCase(code)) continue;
            JSONArray used = u.has("promocodes") ? u.getJSONArray("promocodes") : new JSONArray();
            if (used.toString().contains("\"" + p.getString("code") + "\""))
                throw new ApiError("Este código já foi utilizado.", "promocode", "já foi utilizado.");
            u.put("promocodes", used.put(p.getString("code"))).put("promo_discount", p.getInt("discount"));
            return obj("success", true, "discount", p.getInt("discount"));
        }
        throw new ApiError("Código promocional não é válido.", "promocode", "não é válido.");
    }

    private Object addCard(Req r) throws Exception {
        JSONObject u = s.accounts.user(r), t = tokens.remove(String.valueOf(r.p("token")));
        if (t == null) throw new ApiError("Cartão não é válido.", "token", "não é válido.");
        JSONObject c = t.put("id", s.nextId()).put("user_id", u.getInt("id")).put("default", false);
        cards.add(c);
        if ("true".equals(r.p("default")) || cards(u).size() == 1) makeDefault(u, c);
        return obj("data", c);
    }

    private Object defaultCard(Req r) throws Exception {
        JSONObject u = s.accounts.user(r);
        for (JSONObject c : cards(u)) if (c.getInt("id") == r.id(1)) return obj("data", makeDefault(u, c));
        throw new ApiError(404, "Cartão não encontrado.", null, null);
    }

    private JSONObject makeDefault(JSONObject u, JSONObject card) throws Exception {
        for (JSONObject c : cards(u)) c.put("default", c == card);
        return card;
    }

    /** Iugu's tokenizer: checks the number (Luhn) and, while billing answers unpaid, issues no token. */
    private Object paymentToken(Req r) throws Exception {
        String number = Accounts.digits(r.p("data[number]"));
        if (!luhn(number)) return obj("errors", obj("number", "is not a valid credit card number"));
        if (blank(r.p("data[verification_value]"))) return obj("errors", obj("verification_value", "can't be blank"));
        if (!Billing.approves()) return obj("errors", obj("base", "card declined"));
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        tokens.put(token, obj("holder_name", (r.p("data[first_name]") + " " + r.p("data[last_name]")).trim(),
                "flag", number.startsWith("4") ? "visa" : number.matches("5[1-5].*") ? "mastercard" : number.matches("3[47].*") ? "amex" : "elo",
                "last_numbers", number.substring(number.length() - 4)));
        return obj("id", token, "method", "credit_card", "test", "true".equals(r.p("test")));
    }

    static boolean luhn(String n) {
        if (n.length() < 12 || n.length() > 19) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }
}
