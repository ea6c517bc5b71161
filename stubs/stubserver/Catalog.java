// Part of the stand-in backend: restaurants, search, filter values, discover lists, slots, photos and reviews, computed from seed.json.
package stubserver;

import static stubserver.StubServer.ANY5;
import static stubserver.StubServer.LDR5;
import static stubserver.StubServer.V5;
import static stubserver.StubServer.obj;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.ToIntFunction;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

final class Catalog {
    static final String[] PRICES = {"$", "$$", "$$$", "$$$$", "$$$$$"};
    static final int[] PRICE_TOP = {25, 50, 70, 100, Integer.MAX_VALUE};
    /** Filter dimension, its search parameter, its seed table. */
    static final String[][] DIMS = {{"city_id", "rennetec_city_id", "cities"}, {"neighbourhood", "neighbourhood_id[]", "neighbourhoods"},
            {"cuisine", "cuisine_id[]", "cuisines"}, {"category", "category_id[]", "categories"}, {"price_range", "price_range[]", null}};
    static final String[][] ORDERS = {{"recommended", "Recomendados"}, {"ranking", "Mais bem avaliados"}, {"newest", "Novidades"},
            {"benefit", "Com benefícios"}, {"visited", "Mais visitados"}, {"nearest", "Mais próximos"}};
    static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("H:mm"), REVIEW = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    final StubServer s;
    final Map<Integer, JSONObject> restaurants = new LinkedHashMap<>();
    final Map<Integer, List<JSONObject>> reviews = new HashMap<>();

    Catalog(StubServer s) throws Exception {
        this.s = s;
        for (JSONObject r : list(s.seed.getJSONArray("restaurants"))) {
            restaurants.put(r.getInt("id"), r);
            List<JSONObject> rv = list(r.optJSONArray("reviews"));
            rv.sort(Comparator.comparing((JSONObject o) -> o.optString("created_at")).reversed());
            reviews.put(r.getInt("id"), rv);
        }
        s.route("GET", V5 + "restaurants/([^/]+)", r -> obj("data", json(find(r.m.group(1)), r, true)));
        s.route("GET", V5 + "restaurants/(\\d+)/photos", r -> obj("data", photos(get(r.id(1)))));
        s.route("GET", V5 + "restaurants/(\\d+)/feedbacks", this::reviews);
        s.route("GET", LDR5 + "rennetec/restaurants", this::search);
        s.route("GET", LDR5 + "rennetec/restaurants/(\\d+)/slots", this::slots);
        s.route("GET", LDR5 + "rennetec/filters/(\\w+)", r -> new JSONArray(filterValues(r.m.group(1), r.params)));
        s.route("GET", ANY5 + "rennetec/filters", this::homeFilters);
        s.route("GET", ANY5 + "rennetec/discover", this::discover);
        // Each photo is a small picture of one colour of its own, in img/ beside seed.json
        s.route("GET", "/img/(.+)", r -> Files.readAllBytes(Paths.get("stubs/stubserver/img", r.m.group(1))));
    }

    JSONObject get(int id) throws ApiError {
        JSONObject r = restaurants.get(id);
        if (r == null) throw new ApiError(404, "Restaurante não encontrado.", null, null);
        return r;
    }

    private JSONObject find(String key) throws ApiError {
        if (key.matches("\\d+")) return get(Integer.parseInt(key));
        for (JSONObject r : restaurants.values()) if (norm(r.optString("name")).equals(norm(key))) return r;
        throw new ApiError(404, "Restaurante não encontrado.", null, null);
    }

    /** The Restaurant JSON the app reads. */
    JSONObject json(JSONObject r, Req q, boolean detail) throws Exception {
        int id = r.getInt("id");
        List<JSONObject> rv = reviews.get(id);
        JSONObject o = obj("id", id, "name", r.getString("name"), "cuisine", name("cuisines", r.optString("cuisine")),
                "neighbourhood", name("neighbourhoods", r.optString("neighbourhood")), "latitude", r.getDouble("lat"),
                "longitude", r.getDouble("lon"), "cover_photo", photos(r).optString(0), "benefit", benefit(r), "rating", r.optInt("rating"),
                "address", r.optString("address"), "site", r.optString("site"), "ticket", r.optInt("ticket"),
                "description", r.optString("description"), "observations", r.optString("observations"),
                "has_reservation", r.has("reservation_offer"), "has_now", r.has("now_offer"), "feedback_rate", rate(r),
                "total_feedbacks", rv.size(), "discount", discount(r), "uuid", UUID.nameUUIDFromBytes(("restaurant" + id).getBytes()).toString(),
                "reservation_offer", r.optJSONObject("reservation_offer"), "now_offer", r.optJSONObject("now_offer"),
                "reminder_now_offer", r.optJSONObject("now_offer"));
        JSONArray cats = new JSONArray();
        for (String c : values(r, "category")) cats.put(name("categories", c));
        o.put("categories", cats);
        double km = km(r, q);
        if (km >= 0) o.put("distance", String.format(new Locale("pt", "BR"), "%.1f km", km));
        if (detail) {
            o.put("list_pictures", photos(r));
            o.put("feedbacks", new JSONArray(rv.subList(0, Math.min(3, rv.size()))));
        }
        return o;
    }

    JSONArray photos(JSONObject r) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < r.optJSONArray("photos").length(); i++) out.put(s.url("/img/" + r.optJSONArray("photos").optString(i)));
        return out;
    }

    String name(String table, String id) throws Exception {
        for (JSONObject o : list(s.seed.getJSONArray(table))) if (o.optString("id").equals(id)) return o.getString("name");
        return "";
    }

    int rate(JSONObject r) {
        List<JSONObject> rv = reviews.get(r.optInt("id"));
        return rv.isEmpty() ? 0 : (int) (100 * rv.stream().filter(o -> o.optBoolean("liked")).count() / rv.size());
    }

    int discount(JSONObject r) {
        return Math.max(offer(r, "reservation_offer").optInt("discount"), offer(r, "now_offer").optInt("discount"));
    }

    boolean benefit(JSONObject r) {
        return offer(r, "reservation_offer").optBoolean("has_benefit") || offer(r, "now_offer").optBoolean("has_benefit");
    }

    static JSONObject offer(JSONObject r, String kind) {
        return r.has(kind) ? r.optJSONObject(kind) : new JSONObject();
    }

    private Object reviews(Req q) throws Exception {
        List<JSONObject> rv = reviews.get(get(q.id(1)).getInt("id"));
        int page = num(q.p("page"), 1), per = num(q.p("per_page"), 10);
        return obj("data", obj("feedbacks", new JSONArray(page(rv, page, per)), "page", page, "total", rv.size()));
    }

    void addReview(int restaurant, String name, boolean liked, String text) {
        reviews.get(restaurant).add(0, obj("name", name, "liked", liked, "text", text, "photo", JSONObject.NULL,
                "created_at", REVIEW.format(LocalDateTime.now())));
    }

    // ---- search

    private Object search(Req q) throws Exception {
        List<JSONObject> found = match(q.params, null);
        sort(found, q.p("order"), q);
        int page = num(q.p("page"), 1), per = num(q.p("per_page"), 20);
        JSONArray out = new JSONArray();
        for (JSONObject r : page(found, page, per)) out.put(json(r, q, false));
        return obj("restaurants", out, "total", found.size(), "page", page, "per_page", per);
    }

    /** The restaurants matching the search parameters, leaving out the filter dimension {@code except}. */
    List<JSONObject> match(Map<String, List<String>> p, String except) throws Exception {
        String name = first(p, "name");
        String d = first(p, "date");
        LocalDate date = d == null || d.isEmpty() ? null : date(d);
        String hour = first(p, "hour");
        int chairs = num(first(p, "chairs"), 0);
        List<String> sources = p.get("sources[]");
        List<JSONObject> out = new ArrayList<>();
        next:
        for (JSONObject r : restaurants.values()) {
            if (name != null) {
                if (norm(r.getString("name")).contains(norm(name))) out.add(r);
                continue;
            }
            for (String[] dim : DIMS) {
                List<String> wanted = p.containsKey(dim[1]) ? p.get(dim[1]) : dim[0].equals("city_id") ? p.get("city_id") : null;
                if (!dim[0].equals(except) && wanted != null && !wanted.isEmpty()
                        && values(r, dim[0]).stream().noneMatch(wanted::contains)) continue next;
            }
            if (sources != null && !(sources.contains("rennetec") && r.has("reservation_offer") || sources.contains("now") && r.has("now_offer")))
                continue;
            if (p.containsKey("top_left_lat") && !(between(r.getDouble("lat"), p, "bottom_right_lat", "top_left_lat")
                    && between(r.getDouble("lon"), p, "top_left_lon", "bottom_right_lon"))) continue;
            if (open(r, date, hour, chairs)) out.add(r);
        }
        return out;
    }

    List<String> values(JSONObject r, String dim) {
        if (dim.equals("price_range")) {
            int i = 0;
            while (r.optInt("ticket") > PRICE_TOP[i]) i++;
            return Arrays.asList(String.valueOf(i + 1));
        }
        if (dim.equals("category")) {
            List<String> out = new ArrayList<>();
            for (int i = 0; i < r.optJSONArray("categories").length(); i++) out.add(r.optJSONArray("categories").optString(i));
            return out;
        }
        return Arrays.asList(r.optString(dim.equals("city_id") ? "city" : dim));
    }

    private static boolean between(double v, Map<String, List<String>> p, String low, String high) {
        return v >= Double.parseDouble(first(p, low)) && v <= Double.parseDouble(first(p, high));
    }

    /** Whether a slot takes {@code chairs} on {@code date} (any day if null) at {@code hour} (H:mm, lunch, dinner, or any). */
    boolean open(JSONObject r, LocalDate date, String hour, int chairs) throws Exception {
        for (JSONObject slot : list(r.optJSONArray("slots"))) {
            LocalTime start = LocalTime.parse(slot.getString("start")), end = LocalTime.parse(slot.getString("end"));
            if (slot.getInt("chairs") < chairs || date != null && !days(slot).contains(date.getDayOfWeek().getValue())) continue;
            if (hour == null || hour.isEmpty() || hour.equals("-") || hour.equals("all") || hour.equals("search_next")
                    || hour.equals("lunch") && start.isBefore(LocalTime.of(15, 0)) && end.isAfter(LocalTime.of(11, 0))
                    || hour.equals("dinner") && end.isAfter(LocalTime.of(18, 0))
                    || hour.contains(":") && !LocalTime.parse(hour, HOUR).isBefore(start) && LocalTime.parse(hour, HOUR).isBefore(end))
                return true;
        }
        return false;
    }

    /** Bookable times (HH:mm, every 30 minutes) on a date for a party size; none in the past. */
    List<String> hours(JSONObject r, LocalDate date, int chairs) throws Exception {
        TreeSet<String> out = new TreeSet<>();
        for (JSONObject slot : list(r.optJSONArray("slots"))) {
            if (slot.getInt("chairs") < chairs || !days(slot).contains(date.getDayOfWeek().getValue())) continue;
            LocalTime end = LocalTime.parse(slot.getString("end"));
            for (LocalTime t = LocalTime.parse(slot.getString("start")); t.isBefore(end); t = t.plusMinutes(30))
                if (date.atTime(t).isAfter(LocalDateTime.now())) out.add(t.toString());
        }
        return new ArrayList<>(out);
    }

    int maxChairs(JSONObject r) throws Exception {
        int max = 0;
        for (JSONObject slot : list(r.optJSONArray("slots"))) max = Math.max(max, slot.getInt("chairs"));
        return max;
    }

    private static List<Integer> days(JSONObject slot) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < slot.optJSONArray("days").length(); i++) out.add(slot.optJSONArray("days").optInt(i));
        return out;
    }

    private Object slots(Req q) throws Exception {
        JSONObject r = get(q.id(1));
        int chairs = num(q.p("chairs"), 1);
        JSONObject o = obj("max_chairs_per_reservation", maxChairs(r));
        if ("dates".equals(q.p("return"))) {
            JSONArray dates = new JSONArray();
            for (LocalDate d = LocalDate.now(); d.isBefore(LocalDate.now().plusDays(30)); d = d.plusDays(1))
                if (!hours(r, d, chairs).isEmpty()) dates.put(d.toString());
            o.put("dates", dates);
        } else if ("hours".equals(q.p("return"))) {
            o.put("hours", new JSONArray(hours(r, date(q.p("date")), chairs)));
        }
        return o;
    }

    void sort(List<JSONObject> l, String order, Req q) {
        Comparator<JSONObject> c;
        switch (order == null ? "" : order) {
            case "ranking": c = by(r -> -r.optInt("rating")).thenComparing(by(r -> -rate(r))); break;
            case "newest": c = Comparator.comparing((JSONObject r) -> r.optString("opened")).reversed(); break;
            case "benefit": c = by(r -> benefit(r) ? 0 : 1).thenComparing(by(r -> -discount(r))); break;
            case "visited": c = by(r -> -s.bookings.visits(r.optInt("id"))); break;
            case "nearest": c = Comparator.comparingDouble(r -> km(r, q)); break;
            default: c = by(r -> -discount(r)).thenComparing(by(r -> -r.optInt("rating")));
        }
        l.sort(c);
    }

    private static Comparator<JSONObject> by(ToIntFunction<JSONObject> f) {
        return Comparator.comparingInt(f);
    }

    /** Kilometres from the client's latitude/longitude, or -1 when it sent none. */
    private static double km(JSONObject r, Req q) {
        if (q == null || q.p("latitude") == null || q.p("longitude") == null) return -1;
        double la1 = Math.toRadians(Double.parseDouble(q.p("latitude"))), la2 = Math.toRadians(r.optDouble("lat"));
        double dLo = Math.toRadians(r.optDouble("lon") - Double.parseDouble(q.p("longitude")));
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // ---- filters and discover

    /** Every value of one filter with the number of restaurants matching the other filters. */
    List<JSONObject> filterValues(String filter, Map<String, List<String>> p) throws Exception {
        String[] dim = Arrays.stream(DIMS).filter(x -> x[0].equals(filter)).findFirst()
                .orElseThrow(() -> new ApiError(404, "Filtro desconhecido: " + filter, null, null));
        List<JSONObject> base = match(p, filter), out = new ArrayList<>();
        List<JSONObject> entries = new ArrayList<>();
        if (dim[2] == null) for (int i = 0; i < PRICES.length; i++) entries.add(obj("id", i + 1, "name", PRICES[i]));
        else entries = list(s.seed.getJSONArray(dim[2]));
        String city = first(p, "city_id");
        for (JSONObject e : entries) {
            if (filter.equals("neighbourhood") && city != null && !city.equals(e.optString("city"))) continue;
            String id = e.optString("id");
            out.add(obj("id", id, "name", e.getString("name"), "count", base.stream().filter(r -> values(r, filter).contains(id)).count()));
        }
        return out;
    }

    private Object homeFilters(Req q) throws Exception {
        JSONArray filters = new JSONArray(), orders = new JSONArray(), people = new JSONArray(), times = new JSONArray();
        for (String[] o : ORDERS) orders.put(obj("id", o[0], "name", o[1], "count", 0));
        int max = 0;
        for (JSONObject r : restaurants.values()) max = Math.max(max, maxChairs(r));
        for (int i = 1; i <= max; i++) people.put(obj("id", String.valueOf(i), "name", i + (i == 1 ? " pessoa" : " pessoas"), "count", 0));
        for (String[] h : new String[][]{{"search_next", "Próximo horário"}, {"lunch", "Almoço"}, {"dinner", "Jantar"}}) {
            Map<String, List<String>> p = new HashMap<>(q.params);
            p.put("hour", Arrays.asList(h[0]));
            times.put(obj("id", h[0], "name", h[1], "count", match(p, null).size()));
        }
        filters.put(obj("type", "order", "load_more", false, "results", orders));
        filters.put(obj("type", "people", "load_more", false, "results", people));
        filters.put(obj("type", "availability", "load_more", false, "results", times));
        for (String[] t : new String[][]{{"cuisine", "cuisine"}, {"category", "category"}, {"price_range", "ticket"},
                {"city_id", "city"}, {"neighbourhood", "neighbourhood"}}) {
            List<JSONObject> v = filterValues(t[0], q.params);
            if (!t[1].equals("ticket")) v.sort(by(o -> -o.optInt("count")));
            boolean more = v.size() > 5 && !t[1].equals("ticket");
            filters.put(obj("type", t[1], "load_more", more, "results", new JSONArray(more ? v.subList(0, 5) : v)));
        }
        return obj("data", obj("filters", filters));
    }

    private Object discover(Req q) throws Exception {
        String city = q.p("city_id") != null ? q.p("city_id") : s.seed.optString("default_city");
        JSONArray out = new JSONArray();
        for (JSONObject l : list(s.seed.getJSONArray("discover"))) {
            JSONObject f = l.getJSONObject("filters");
            String hour = f.optString("hour", "search_next"), order = f.optString("order", "recommended");
            Map<String, List<String>> p = new HashMap<>();
            p.put("city_id", Arrays.asList(city));
            p.put("hour", Arrays.asList(hour));
            p.put("date", Arrays.asList(LocalDate.now().toString()));
            p.put("chairs", Arrays.asList(String.valueOf(f.optInt("chairs", 2))));
            JSONObject filters = obj("order", order, "city", obj("id", city, "name", name("cities", city), "count", 0),
                    "chairs", f.optInt("chairs", 2), "hour", hour, "date", LocalDate.now().toString(),
                    "sources", f.has("sources") ? f.getJSONArray("sources") : new JSONArray());
            if (f.has("sources")) p.put("sources[]", strings(f.getJSONArray("sources")));
            for (String[] k : new String[][]{{"cuisines", "cuisine_id[]", "cuisines"}, {"categories", "category_id[]", "categories"},
                    {"prices", "price_range[]", null}}) {
                JSONArray named = new JSONArray();
                for (String id : strings(f.optJSONArray(k[0])))
                    named.put(obj("id", id, "name", k[2] == null ? PRICES[Integer.parseInt(id) - 1] : name(k[2], id), "count", 0));
                filters.put(k[0], named);
                if (named.length() > 0) p.put(k[1], strings(f.optJSONArray(k[0])));
            }
            List<JSONObject> found = match(p, null);
            if (found.isEmpty()) continue;
            sort(found, order, q);
            int per = l.optInt("per_page", 10);
            JSONArray rs = new JSONArray();
            for (JSONObject r : page(found, 1, per)) rs.put(json(r, q, false));
            out.put(obj("type", l.optString("type", "horizontal"), "title", l.getString("title"), "current_page", 1, "per_page", per,
                    "total_pages", (found.size() + per - 1) / per, "filters", filters, "restaurants", rs));
        }
        return obj("data", out);
    }

    // ---- helpers

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    static <T> List<T> page(List<T> l, int page, int per) {
        return l.subList(Math.min(l.size(), (page - 1) * per), Math.min(l.size(), page * per));
    }

    static String first(Map<String, List<String>> p, String k) {
        List<String> v = p.get(k);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    static int num(String v, int dflt) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static LocalDate date(String d) throws ApiError {
        try {
            return LocalDate.parse(d);
        } catch (RuntimeException e) {
            throw new ApiError("Data inválida: " + d, "date", "não é válida");
        }
    }

    static String norm(String t) {
        return Normalizer.normalize(t, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
