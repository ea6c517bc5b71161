// Part of the stand-in backend: reservations (with the same-period conflict), "now" e-cards, e-card history, cancelling and feedback.
package stubserver;

import static stubserver.StubServer.V3;
import static stubserver.StubServer.V4;
import static stubserver.StubServer.V5;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.time;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

final class Bookings {
    static final DateTimeFormatter EVENT = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm");
    static final int NOW_HOURS = 2, PER_PAGE = 10;
    final StubServer s;
    /** Reservations (source "rennetec") and now e-cards (source "now"), with status pending, confirmed or canceled. */
    final List<JSONObject> ecards = new ArrayList<>();

    Bookings(StubServer s) {
        this.s = s;
        s.route("POST", V4 + "restaurants/(\\d+)/reservation", this::reserve);
        s.route("GET", V4 + "restaurants/(\\d+)/reservations/(\\d+)", r -> obj("reservation", reservation(find(r, "rennetec", r.id(2)), null, null)));
        s.route("POST", V3 + "users/me/reservations/(\\d+)/cancel", this::cancel);
        s.route("POST", V5 + "restaurants/(\\d+)/nows", this::now);
        s.route("GET", V5 + "users/me/nows/(\\d+)", r -> obj("data", now(find(r, "now", r.id(1)), "done")));
        s.route("GET", V5 + "users/me/ecards", this::history);
        s.route("POST", V5 + "users/me/(nows|reservations)/(\\d+)/feedbacks", this::feedback);
    }

    private JSONObject find(Req r, String source, int id) throws ApiError {
        JSONObject u = s.accounts.user(r);
        for (JSONObject e : ecards)
            if (e.optInt("id") == id && e.optString("source").equals(source) && e.optInt("user_id") == u.optInt("id")) return e;
        throw new ApiError(404, source.equals("now") ? "E-card não encontrado." : "Reserva não encontrada.", null, null);
    }

    private JSONObject add(JSONObject u, JSONObject r, String source, LocalDateTime at, int chairs, String status) throws Exception {
        JSONObject e = obj("id", s.nextId(), "user_id", u.getInt("id"), "restaurant_id", r.getInt("id"), "source", source,
                "event_time", time(at), "chairs", chairs, "status", status, "created_at", time(LocalDateTime.now()));
        ecards.add(e);
        return e;
    }

    private static LocalDateTime at(JSONObject e) {
        return LocalDateTime.parse(e.optString("event_time"), StubServer.TIME);
    }

    int visits(int restaurant) {
        return (int) ecards.stream().filter(e -> e.optInt("restaurant_id") == restaurant && !e.optString("status").equals("canceled")).count();
    }

    double totalSaved(JSONObject u) {
        return ecards.stream().filter(e -> e.optInt("user_id") == u.optInt("id") && e.has("feedback"))
                .mapToDouble(e -> e.optJSONObject("feedback").optDouble("saved", 0)).sum();
    }

    // ---- reservations

    /** The Reservation JSON; {@code e} without an id when the reservation was not made (reactivate, conflict). */
    JSONObject reservation(JSONObject e, String nextStep, String nextStepData) throws Exception {
        JSONObject u = s.accounts.users.stream().filter(x -> x.optInt("id") == e.optInt("user_id")).findFirst().get();
        JSONObject r = s.catalog.get(e.getInt("restaurant_id"));
        String status = e.optString("status");
        JSONObject o = obj("restaurant", s.catalog.json(r, null, false), "restaurant_id", r.getInt("id"),
                "offer", r.optJSONObject("reservation_offer"), "chairs", e.getInt("chairs"), "event_time", e.getString("event_time"),
                "name", u.optString("name"), "phone", u.optString("phone"), "cpf", u.optString("cpf"), "valid", status.equals("confirmed"),
                "status_for_user", status, "translated_status_for_user", status.equals("confirmed") ? "Confirmada"
                        : status.equals("canceled") ? "Cancelada" : status.equals("pending") ? "Aguardando assinatura" : "",
                "value", Catalog.offer(r, "reservation_offer").optInt("discount"), "price", r.optInt("ticket") * e.getInt("chairs"),
                "user_id", u.getInt("id"), "campaign_id", 0, "next_step_url", "",
                "next_step", nextStep != null ? nextStep : status.equals("pending") ? "plans" : "done",
                "next_step_data", nextStepData != null ? nextStepData : "", "saved", saved(e), "show_feedback_form", feedbackDue(e));
        if (e.has("id")) {
            o.put("id", e.getInt("id")).put("coupon_code", "RNT" + e.getInt("id")).put("reservation_url", s.url("/reservas/" + e.getInt("id")));
        }
        return o;
    }

    private static double saved(JSONObject e) {
        return e.has("feedback") ? e.optJSONObject("feedback").optDouble("saved", 0) : 0;
    }

    private static boolean feedbackDue(JSONObject e) {
        return e.optString("status").equals("confirmed") && !e.has("feedback") && at(e).isBefore(LocalDateTime.now());
    }

    private static boolean lunch(LocalDateTime t) {
        return t.toLocalTime().isBefore(LocalTime.of(16, 0));
    }

    private Object reserve(Req q) throws Exception {
        JSONObject u = s.accounts.user(q), r = s.catalog.get(q.id(1));
        JSONObject body = q.json.optJSONObject("reservation");
        if (body == null || !r.has("reservation_offer")) throw new ApiError("Este restaurante não aceita reservas.", "reservation", "não é válida.");
        LocalDateTime at;
        try {
            at = LocalDateTime.parse(body.optString("event_time"), EVENT);
        } catch (RuntimeException ex) {
            throw new ApiError("Data e horário não são válidos.", "event_time", "não é válido.");
        }
        int chairs = Catalog.num(body.optString("chairs"), 0);
        if (chairs < 1 || chairs > s.catalog.maxChairs(r)) throw new ApiError("Número de pessoas não é válido.", "chairs", "não é válido.");
        if (!s.catalog.hours(r, at.toLocalDate(), chairs).contains(at.toLocalTime().toString()))
            throw new ApiError("Não há mesa disponível neste horário.", "event_time", "não está disponível.");
        JSONObject draft = obj("user_id", u.getInt("id"), "restaurant_id", r.getInt("id"), "event_time", time(at), "chairs", chairs, "status", "");
        String step = Accounts.nextStep(u);
        if (step.equals("user_edit")) // held, with its id, for the app to fetch again once the profile is complete
            return obj("reservation", reservation(add(u, r, "rennetec", at, chairs, "pending"), step, obj("name", u.optString("name"), "phone", u.optString("phone"), "cpf", u.optString("cpf")).toString()));
        String state = s.payments.state(u);
        if (state.equals("paused")) return obj("reservation", reservation(draft, "reactivate", null));
        if (state.equals("none")) return obj("reservation", reservation(add(u, r, "rennetec", at, chairs, "pending"), "plans", null));
        List<JSONObject> same = new ArrayList<>();
        for (JSONObject e : ecards)
            if (e.optInt("user_id") == u.optInt("id") && e.optString("source").equals("rennetec") && e.optString("status").equals("confirmed")
                    && at(e).toLocalDate().equals(at.toLocalDate()) && lunch(at(e)) == lunch(at)) same.add(e);
        if (!same.isEmpty() && !q.json.optBoolean("cancel_reservations_in_same_period"))
            return obj("reservation", reservation(draft, "conflict", null));
        for (JSONObject e : same) cancel(u, e);
        return obj("reservation", reservation(confirm(u, add(u, r, "rennetec", at, chairs, "pending")), "done", null));
    }

    /** Confirms a pending reservation (once the user may book) and tells the user. */
    JSONObject confirm(JSONObject u, JSONObject e) throws Exception {
        e.put("status", "confirmed");
        s.accounts.notify(u, "Reserva confirmada", "Sua mesa para " + e.getInt("chairs") + " em " + s.catalog.get(e.getInt("restaurant_id"))
                .getString("name") + " está reservada.", "reservation", e.getInt("restaurant_id"));
        return e;
    }

    private void cancel(JSONObject u, JSONObject e) throws Exception {
        e.put("status", "canceled").put("canceled_at", time(LocalDateTime.now()));
        s.accounts.notify(u, "Reserva cancelada", "Sua reserva em " + s.catalog.get(e.getInt("restaurant_id")).getString("name")
                + " foi cancelada.", "reservation", e.getInt("restaurant_id"));
    }

    private Object cancel(Req q) throws Exception {
        JSONObject e = find(q, "rennetec", q.id(1));
        if (!e.optString("status").equals("canceled") && at(e).isAfter(LocalDateTime.now())) {
            cancel(s.accounts.user(q), e);
            return obj("reservation", reservation(e, null, null));
        }
        return obj("reservation", reservation(e, null, null), "message", "Esta reserva não pode mais ser cancelada.");
    }

    // ---- now e-cards

    /** The EcardNow JSON: valid for {@value #NOW_HOURS} hours from activation. */
    private JSONObject now(JSONObject e, String nextStep) throws Exception {
        JSONObject u = s.accounts.users.stream().filter(x -> x.optInt("id") == e.optInt("user_id")).findFirst().get();
        JSONObject r = s.catalog.get(e.getInt("restaurant_id"));
        JSONObject o = obj("customer", obj("name", u.optString("name"), "cpf", u.optString("cpf")), "restaurant", s.catalog.json(r, null, false),
                "offer", r.optJSONObject("now_offer"), "has_benefit", Catalog.offer(r, "now_offer").optBoolean("has_benefit"),
                "next_step", nextStep, "saved", saved(e), "show_feedback_form", feedbackDue(e));
        if (e.has("id")) {
            o.put("id", e.getInt("id")).put("activated_at", e.getString("created_at")).put("canceled_at", e.optString("canceled_at", null));
            o.put("slot_time", obj("start_time", e.getString("created_at"), "end_time", e.getString("event_time"), "max_chairs", e.getInt("chairs")));
        }
        return o;
    }

    private Object now(Req q) throws Exception {
        JSONObject u = s.accounts.user(q), r = s.catalog.get(q.id(1));
        if (!r.has("now_offer")) throw new ApiError("Este restaurante não oferece desconto agora.", "restaurant_id", "não oferece desconto agora.");
        JSONObject draft = obj("user_id", u.getInt("id"), "restaurant_id", r.getInt("id"));
        String step = Accounts.nextStep(u), state = s.payments.state(u);
        if (!step.equals("done") || !state.equals("active"))
            return obj("data", now(draft, !step.equals("done") ? step : state.equals("paused") ? "reactivate" : "checkout"));
        for (JSONObject e : ecards)
            if (e.optInt("user_id") == u.optInt("id") && e.optString("source").equals("now") && e.optInt("restaurant_id") == r.optInt("id")
                    && e.optString("status").equals("confirmed") && at(e).isAfter(LocalDateTime.now())) return obj("data", now(e, "done"));
        JSONObject e = add(u, r, "now", LocalDateTime.now().withNano(0).plusHours(NOW_HOURS), s.catalog.maxChairs(r), "confirmed");
        s.accounts.notify(u, "Desconto ativado", "Seu desconto em " + r.getString("name") + " vale por " + NOW_HOURS + " horas.", "now", r.getInt("id"));
        return obj("data", now(e, "done"));
    }

    // ---- history and feedback

    private Object history(Req q) throws Exception {
        JSONObject u = s.accounts.user(q);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject e : ecards)
            if (e.optInt("user_id") == u.optInt("id") && !e.optString("status").equals("pending")) mine.add(e);
        mine.sort(Comparator.comparing((JSONObject e) -> e.optString(e.optString("source").equals("now") ? "created_at" : "event_time")).reversed());
        int page = Catalog.num(q.p("page"), 1);
        JSONArray out = new JSONArray();
        for (JSONObject e : Catalog.page(mine, page, PER_PAGE)) {
            JSONObject r = s.catalog.get(e.getInt("restaurant_id")), f = e.optJSONObject("feedback");
            boolean now = e.optString("source").equals("now");
            String status = e.optString("status").equals("canceled") ? "canceled" : f == null ? "confirmed" : f.optBoolean("consumed") ? "consumed" : "not_consumed";
            out.put(obj("id", e.getInt("id"), "source_id", e.getInt("id"), "restaurant_id", r.getInt("id"), "restaurant_name", r.getString("name"),
                    "event_time", now ? e.getString("created_at") : e.getString("event_time"), "source", e.getString("source"),
                    "feedback_answered", f != null, "saved", saved(e), "chairs", e.getInt("chairs"), "status", status,
                    "discount", Catalog.offer(r, now ? "now_offer" : "reservation_offer").optInt("discount")));
        }
        return obj("data", obj("page", page, "ecard_remaining", page * PER_PAGE < mine.size(), "total_saved", totalSaved(u), "ecards", out));
    }

    private Object feedback(Req q) throws Exception {
        JSONObject u = s.accounts.user(q), e = find(q, q.m.group(1).equals("nows") ? "now" : "rennetec", q.id(2));
        if (!e.optString("status").equals("confirmed")) throw new ApiError("Esta visita não pode ser avaliada.", "status", "não permite avaliação.");
        if (e.has("feedback")) throw new ApiError("Você já avaliou esta visita.", "feedback", "já foi respondida.");
        boolean consumed = "true".equals(q.p("consumed"));
        JSONObject f = obj("consumed", consumed, "answered_at", time(LocalDateTime.now()));
        double grade = 0;
        if (consumed) {
            int[] grades = new int[3];
            String[] keys = {"grade_atmosphere", "grade_service", "grade_food"};
            for (int i = 0; i < 3; i++) {
                grades[i] = Catalog.num(q.p(keys[i]), 0);
                if (grades[i] < 1 || grades[i] > 5) throw new ApiError("Dê uma nota de 1 a 5.", keys[i], "deve estar entre 1 e 5.");
                f.put(keys[i], grades[i]);
                grade += grades[i] / 3.0;
            }
            double saved;
            try {
                saved = Double.parseDouble(q.p("saved"));
            } catch (RuntimeException ex) {
                saved = 0;
            }
            f.put("saved", Double.isNaN(saved) || saved < 0 ? 0 : saved).put("discount_automatic_applied", "true".equals(q.p("discount_automatic_applied")));
            if (q.p("observations") != null) f.put("observations", q.p("observations"));
            s.catalog.addReview(e.getInt("restaurant_id"), u.optString("name").split(" ")[0], grade >= 3, q.p("observations") == null ? "" : q.p("observations"));
        }
        e.put("feedback", f);
        return obj("data", obj("should_rate_app", grade >= 4, "should_add_credit_card", s.payments.cards(u).isEmpty()));
    }
}
