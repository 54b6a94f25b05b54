/*
 * Stand-in of the cinema ticketing web service (development and tests only): the box office
 * behind it. It holds the catalogue read from stubs/service/data.json and the state of one run
 * (seats per performance, holds by handle, payments, orders, loyalty balances), and answers the
 * eleven functions of the app's API (circuitInfo, schedule, eventInfo, performanceInfo, reserveSeats,
 * seatPlanLayout, swapSeats, release, getLoyaltyInfo, checkStatus, postOrder) plus the steps of the
 * payment page.
 */
package ticketing;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class BoxOffice {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String SOLD = "#";

    /** One seat of a plan, in list order; leftEdge as the app works it out (SeatPlan.SetUpSeats). */
    record Seat(int id, String area, int type, boolean leftEdge) {}

    record Plan(String code, String screenTop, String wire, List<Seat> seats, int mapLength) {}

    /** One performance; owners[id] is "" (free), SOLD or the holding handle. Unallocated ones count instead. */
    static final class Perf {
        String code, site, event, hall, priceCard, performanceType, subtitled;
        LocalDateTime time;
        Plan plan;
        JsonObject prices;
        String[] owners;
        int capacity, sold;
    }

    static final class Hold {
        String handle, site, perf, seatType, state = "held";
        int qty;
        List<Integer> seats = new ArrayList<>();
        long created = System.currentTimeMillis();
        int payTotal = -1, payFee = -1;   // noted when the payment page opens
        String auth, ref;                 // issued when the payment page takes the money
    }

    private final JsonObject circuit;
    private final String circuitCode;
    private final long holdMillis;
    private final Map<String, JsonObject> sites = new LinkedHashMap<>();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, Plan> plans = new HashMap<>();
    private final Map<String, Perf> perfs = new LinkedHashMap<>();
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final int pointValue;
    private final LocalDate today = LocalDate.now();
    private final Map<String, Hold> holds = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextAudit = 10_000_000L + System.currentTimeMillis() / 1000 % 80_000_000L;
    private int nextPayRef = 700_001;

    BoxOffice(Path dataFile) throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject service = data.getAsJsonObject("service");
        circuitCode = service.get("circuitCode").getAsString();
        holdMillis = service.get("holdMinutes").getAsLong() * 60_000L;
        circuit = data.getAsJsonObject("circuit");
        for (JsonElement s : data.getAsJsonArray("sites")) sites.put(str(s.getAsJsonObject(), "code"), s.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("events")) events.put(str(e.getAsJsonObject(), "code"), e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> p : data.getAsJsonObject("plans").entrySet()) plans.put(p.getKey(), parsePlan(p.getKey(), p.getValue().getAsJsonObject()));
        JsonObject prices = data.getAsJsonObject("prices");
        for (JsonElement el : data.getAsJsonArray("showings")) {
            JsonObject sh = el.getAsJsonObject();
            JsonArray times = sh.getAsJsonArray("times");
            for (JsonElement day : sh.getAsJsonArray("days")) {
                for (int t = 0; t < times.size(); t++) {
                    Perf p = new Perf();
                    p.code = str(sh, "code") + String.format("%02d", day.getAsInt()) + t;
                    p.site = str(sh, "site");
                    p.event = str(sh, "event");
                    p.hall = str(sh, "hall");
                    p.priceCard = str(sh, "prices");
                    p.prices = prices.getAsJsonObject(p.priceCard);
                    p.performanceType = str(sh, "performanceType");
                    p.subtitled = sh.has("subtitled") ? str(sh, "subtitled") : "0";
                    p.time = today.plusDays(day.getAsInt()).atTime(LocalTime.parse(times.get(t).getAsString()));
                    if (sh.has("plan")) {
                        p.plan = plans.get(str(sh, "plan"));
                        p.owners = new String[p.plan.mapLength()];
                        java.util.Arrays.fill(p.owners, "");
                        for (JsonElement id : sh.getAsJsonArray("presold")) p.owners[id.getAsInt()] = SOLD;
                    } else {
                        p.capacity = sh.get("capacity").getAsInt();
                    }
                    perfs.put(p.code, p);
                }
            }
        }
        JsonObject loyalty = data.getAsJsonObject("loyalty");
        pointValue = loyalty.get("pointValue").getAsInt();
        for (Map.Entry<String, JsonElement> a : loyalty.getAsJsonObject("accounts").entrySet()) accounts.put(a.getKey(), a.getValue().getAsJsonObject());
    }

    private static Plan parsePlan(String code, JsonObject def) {
        List<Seat> seats = new ArrayList<>();
        StringBuilder wire = new StringBuilder();
        int lastCol = 0, maxId = -1;
        for (JsonElement row : def.getAsJsonArray("rows")) {
            for (String entry : row.getAsString().split("~")) {
                String[] f = entry.split("\\|");
                int id = Integer.parseInt(f[0]), col = Integer.parseInt(f[3]);
                seats.add(new Seat(id, f[1], Integer.parseInt(f[7]), col - lastCol != 1));
                lastCol = col;
                maxId = Math.max(maxId, id);
                wire.append(wire.length() == 0 ? "" : "~").append(entry);
            }
        }
        return new Plan(code, str(def, "screenPositionTop"), wire.toString(), seats, maxId + 1);
    }

    /** Answers one API call with the object that goes inside {"eltaBex": ...}. */
    synchronized JsonObject call(String function, Map<String, String> args) {
        expireHolds();
        switch (function) {
            case "circuitInfo": return circuitInfo(args);
            case "schedule": return schedule(args);
            case "eventInfo": return eventInfo(args);
            case "performanceInfo": return performanceInfo(args);
            case "seatPlanLayout": return seatPlanLayout(args);
            case "reserveSeats": return reserveSeats(args);
            case "swapSeats": return swapSeats(args);
            case "release": return release(args);
            case "checkStatus": return checkStatus(args);
            case "postOrder": return postOrder(args);
            case "getLoyaltyInfo": return obj("customer", customer(args.getOrDefault("loy", "")));
            default: return fail("Unknown function " + function + ".");
        }
    }

    // ---- catalogue ----

    private JsonObject circuitInfo(Map<String, String> args) {
        if (!circuitCode.equals(args.get("c"))) return fail("Unknown circuit.");
        JsonObject reply = circuit.deepCopy();
        JsonArray list = new JsonArray();
        for (JsonObject site : sites.values()) {
            JsonObject s = site.deepCopy();
            s.remove("specials");
            if (site.has("specials")) {
                JsonArray specials = new JsonArray();
                for (JsonElement el : site.getAsJsonArray("specials")) {
                    JsonObject sp = el.getAsJsonObject().deepCopy();
                    sp.add("@attributes", obj("name", str(sp, "name")));
                    sp.remove("name");
                    specials.add(sp);
                }
                s.add("specials", obj("special", specials));
            }
            list.add(s);
        }
        reply.add("sites", obj("site", list));
        return reply;
    }

    private JsonObject schedule(Map<String, String> args) {
        String site = args.getOrDefault("s", "");
        JsonArray list = new JsonArray(), soon = new JsonArray();
        for (JsonObject e : events.values()) {
            if (e.has("comingSoon")) {
                soon.add(eventSummary(e));
                continue;
            }
            JsonArray dates = dates(site, str(e, "code"));
            if (dates.size() == 0) continue;
            JsonObject ev = eventSummary(e);
            ev.add("dates", obj("date", dates));
            list.add(ev);
        }
        JsonObject reply = obj("events", obj("event", list), "comingSoon", obj("event", soon));
        if (args.containsKey("loy")) reply.add("customer", customer(args.get("loy")));
        if (!sites.containsKey(site)) reply.addProperty("resultText", "Unknown cinema.");
        return reply;
    }

    private JsonObject eventSummary(JsonObject e) {
        JsonObject ev = new JsonObject();
        for (String k : new String[] {"code", "title", "rating", "runTime", "eventClassName", "featureType", "posterExists", "bannerExists", "showCase"})
            ev.addProperty(k, str(e, k));
        ev.addProperty("releaseDate", today.plusDays(e.get("release").getAsInt()).format(DAY));
        return ev;
    }

    /** Dates of an event at a site with their performances still to come, in both forms the app reads. */
    private JsonArray dates(String site, String event) {
        TreeMap<String, JsonArray> byDay = new TreeMap<>();
        LocalDateTime now = LocalDateTime.now();
        perfs.values().stream().filter(p -> p.site.equals(site) && p.event.equals(event) && p.time.isAfter(now))
                .sorted((x, y) -> x.time.compareTo(y.time))
                .forEach(p -> byDay.computeIfAbsent(p.time.format(DAY), d -> new JsonArray()).add(obj(
                        "code", p.code, "time", p.time.format(TIME), "soldOut", free(p) > 0 ? "0" : "1", "hall", p.hall,
                        "subtitled", p.subtitled, "performanceType", p.performanceType, "priceCard", p.priceCard)));
        JsonArray dates = new JsonArray();
        byDay.forEach((day, list) -> dates.add(obj("@attributes", obj("date", day), "date", day, "performances", obj("performance", list))));
        return dates;
    }

    private JsonObject eventInfo(Map<String, String> args) {
        JsonObject e = events.get(args.getOrDefault("e", ""));
        if (e == null) return fail("Unknown event.");
        JsonObject ev = e.getAsJsonObject("info").deepCopy();
        if (!e.has("comingSoon") && !"TRUE".equals(args.get("cs"))) ev.add("dates", obj("date", dates(args.getOrDefault("s", ""), str(e, "code"))));
        return obj("event", ev);
    }

    private JsonObject performanceInfo(Map<String, String> args) {
        Perf p = perf(args);
        if (p == null) return fail("Unknown performance.");
        JsonObject reply = p.prices.deepCopy();
        reply.add("tickets", obj("ticket", p.prices.getAsJsonArray("tickets").deepCopy()));
        return reply;
    }

    private JsonObject seatPlanLayout(Map<String, String> args) {
        Plan plan = plans.get(args.getOrDefault("pln", ""));
        if (plan == null) return fail("Unknown seat plan.");
        return obj("screenPositionTop", plan.screenTop(), "plan", plan.wire());
    }

    // ---- seats and holds ----

    private JsonObject reserveSeats(Map<String, String> args) {
        Perf p = perf(args);
        if (p == null) return fail("Unknown performance.");
        if (!"1".equals(str(sites.get(p.site), "bookingEnabled"))) return fail("Online booking is not available at this cinema.");
        if (!p.time.isAfter(LocalDateTime.now())) return fail("This showing has already started.");
        String st = args.getOrDefault("st", "");
        int q = toInt(args.get("q"));
        if (q < 1) return fail("Please choose at least one ticket.");
        if (ticketsOf(p, st).isEmpty()) return fail("There are no tickets of this seat type for this showing.");
        Hold h = new Hold();
        h.site = p.site;
        h.perf = p.code;
        h.seatType = st;
        h.qty = q;
        if (p.plan == null) {
            int left = free(p);
            if (q > left) return fail(left == 0 ? "This showing is sold out." : "Only " + left + " seat" + (left == 1 ? " is" : "s are") + " left for this showing.");
        } else {
            int start = pickBlock(p, st, q);
            if (start < 0) return fail("Sorry, there are not " + q + " seats together left for this showing.");
            for (int i = start; i < start + q; i++) h.seats.add(p.plan.seats().get(i).id());
        }
        do h.handle = "H" + Long.toString(Math.abs(random.nextLong()) % 2_000_000_000L + 100_000_000L, 36).toUpperCase();
        while (holds.containsKey(h.handle));
        for (int id : h.seats) p.owners[id] = h.handle;
        holds.put(h.handle, h);
        JsonObject reply = obj("handle", h.handle, "mySeats", join(h.seats));
        if (p.plan != null) {
            reply.addProperty("planCode", p.plan.code());
            reply.addProperty("seatMap", seatMap(p));
        }
        return reply;
    }

    /** First block of q seats that splits no sofa and leaves no lone seat beside it, else the first that splits no sofa. */
    private int pickBlock(Perf p, String st, int q) {
        int fallback = -1;
        for (int i = 0; i + q <= p.plan.seats().size(); i++) {
            if (!blockOk(p, i, q, st, null) || splitsSofa(p, i) || splitsSofa(p, i + q)) continue;
            if (!lonely(p, st, i - 1, -1) && !lonely(p, st, i + q, 1)) return i;
            if (fallback < 0) fallback = i;
        }
        return fallback;
    }

    /** Seats i..i+q-1 of the list are in area st, not wheelchair spaces, free (or held by handle) and side by side. */
    private boolean blockOk(Perf p, int i, int q, String st, String handle) {
        List<Seat> seats = p.plan.seats();
        for (int k = i; k < i + q; k++) {
            if (k >= seats.size()) return false;
            Seat s = seats.get(k);
            String owner = p.owners[s.id()];
            if (!s.area().equals(st) || s.type() == 1 || !(owner.isEmpty() || owner.equals(handle))) return false;
            if (k > i && s.leftEdge()) return false;
        }
        return true;
    }

    /** A cut just before list entry k falls inside a sofa (a run of type 4 seats and the seat closing it). */
    private static boolean splitsSofa(Perf p, int k) {
        List<Seat> seats = p.plan.seats();
        return k > 0 && k < seats.size() && !seats.get(k).leftEdge() && seats.get(k - 1).type() == 4;
    }

    /** Entry k (beside a block, on side dir) is a free seat that would be left alone. */
    private boolean lonely(Perf p, String st, int k, int dir) {
        List<Seat> seats = p.plan.seats();
        if (k < 0 || k >= seats.size() || !bookable(p, st, k)) return false;
        boolean joined = dir < 0 ? !seats.get(k + 1).leftEdge() : !seats.get(k).leftEdge();
        if (!joined) return false;
        int n = k + dir;
        boolean neighbour = n >= 0 && n < seats.size() && (dir < 0 ? !seats.get(k).leftEdge() : !seats.get(n).leftEdge()) && bookable(p, st, n);
        return !neighbour;
    }

    private static boolean bookable(Perf p, String st, int k) {
        Seat s = p.plan.seats().get(k);
        return s.area().equals(st) && s.type() != 1 && p.owners[s.id()].isEmpty();
    }

    private JsonObject swapSeats(Map<String, String> args) {
        Hold h = liveHold(args);
        Perf p = perf(args);
        if (h == null || p == null || !h.perf.equals(p.code)) return fail("Your seats are no longer held. Please start again.");
        if (p.plan == null) return fail("This showing has unreserved seating.");
        if (!h.seatType.equals(args.get("st"))) return fail("Those seats are not of the type you chose.");
        List<Integer> index = new ArrayList<>();
        for (String id : args.getOrDefault("seats", "").split(",")) {
            int k = -1;
            for (int i = 0; i < p.plan.seats().size(); i++) if (String.valueOf(p.plan.seats().get(i).id()).equals(id)) k = i;
            if (k < 0 || index.contains(k)) return fail("Those seats are not in this screen.");
            index.add(k);
        }
        index.sort(null);
        if (index.size() != h.qty) return fail("Please choose " + h.qty + " seats.");
        int start = index.get(0);
        if (index.get(index.size() - 1) - start != h.qty - 1 || !blockOk(p, start, h.qty, h.seatType, h.handle))
            return fail("Those seats are not free together.");
        if (splitsSofa(p, start) || splitsSofa(p, start + h.qty)) return fail("Sofas are sold whole.");
        for (int id : h.seats) p.owners[id] = "";
        h.seats.clear();
        for (int k : index) {
            h.seats.add(p.plan.seats().get(k).id());
            p.owners[p.plan.seats().get(k).id()] = h.handle;
        }
        return obj("seatMap", seatMap(p), "mySeats", join(h.seats));
    }

    private JsonObject release(Map<String, String> args) {
        Hold h = liveHold(args);
        if (h == null) return obj("released", "0");
        end(h, "released");
        return obj("released", "1");
    }

    private JsonObject checkStatus(Map<String, String> args) {
        Hold h = liveHold(args);
        if (h == null) return obj("handle", "", "resultText", "Your seats are no longer held.");
        return obj("handle", h.handle, "ignoreList", "favicon.ico");
    }

    private Hold liveHold(Map<String, String> args) {
        Hold h = holds.get(args.getOrDefault("hdl", ""));
        return h != null && h.state.equals("held") && h.site.equals(args.get("s")) ? h : null;
    }

    private void expireHolds() {
        long now = System.currentTimeMillis();
        for (Hold h : holds.values()) if (h.state.equals("held") && now - h.created > holdMillis) end(h, "expired");
    }

    private void end(Hold h, String state) {
        Perf p = perfs.get(h.perf);
        for (int id : h.seats) p.owners[id] = state.equals("ordered") ? SOLD : "";
        if (p.plan == null && state.equals("ordered")) p.sold += h.qty;
        h.state = state;
    }

    /** Seats still to be had: free reserved seats, or the capacity less sold and held. */
    private int free(Perf p) {
        if (p.plan == null) {
            int held = holds.values().stream().filter(h -> h.state.equals("held") && h.perf.equals(p.code)).mapToInt(h -> h.qty).sum();
            return p.capacity - p.sold - held;
        }
        int n = 0;
        for (Seat s : p.plan.seats()) if (s.type() != 1 && p.owners[s.id()].isEmpty()) n++;
        return n;
    }

    private static String seatMap(Perf p) {
        StringBuilder map = new StringBuilder();
        for (String owner : p.owners) map.append(owner.isEmpty() ? '0' : '1');
        return map.toString();
    }

    // ---- orders and payments ----

    private JsonObject postOrder(Map<String, String> args) {
        Hold h = liveHold(args);
        Perf p = perf(args);
        if (h == null || p == null || !h.perf.equals(p.code)) return fail("Your seats are no longer held. Please start again.");
        JsonObject site = sites.get(h.site);
        String name = args.getOrDefault("name", ""), email = args.getOrDefault("email", ""), tel = args.getOrDefault("tel", "");
        if (name.isEmpty() || !email.contains("@")) return fail("Please give your name and email address.");
        if (tel.isEmpty() && ("1".equals(str(circuit, "requireTelephone")) || "1".equals(str(site, "useRedirect"))))
            return fail("Please give your telephone number.");
        // tix: code,seatCode,seats per ticket type
        int seats = 0, tickets = 0, members = 0, price = 0;
        List<JsonObject> known = ticketsOf(p, h.seatType);
        String loy = args.getOrDefault("loy", "");
        JsonObject account = accounts.get(loy);
        for (String item : args.getOrDefault("tix", "").split("/")) {
            String[] f = item.split(",");
            JsonObject t = f.length == 3 ? known.stream().filter(k -> str(k, "ticketCode").equals(f[0]) && str(k, "seatCode").equals(f[1])).findFirst().orElse(null) : null;
            int qty = t == null ? 0 : toInt(str(t, "seatQuantity")), n = t == null ? -1 : toInt(f[2]);
            if (t == null || n <= 0 || n % qty != 0) return fail("Unknown tickets: " + item);
            int count = n / qty;
            if (!str(t, "schemeCodes").isEmpty()) {
                members += count;
                if (account == null || !List.of(str(t, "schemeCodes").split(",")).contains(str(account, "schemeCode")))
                    return fail("Member tickets need a valid member card.");
            }
            seats += n;
            tickets += count;
            price += count * toInt(str(t, "price"));
        }
        if (seats != h.qty) return fail("The tickets are for " + seats + " seats but " + h.qty + " are held.");
        if (tickets > toInt(str(p.prices, "maxTickets"))) return fail("Too many tickets.");
        if (members > toInt(str(circuit, "loyaltyTicketMax"))) return fail("Too many member tickets.");
        int fee = bookingFee(p.prices, price, seats, account != null);
        if (toInt(args.get("fee")) != fee || toInt(args.get("pay")) != price + fee)
            return fail("The total does not match: tickets " + price + " + fee " + fee + ".");
        String payment;
        if (args.containsKey("authcode")) {
            if (h.auth == null || !h.auth.equals(args.get("authcode")) || !h.ref.equals(args.get("payref")) || h.payTotal != price + fee || h.payFee != fee)
                return fail("No payment was taken for this booking.");
            payment = "auth " + h.auth + " ref " + h.ref;
        } else {
            String card = args.getOrDefault("cc", "").replace(" ", "");
            String why = cardProblem(card, args.getOrDefault("ex", ""));
            if (why == null && args.getOrDefault("ct", "").isEmpty()) why = "Card type not accepted";
            if (why == null && !args.getOrDefault("cvv", "").matches("\\d{3,4}")) why = "Security code is not valid";
            if (why != null) return fail("Payment declined: " + why + ".");
            // Card details sent with the order are only checked here: the card number must pass
            // the Luhn check, the expiry must not be past, a card type must be given and the
            // security code must have 3 or 4 digits. No money is taken, and the order record keeps
            // only the card type and last four digits.
            payment = args.get("ct") + " ending " + card.substring(card.length() - 4);
        }
        end(h, "ordered");
        String audit = String.valueOf(nextAudit++);
        String altRef = str(site, "shortName").toUpperCase().replaceAll("[^A-Z]", "");
        altRef = altRef.substring(0, Math.min(3, altRef.length())) + Long.toString(Long.parseLong(audit), 36).toUpperCase();
        int points = -1;
        if (account != null) {
            points = price / 100;
            account.addProperty("points", account.get("points").getAsInt() + points);
        }
        orders.add(obj("audit", audit, "altRef", altRef, "handle", h.handle, "perf", p.code, "tix", args.get("tix"),
                "pay", args.get("pay"), "fee", args.get("fee"), "name", name, "email", email, "tel", tel, "loy", loy, "payment", payment));
        return obj("audit", audit, "altRef", altRef, "pointsEarned", String.valueOf(points));
    }

    /** The fee as the app works it out (EventDateTime.calculateBookingFee). */
    private static int bookingFee(JsonObject prices, int ticketsPrice, int seats, boolean loyaltyValid) {
        int fee = toInt(str(prices, "bookingFee")), total;
        if ("1".equals(str(prices, "neverApplyBookingFee")) || (loyaltyValid && "1".equals(str(prices, "omitBookingFeeForLoyalty")))) total = 0;
        else if ("1".equals(str(prices, "bookingFeeAsPerc"))) total = (int) Math.round(Math.floor(ticketsPrice / 100.0 * fee));
        else total = fee * seats;
        int cap = toInt(str(prices, "bookingFeeCap"));
        return cap > 0 ? Math.min(total, cap) : total;
    }

    /** Why a card can't be charged, or null: Luhn checksum and an expiry (MMYY) not yet past. */
    static String cardProblem(String card, String expiryMMYY) {
        if (!card.matches("\\d{12,19}")) return "Card number is not valid";
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        if (sum % 10 != 0) return "Card number is not valid";
        if (!expiryMMYY.matches("(0[1-9]|1[0-2])\\d\\d")) return "Expiry date is not valid";
        YearMonth expiry = YearMonth.of(2000 + toInt(expiryMMYY.substring(2)), toInt(expiryMMYY.substring(0, 2)));
        return expiry.isBefore(YearMonth.now()) ? "Card has expired" : null;
    }

    /** The payment page is opened for a hold: the amount to take is noted. Null, or why not. */
    synchronized String openPayment(String site, String handle, int total, int fee) {
        expireHolds();
        Hold h = liveHold(Map.of("s", site, "hdl", handle));
        if (h == null) return "Your seats are no longer held.";
        if (total <= 0 || fee < 0 || fee > total) return "The amount to pay is not valid.";
        if (h.auth == null) {
            h.payTotal = total;
            h.payFee = fee;
        }
        return null;
    }

    /** The payment form is sent: returns {auth, ref} or {null, reason}. */
    synchronized String[] takePayment(String site, String handle, int total, int fee, String card, String expiry) {
        expireHolds();
        Hold h = liveHold(Map.of("s", site, "hdl", handle));
        if (h == null) return new String[] {null, "Your seats are no longer held"};
        if (h.payTotal != total || h.payFee != fee) return new String[] {null, "The amount does not match the booking"};
        if (h.auth != null) return new String[] {h.auth, h.ref};
        String why = cardProblem(card.replaceAll("[\\s-]", ""), expiry.replaceAll("[\\s/]", ""));
        if (why != null) return new String[] {null, why};
        // The authorisation code and reference are made up here from the random source and a
        // counter. No card issuer or payment network is asked, so any card that passes cardProblem
        // is accepted and nothing is charged, unlike a live payment service.
        h.auth = Long.toString(Math.abs(random.nextLong()) % 1_000_000_000L + 100_000_000L, 36).toUpperCase();
        h.ref = String.valueOf(nextPayRef++);
        return new String[] {h.auth, h.ref};
    }

    /** Currency text for the payment page, e.g. £12.50. */
    String money(String site, int minor) {
        JsonObject s = sites.get(site);
        String code = s == null ? "" : str(s, "currencyCode");
        String symbol = code.equals("GBP") ? "£" : code.equals("EUR") ? "€" : "$";
        return symbol + (minor / 100) + "." + String.format("%02d", minor % 100);
    }

    // ---- loyalty ----

    private JsonObject customer(String number) {
        JsonObject account = accounts.get(number);
        if (account == null) return obj("resultText", number.matches("\\d{" + str(circuit, "loyaltyNumberLength") + "}")
                ? "Card number " + number + " is not recognised." : "Card numbers have " + str(circuit, "loyaltyNumberLength") + " digits.");
        int points = account.get("points").getAsInt();
        return obj("resultText", "", "points", String.valueOf(points), "value", String.valueOf(points * pointValue),
                "barcodeNumber", str(account, "barcodeNumber"), "schemeCode", str(account, "schemeCode"));
    }

    // ---- images ----

    /** Whether the data names this image: kind is poster, banner or special. */
    synchronized boolean hasImage(String kind, String name) {
        if (kind.equals("special")) {
            for (JsonObject s : sites.values())
                if (s.has("specials")) for (JsonElement sp : s.getAsJsonArray("specials")) if (str(sp.getAsJsonObject(), "image").equals(name)) return true;
            return false;
        }
        JsonObject e = name.endsWith(".jpg") ? events.get(name.substring(0, name.length() - 4)) : null;
        return e != null && (kind.equals("poster") ? "1".equals(str(e, "posterExists")) : "1".equals(str(e, "bannerExists")));
    }

    // ---- helpers ----

    private Perf perf(Map<String, String> args) {
        Perf p = perfs.get(args.getOrDefault("p", ""));
        return p != null && p.site.equals(args.get("s")) ? p : null;
    }

    private static List<JsonObject> ticketsOf(Perf p, String seatType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement t : p.prices.getAsJsonArray("tickets"))
            if (str(t.getAsJsonObject(), "seatCode").equals(seatType)) list.add(t.getAsJsonObject());
        return list;
    }

    private static String join(List<Integer> ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() == 0 ? "" : ",").append(id);
        return s.toString();
    }

    private static JsonObject fail(String text) {
        return obj("resultText", text);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A JSON object from key, value pairs; values are strings, objects or arrays. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }
}
