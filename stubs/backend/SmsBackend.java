/*
 * Stand-in for the bulk-SMS backend (shared/API.md): an in-memory HTTP server on the loopback
 * interface that answers the app's form posts with JSON computed from its own state.
 * Run alone: java -cp android-all.jar:<classes> backend.SmsBackend [port]   (default 8080),
 * then point Utils.mAPI at the URL it prints.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmsBackend {
    private static final String PATH = "/api/groupapp/group_app.php";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[][] CITIES = {{"Jaipur", "Rajasthan"}, {"Pune", "Maharashtra"}, {"Indore", "Madhya Pradesh"}};
    private static final String[] SENDERS = {"ORANGE", "SMSGRU"};
    private static final String[] GROUP_NAMES = {"Teachers", "Parents", "Students"};
    private static final int[] GROUP_MEMBERS = {12, 30, 45};
    private static final Set<String> SESSION_CALLS = Set.of("session", "profile", "update_profile", "senderid",
            "groups", "submit_sms", "acc_passbook", "fund_add", "get_tickets", "create_ticket",
            "ticket_status_update", "ticket_log", "ticket_reply");

    private static final class User {
        int id;
        String name, mobile, email, city, state, otp, session;
        final List<Entry> passbook = new ArrayList<>();
        final List<Ticket> tickets = new ArrayList<>();
    }

    private record Entry(int id, int type, String amount, String mode, String datetime, String note) {}

    private static final class Ticket {
        int id;
        String subject, status = "0", datetime;
        final List<String[]> log = new ArrayList<>();
    }

    private final HttpServer server;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextUser = 1, nextEntry = 1, nextTicket = 1;

    private SmsBackend(int port) throws IOException {
        addUser("Demo User", "9876543210", "demo@example.com", "Jaipur", "Rajasthan");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
    }

    public static SmsBackend start(int port) throws IOException {
        SmsBackend backend = new SmsBackend(port);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SmsBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Utils.mAPI = http://127.0.0.1:" + backend.port() + PATH);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(form);
        } catch (JSONException | RuntimeException e) {
            answer = new JSONObject(Map.of("error", "true", "message", "Server error"));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private JSONObject answer(Map<String, String> f) throws JSONException {
        String method = f.getOrDefault("method", "");
        switch (method) {
            case "login": return login(f);
            case "otp_verify": return otpVerify(f);
            case "location": return location();
            case "register": return register(f);
            default: if (!SESSION_CALLS.contains(method)) return fail("Unknown method");
        }
        User u = userById(f.get("userid"));
        String session = f.get("session");
        if (u == null || u.session == null || !u.session.equals(session)) return fail("Session expired");
        switch (method) {
            case "profile": return ok(null).put("profile", new JSONArray().put(new JSONObject()
                    .put("name", u.name).put("mobile", u.mobile).put("email", u.email)
                    .put("city", u.city).put("state", u.state)));
            case "update_profile":
                u.name = f.getOrDefault("name", u.name);
                u.email = f.getOrDefault("email", u.email);
                u.city = f.getOrDefault("city", u.city);
                u.state = f.getOrDefault("state", u.state);
                return ok("Profile updated");
            case "senderid": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < SENDERS.length; i++) list.put(new JSONObject().put("sid", i + 1).put("Sender_name", SENDERS[i]));
                return ok(null).put("public_id", list);
            }
            case "groups": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < GROUP_NAMES.length; i++)
                    list.put(new JSONObject().put("id", i + 1).put("name", GROUP_NAMES[i]).put("amount", GROUP_MEMBERS[i]));
                return ok(null).put("groups", list);
            }
            case "submit_sms": return submitSms(u, f);
            case "acc_passbook": {
                JSONArray list = new JSONArray();
                for (int i = u.passbook.size() - 1; i >= 0; i--) {
                    Entry e = u.passbook.get(i);
                    list.put(new JSONObject().put("id", e.id()).put("type", e.type()).put("amount", e.amount())
                            .put("mode", e.mode()).put("datetime", e.datetime()).put("note", e.note()));
                }
                return ok(null).put("All", list);
            }
            case "fund_add": return fundAdd(u, f);
            case "get_tickets": {
                int limit = parseInt(f.get("limit"));
                JSONArray list = new JSONArray();
                for (int i = u.tickets.size() - 1; i >= 0 && (limit <= 0 || list.length() < limit); i--) {
                    Ticket t = u.tickets.get(i);
                    list.put(new JSONObject().put("id", t.id).put("Subject", t.subject)
                            .put("status", t.status).put("datetime", t.datetime));
                }
                return ok(null).put("ticket_list", list);
            }
            case "create_ticket": {
                String subject = f.getOrDefault("subject", "").trim(), message = f.getOrDefault("message", "").trim();
                if (subject.isEmpty() || message.isEmpty()) return fail("Subject and message are required");
                Ticket t = new Ticket();
                t.id = nextTicket++;
                t.subject = subject;
                t.datetime = now();
                t.log.add(new String[] {message, t.datetime});
                u.tickets.add(t);
                return ok("Ticket created");
            }
            default: break;
        }
        Ticket t = ticketOf(u, f.get("tikid"));
        switch (method) {
            case "ticket_status_update": {
                String status = f.get("status");
                if (t == null || !("0".equals(status) || "1".equals(status))) return fail("Invalid ticket or status");
                t.status = status;
                return ok("Status updated");
            }
            case "ticket_log": {
                if (t == null) return fail("Ticket not found");
                JSONArray list = new JSONArray();
                for (String[] line : t.log) list.put(new JSONObject().put("message", line[0]).put("datetime", line[1]));
                return ok(null).put("log", list);
            }
            case "ticket_reply": {
                String message = f.getOrDefault("message", "").trim();
                if (t == null) return fail("Ticket not found");
                if ("1".equals(t.status)) return fail("Ticket is closed");
                if (message.isEmpty()) return fail("Message is required");
                t.log.add(new String[] {message, now()});
                return ok("Reply added");
            }
            default: return ok(null); // "session"
        }
    }

    private JSONObject login(Map<String, String> f) throws JSONException {
        String mobile = f.get("mobile");
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                u.otp = String.format("%04d", random.nextInt(10000));
                // stands in for the SMS to the user's phone; the answer does not carry the code
                System.out.println("SMS to " + mobile + ": your OTP is " + u.otp);
                return ok("OTP sent").put("userid", String.valueOf(u.id));
            }
        }
        return fail("Mobile number is not registered");
    }

    /** The last OTP sent by SMS to that mobile, as the phone would show it; null if none. */
    public synchronized String otpSentTo(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u.otp;
        return null;
    }

    private JSONObject otpVerify(Map<String, String> f) throws JSONException {
        User u = userById(f.get("userid"));
        if (u == null || !u.mobile.equals(f.get("mobile")) || u.otp == null || !u.otp.equals(f.get("otp")))
            return fail("Invalid OTP");
        u.session = UUID.randomUUID().toString();
        return ok("Login successful").put("session", u.session);
    }

    private JSONObject location() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < CITIES.length; i++) list.put(new JSONObject().put("id", i + 1).put("location", CITIES[i][0]));
        return ok(null).put("city", list);
    }

    private JSONObject register(Map<String, String> f) throws JSONException {
        String mobile = f.getOrDefault("mobile", "").trim(), state = stateOf(f.get("city"));
        if (mobile.isEmpty()) return fail("Mobile number is required");
        for (User u : users.values()) if (u.mobile.equals(mobile)) return fail("Mobile number is already registered");
        if (state == null) return fail("Please select a valid city");
        addUser(f.getOrDefault("name", ""), mobile, f.getOrDefault("email", ""), f.get("city"), state);
        return ok("Registration successful, please login");
    }

    private JSONObject submitSms(User u, Map<String, String> f) throws JSONException {
        String sender = f.get("senderid");
        if (!List.of(SENDERS).contains(sender)) return fail("Unknown sender id");
        Set<Integer> ids = new LinkedHashSet<>();
        for (String g : f.getOrDefault("groups", "").split(",")) {
            if (g.isBlank()) continue;
            int id = parseInt(g.trim());
            if (id < 1 || id > GROUP_NAMES.length) return fail("Unknown group");
            ids.add(id);
        }
        if (ids.isEmpty()) return fail("No group selected");
        int members = 0;
        List<String> names = new ArrayList<>();
        for (int id : ids) {
            members += GROUP_MEMBERS[id - 1];
            names.add(GROUP_NAMES[id - 1]);
        }
        String text = f.get("text");
        int len = text != null ? text.length() : Math.max(0, parseInt(f.get("char_count")));
        boolean unicode = "1".equals(f.get("type"));
        int single = unicode ? 70 : 160, multi = unicode ? 67 : 153;
        int parts = len <= single ? 1 : (len + multi - 1) / multi;
        addEntry(u, 1, String.valueOf(parts * members), "sms",
                (text == null ? "" : text) + "::" + sender + "::" + String.join(", ", names));
        return ok("Message submitted to " + members + " contacts");
    }

    private JSONObject fundAdd(User u, Map<String, String> f) throws JSONException {
        BigDecimal amount;
        try {
            amount = new BigDecimal(f.getOrDefault("amount", "").trim());
        } catch (NumberFormatException e) {
            return fail("Invalid amount");
        }
        if (amount.signum() <= 0) return fail("Invalid amount");
        String mode = "1".equals(f.get("paytype")) ? "paytm" : "cash";
        if (mode.equals("paytm") && (f.getOrDefault("payid", "").isBlank() || f.getOrDefault("img", "").isBlank()))
            return fail("Transaction id and screenshot are required");
        addEntry(u, 0, amount.stripTrailingZeros().toPlainString(), mode, f.getOrDefault("note", ""));
        return ok("Payment request sent");
    }

    private void addUser(String name, String mobile, String email, String city, String state) {
        User u = new User();
        u.id = nextUser++;
        u.name = name;
        u.mobile = mobile;
        u.email = email;
        u.city = city;
        u.state = state;
        users.put(u.id, u);
    }

    private void addEntry(User u, int type, String amount, String mode, String note) {
        u.passbook.add(new Entry(nextEntry++, type, amount, mode, now(), note));
    }

    private User userById(String id) {
        return users.get(parseInt(id));
    }

    private static Ticket ticketOf(User u, String id) {
        int tid = parseInt(id);
        for (Ticket t : u.tickets) if (t.id == tid) return t;
        return null;
    }

    private static String stateOf(String city) {
        for (String[] c : CITIES) if (c[0].equals(city)) return c[1];
        return null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static JSONObject ok(String message) throws JSONException {
        JSONObject o = new JSONObject().put("error", "false");
        return message == null ? o : o.put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("error", "true").put("message", message);
    }
}
