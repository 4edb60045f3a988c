// Backend stand-in (test-only): a small working replacement of the app's backend for runs and
// tests. It serves every route of ru.cyvezo.transport.api.helpers.ApiService on 127.0.0.1 with the
// JDK's HttpServer, computes each answer from the in-memory state (Store, seeded from
// stubs/server/data.json) and the request, and mirrors the app's security: X25519 login, signed
// {token}/{signature} paths and payloads encrypted with the session's secondary key.
//
// Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.StandInServer
//      (-Dtransport.server.port=8080, -Dtransport.server.data=stubs/server/data.json)
//
// Status values in the bodies (HTTP 200 unless the path is unknown or the body unreadable):
//   0 ok, 1 invalid request (bad field, amount out of range, limit reached), 2 not found (card,
//   operation, map...), 3 unknown account or no device key at login, 4 wrong confirmation code,
//   6 unknown session token or bad signature (the app logs in again), 1xx locked for xx minutes.
package backend;

import backend.Store.Account;
import backend.Store.Card;
import backend.Store.Device;
import backend.Store.Favorite;
import backend.Store.Letter;
import backend.Store.Operation;
import backend.Store.PayMethod;
import backend.Store.PendingSignup;
import backend.Store.Region;
import backend.Store.Sector;
import backend.Store.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class StandInServer {
    public static final int OK = 0, INVALID = 1, NOT_FOUND = 2, NO_ACCOUNT = 3, WRONG_CODE = 4, SESSION = 6;
    static final int MAX_CODE_ATTEMPTS = 5;
    static final int LOCK_MINUTES = 10;

    private final Store store;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    /** A failed request: the status goes back as {"status": N}. */
    static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String why) {
            super(why, null, false, false);
            this.status = status;
        }
    }

    /** One request: its path parts by name, body, and (on token routes) the session. */
    final class Req {
        final String method;
        final Map<String, String> p = new java.util.HashMap<>();
        final String body;
        Session session;
        Account account;

        Req(String method, String body) {
            this.method = method;
            this.body = body;
        }

        String s(String name) { return p.get(name); }

        int i(String name) { return Integer.parseInt(p.get(name)); }

        /** The {region} part as sent: the first part of every signed text. */
        String r() { return p.get("region"); }

        JsonObject json() {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (Exception e) {
                throw new Refusal(INVALID, "unreadable body");
            }
        }

        /** Refuses (status 6) unless signature == AppUtils.sign(text) under this session. */
        void signed(String text) {
            String expected = Crypto.sign(text, session.secret);
            if (!expected.equalsIgnoreCase(s("signature"))) throw new Refusal(SESSION, "bad signature");
        }

        /** A payload the app encrypted with encryptWithSecondaryKey (Base64). */
        String decrypt(String base64) {
            if (base64 == null) throw new Refusal(INVALID, "missing payload");
            try {
                return Crypto.decryptBase64ToString(session.secondaryKey, base64);
            } catch (Exception e) {
                throw new Refusal(INVALID, "payload does not decrypt");
            }
        }

        byte[] decryptBytes(String base64) {
            try {
                return Crypto.decryptBase64(session.secondaryKey, base64);
            } catch (Exception e) {
                throw new Refusal(INVALID, "payload does not decrypt");
            }
        }

        /** A payload for decryptWithSecondaryKey: JSON of value, encrypted, Base64. */
        String encrypt(Object value) {
            String text = value instanceof String ? (String) value : Json.GSON.toJson(value);
            return Crypto.encryptToBase64(session.secondaryKey, text);
        }

        Region region() {
            Region r = store.region(account.region);
            if (r == null) throw new Refusal(NOT_FOUND, "no region");
            return r;
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean token;
        final Function<Req, Object> handler;

        Route(String method, String pattern, Function<Req, Object> handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.token = pattern.endsWith("{token}/{signature}");
            this.handler = handler;
        }

        /** Literal parts match exactly; #name only digits; {token} never all digits. */
        boolean match(String[] segs, Map<String, String> out) {
            if (segs.length != parts.length) return false;
            for (int k = 0; k < parts.length; k++) {
                String pt = parts[k], sg = segs[k];
                if (sg.isEmpty()) return false;
                if (pt.startsWith("#") || pt.equals("{region}")) {
                    if (!sg.matches("-?\\d+")) return false;
                    out.put(pt.equals("{region}") ? "region" : pt.substring(1), sg);
                } else if (pt.equals("{token}")) {
                    if (sg.matches("-?\\d+")) return false;
                    out.put("token", sg);
                } else if (pt.startsWith("{")) {
                    out.put(pt.substring(1, pt.length() - 1), sg);
                } else if (!pt.equals(sg)) {
                    return false;
                }
            }
            return true;
        }
    }

    public StandInServer(Store store, int port) throws IOException {
        this.store = store;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.http.setExecutor(Executors.newFixedThreadPool(4));
        this.http.createContext("/", this::serve);
        defineRoutes();
    }

    public static StandInServer start(Path dataFile, int port) throws Exception {
        StandInServer s = new StandInServer(Store.load(dataFile), port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to hand to the app (system property transport.api.url). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("transport.server.port", 8080);
        Path data = Paths.get(System.getProperty("transport.server.data", "stubs/server/data.json"));
        StandInServer s = start(data, port);
        System.out.println("Backend stand-in on " + s.baseUrl() + " (data " + data + "); run the app with -Dtransport.api.url=" + s.baseUrl());
    }

    // ================================================================== HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            String[] segs = raw.replaceAll("^/+", "").split("/", -1);
            for (int k = 0; k < segs.length; k++) segs[k] = percentDecode(segs[k]);
            if (segs.length == 2 && segs[0].equals("pay")) {
                payPage(ex, segs[1]);
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String method = ex.getRequestMethod();
            for (Route route : routes) {
                if (!route.method.equals(method)) continue;
                Req req = new Req(method, body);
                if (!route.match(segs, req.p)) continue;
                Object answer;
                try {
                    synchronized (store) {
                        if (route.token) {
                            req.session = store.sessions.get(req.s("token"));
                            if (req.session == null) throw new Refusal(SESSION, "unknown token");
                            req.account = store.accounts.get(req.session.account);
                            if (req.account == null) throw new Refusal(SESSION, "account removed");
                        }
                        answer = route.handler.apply(req);
                    }
                } catch (Refusal refusal) {
                    log(method + " " + raw + " -> status " + refusal.status + " (" + refusal.getMessage() + ")");
                    answer = status(refusal.status);
                } catch (NumberFormatException e) {
                    answer = status(INVALID);
                }
                send(ex, 200, "application/json; charset=utf-8", Json.GSON.toJson(answer));
                return;
            }
            send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"no such route\"}");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "server error");
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** %XX decoding of one path part; '+' stays '+' (Base64 in paths). */
    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '%' && k + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
                k += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ================================================================== payment gateway

    private void payPage(HttpExchange ex, String idText) throws IOException {
        Operation op;
        synchronized (store) {
            op = idText.matches("\\d+") ? store.operations.get(Integer.parseInt(idText)) : null;
        }
        if (op == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>No such payment</body></html>");
            return;
        }
        String state = op.status == 0 ? "unpaid" : "paid";
        send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Payment " + op.id + "</h1><p>" + op.description
            + "</p><p>Amount: " + op.amount + "</p><p id=\"state\">" + state + "</p>"
            // the gateway's way back to the shop: the app's finish page on the API host
            + "<a id=\"back\" href=\"" + baseUrl() + "finish.html?id=" + op.id + "\">Back to the shop</a></body></html>");
    }

    /**
     * Test-only: the payment gateway reports operation id as paid. Card issues and tickets are
     * done at once; a top-up of an issued (virtual) card is credited at once; a top-up of a
     * seeded (physical) card waits (status 1) for the card to be synced. remember keeps the pay method.
     */
    public void markPaid(int operationId) {
        synchronized (store) {
            Operation op = store.operations.get(operationId);
            if (op == null) throw new IllegalArgumentException("no operation " + operationId);
            if (op.status != 0) return;
            Card card = op.number == null ? null : store.card(op.number);
            if (op.kind.equals("topup") && card != null) {
                if (card.owner != 0) {
                    card.balance += op.amount;
                    op.balanceAfter = card.balance;
                    op.status = 200;
                } else {
                    op.status = 1;
                }
            } else {
                if (op.kind.equals("issue") && card != null) card.status = 200;
                op.status = 200;
            }
            if (op.remember) {
                Account a = store.accounts.get(op.account);
                PayMethod pm = new PayMethod();
                pm.id = "pm" + store.nextPayMethodId++;
                pm.type = op.payType;
                // a masked card number, as the app groups it by four for its dialogs
                pm.name = String.format("220000******%04d", store.nextPayMethodId - 1);
                pm.expdate = Store.inYears(3);
                a.payMethods.add(pm);
            }
        }
    }

    private Operation newOperation(Req r, String kind, String number, int type, int series, int amount, String description) {
        Operation op = new Operation();
        op.id = store.nextOperationId++;
        op.account = r.account.id;
        op.kind = kind;
        op.number = number;
        op.type = type;
        op.series = series;
        op.amount = amount;
        op.description = description;
        op.created = Store.now();
        op.timeout = 900;
        op.status = 0;
        op.url = baseUrl() + "pay/" + op.id;
        store.operations.put(op.id, op);
        return op;
    }

    // ================================================================== routes

    private void get(String pattern, Function<Req, Object> h) { routes.add(new Route("GET", pattern, h)); }

    private void post(String pattern, Function<Req, Object> h) { routes.add(new Route("POST", pattern, h)); }

    private void defineRoutes() {
        // ---- regions and texts
        get("regions/{language}", r -> {
            JsonArray list = new JsonArray();
            for (Region reg : store.regions) {
                JsonObject o = new JsonObject();
                o.addProperty("id", reg.id);
                o.addProperty("name", reg.json.get("name").getAsString());
                o.addProperty("group", reg.json.get("group").getAsInt());
                list.add(o);
            }
            return ok("list", list);
        });
        get("{region}/app/regulations", r -> ok("url", publicRegion(r).json.get("regulations")));
        get("{region}/app/contact", r -> ok("contact", publicRegion(r).json.get("contact")));
        get("{region}/app/offer", r -> ok("url", publicRegion(r).json.get("offer")));
        get("{region}/about/{mode}/{language}", r -> about(publicRegion(r), r.s("mode")));
        get("{region}/about/{mode}/{token}/{signature}", r -> {
            r.signed(r.r() + r.s("mode"));
            return about(r.region(), r.s("mode"));
        });

        // ---- session
        post("{region}/app/signup", this::signUp);
        post("{region}/app/signup/confirm", this::confirm);
        post("{region}/app/login", this::login);

        // ---- maps and banners
        get("{region}/map/list/{language}", r -> mapsList(publicRegion(r)));
        get("{region}/map/list/{token}/{signature}", r -> { r.signed(r.r()); return mapsList(r.region()); });
        get("{region}/map/#id/{language}", r -> map(publicRegion(r), r.i("id")));
        get("{region}/map/#id/{token}/{signature}", r -> { r.signed(r.r() + r.s("id")); return map(r.region(), r.i("id")); });
        get("{region}/banner/list/#map", r -> bannersList(publicRegion(r), r.i("map")));
        get("{region}/banner/list/{token}/{signature}", r -> { r.signed(r.r()); return bannersList(r.region(), 0); });
        get("{region}/banner/#id/{language}", r -> banner(publicRegion(r), r.i("id")));
        get("{region}/banner/#id/{token}/{signature}", r -> { r.signed(r.r() + r.s("id")); return banner(r.region(), r.i("id")); });

        // ---- favorites
        get("{region}/favorite/list/{token}/{signature}", r -> { r.signed(r.r()); return ok("list", r.encrypt(r.account.favorites)); });
        post("{region}/favorite/list/{token}/{signature}", this::favoriteOrder);
        post("{region}/favorite/add/{token}/{signature}", r -> favoriteSave(r, true));
        post("{region}/favorite/edit/{token}/{signature}", r -> favoriteSave(r, false));
        post("{region}/favorite/remove/{token}/{signature}", this::favoriteRemove);

        // ---- profile
        get("{region}/profile/{field}/{token}/{signature}", this::profileGet);
        post("{region}/profile/{field}/{token}/{signature}", this::profileSet);

        // ---- card profiles (before profile/{field}: both have six parts, but "card" comes first here)
        get("{region}/card/profile/list/{token}/{signature}", r -> {
            r.signed(r.r());
            return ok("list", r.encrypt(r.region().array("cardProfiles")));
        });
        get("{region}/card/profile/#id/{token}/{signature}", r -> {
            r.signed(r.r() + r.s("id"));
            JsonObject profile = r.region().byId("cardProfiles", r.i("id"));
            if (profile == null) throw new Refusal(NOT_FOUND, "no card profile");
            return ok("profile", r.encrypt(profile));
        });

        // ---- apps (devices) and pay methods
        get("{region}/app/list/{token}/{signature}", r -> {
            r.signed(r.r());
            JsonArray list = new JsonArray();
            for (Device d : r.account.devices) {
                JsonObject o = new JsonObject();
                o.addProperty("id", d.id);
                o.addProperty("vendor", d.vendor);
                o.addProperty("model", d.model);
                o.addProperty("platform", d.platform);
                o.addProperty("version", d.version);
                o.addProperty("access", d.access);
                list.add(o);
            }
            return ok("list", r.encrypt(list));
        });
        post("{region}/app/remove/{token}/{signature}", r -> {
            JsonObject b = r.json();
            String id = str(b, "id");
            Integer profile = b.has("profile") && !b.get("profile").isJsonNull() ? b.get("profile").getAsInt() : null;
            r.signed(r.r() + id + (profile == null ? "" : profile));
            // The id of a registration of this user (the "id" sign-up answered, in any region
            // group): this phone leaves it, its key no longer logs in.
            Account registration = id != null && id.matches("\\d+") ? store.accounts.get(Integer.parseInt(id)) : null;
            if (registration != null && registration.email.equalsIgnoreCase(r.account.email)) {
                registration.publicKey = null;
                registration.devices.removeIf(d -> d.deviceId != null && d.deviceId.equals(r.session.deviceId));
                return status(OK);
            }
            boolean removed = r.account.devices.removeIf(d -> String.valueOf(d.id).equals(id));
            if (!removed) throw new Refusal(NOT_FOUND, "no such app");
            return status(OK);
        });
        get("{region}/paymethod/list/{token}/{signature}", r -> { r.signed(r.r()); return ok("list", r.encrypt(r.account.payMethods)); });
        post("{region}/paymethod/remove/{token}/{signature}", r -> {
            JsonObject b = r.json();
            int type = b.get("type").getAsInt();
            String id = str(b, "id");
            r.signed(r.r() + type + id);
            if (!r.account.payMethods.removeIf(pm -> pm.type == type && pm.id.equals(id))) throw new Refusal(NOT_FOUND, "no such pay method");
            return status(OK);
        });

        // ---- trips and operations
        get("{region}/trip/list/{number}/{token}/{signature}", this::trips);
        get("{region}/operation/list/#id/#limit/{token}/{signature}", r -> operations(r, null));
        get("{region}/operation/list/{number}/#id/#limit/{token}/{signature}", r -> operations(r, r.s("number")));
        get("{region}/operation/#id/{token}/{signature}", r -> {
            r.signed(r.r() + r.s("id"));
            Operation op = store.operations.get(r.i("id"));
            if (op == null || op.account != r.account.id) throw new Refusal(NOT_FOUND, "no such operation");
            return ok("operation", r.encrypt(operationItem(op)));
        });

        // ---- news
        get("{region}/news/list/#id/#limit/#map", r -> newsList(publicRegion(r), r.i("id"), r.i("limit"), r.i("map")));
        get("{region}/news/list/#id/#limit/{token}/{signature}", r -> {
            r.signed(r.r() + r.s("id") + r.s("limit"));
            return newsList(r.region(), r.i("id"), r.i("limit"), 0);
        });
        get("{region}/news/pinned/list/#map", r -> pinned(publicRegion(r), r.i("map")));
        get("{region}/news/pinned/list/{token}/{signature}", r -> { r.signed(r.r()); return pinned(r.region(), 0); });
        get("{region}/news/#id/teaser/{language}", r -> teaser(publicRegion(r), r.i("id")));
        get("{region}/news/#id/teaser/{token}/{signature}", r -> { r.signed(r.r() + r.s("id")); return teaser(r.region(), r.i("id")); });
        get("{region}/news/#id/{language}", r -> news(publicRegion(r), r.i("id")));
        get("{region}/news/#id/{token}/{signature}", r -> { r.signed(r.r() + r.s("id")); return news(r.region(), r.i("id")); });

        // ---- faq
        get("{region}/faq/list/#map", r -> faqList(publicRegion(r), r.i("map")));
        get("{region}/faq/list/{token}/{signature}", r -> { r.signed(r.r()); return faqList(r.region(), 0); });
        get("{region}/faq/#id/{language}", r -> faq(publicRegion(r), r.i("id")));
        get("{region}/faq/#id/{token}/{signature}", r -> { r.signed(r.r() + r.s("id")); return faq(r.region(), r.i("id")); });

        // ---- ticket and feedback
        post("{region}/ticket/{token}/{signature}", this::ticket);
        get("{region}/feedback/subject/list/#map/{language}", r -> ok("list", publicRegion(r).json.get("feedbackSubjects")));
        get("{region}/feedback/subject/list/{token}/{signature}", r -> { r.signed(r.r()); return ok("list", r.region().json.get("feedbackSubjects")); });
        post("{region}/feedback/#map/{language}", r -> feedback(r, publicRegion(r), r.i("map"), str(r.json(), "message")));
        post("{region}/feedback/{token}/{signature}", r -> {
            String message = str(r.json(), "message");
            r.signed(r.r() + message);
            String plain;
            try {
                plain = Crypto.decryptBase64ToString(r.session.secondaryKey, message);
            } catch (Exception e) {
                plain = message; // the caller's encoding is not settled: a plain JSON letter is taken too
            }
            return feedback(r, r.region(), null, plain);
        });

        // ---- services
        get("{region}/service/list/{language}", r -> ok("list", publicRegion(r).json.get("services")));
        get("{region}/service/list/{token}/{signature}", r -> { r.signed(r.r()); return ok("list", r.region().json.get("services")); });

        // ---- cards
        get("{region}/card/list/{token}/{signature}", r -> {
            r.signed(r.r());
            JsonArray list = new JsonArray();
            for (String number : r.account.cards) {
                Card c = store.card(number);
                JsonObject o = new JsonObject();
                o.addProperty("number", c.number);
                o.addProperty("expdate", c.expdate);
                o.addProperty("status", c.status);
                if (c.profile != null) o.addProperty("profile", c.profile);
                list.add(r.encrypt(o));
            }
            return ok("list", list);
        });
        get("{region}/card/data/{number}/{token}/{signature}", r -> cardData(r, null));
        get("{region}/card/data/{number}/{updated}/{token}/{signature}", r -> cardData(r, r.s("updated")));
        post("{region}/card/status/{token}/{signature}", this::cardStatus);
        get("{region}/card/options/{card}/{token}/{signature}", this::cardOptions);
        get("{region}/card/state/{card}/{token}/{signature}", this::cardState);
        get("{region}/card/sync/{card}/{token}/{signature}", this::cardSync);
        get("{region}/card/field/{name}/{token}/{signature}", r -> {
            String name = r.decrypt(r.s("name"));
            r.signed(r.r() + name);
            JsonElement value = r.region().json.getAsJsonObject("cardFields").get(name);
            if (value == null) throw new Refusal(NOT_FOUND, "no card field " + name);
            JsonObject v = new JsonObject();
            v.addProperty("data", value.getAsString());
            v.addProperty("nonce", Crypto.randomToken());
            return ok("value", r.encrypt(v));
        });
        get("{region}/card/keys/#type/{data}/{token}/{signature}", r -> cardKeys(r, null));
        get("{region}/card/keys/#type/{data}/{sector}/{token}/{signature}", r -> cardKeys(r, r.s("sector")));
        post("{region}/card/issue/{token}/{signature}", this::cardIssue);
        post("{region}/card/purchase/{token}/{signature}", this::cardPurchase);
        get("{region}/card/color/#id/{token}/{signature}", r -> {
            r.signed(r.r() + r.s("id"));
            // An unknown colour is no error for the app: status 0 without a colour.
            return ok("color", r.region().byId("cardColors", r.i("id")));
        });
    }

    private static JsonObject ok(String name, Object value) {
        JsonObject o = status(OK);
        if (value != null) o.add(name, value instanceof JsonElement ? (JsonElement) value : Json.GSON.toJsonTree(value));
        return o;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String orEmpty(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * The region of a route without a session. The app puts its region id in {region} (see
     * AppState.regionId); taken are a region id, an account id (its region), or 0 before the
     * regions are loaded (the first region of the data file).
     */
    private Region publicRegion(Req r) {
        int v = r.i("region");
        if (v == 0) return store.regions.get(0);
        Region reg = store.region(v);
        if (reg != null) return reg;
        Account a = store.accounts.get(v);
        if (a != null) return store.region(a.region);
        throw new Refusal(NOT_FOUND, "no region " + v);
    }

    // ================================================================== session

    private Object signUp(Req r) {
        JsonObject b = r.json();
        String email = str(b, "email");
        // The body's signature is not checked: there is no session yet, and the app's caller sends
        // its language there (app/auth/SignupRepository.kt).
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refusal(INVALID, "invalid e-mail");
        Region region = publicRegion(r);
        PendingSignup old = store.pendingSignups.get(email.toLowerCase());
        if (old != null && old.lockedUntil > System.currentTimeMillis()) throw new Refusal(lockStatus(old), "locked");
        PendingSignup p = new PendingSignup();
        p.email = email;
        p.region = region.id;
        p.code = Crypto.randomDigits(4);
        store.pendingSignups.put(email.toLowerCase(), p);
        System.out.println("[mail] to " + email + ": your confirmation code is " + p.code);
        return status(OK);
    }

    private static int lockStatus(PendingSignup p) {
        long minutes = Math.max(1, (p.lockedUntil - System.currentTimeMillis() + 59_999) / 60_000);
        return 100 + (int) Math.min(99, minutes);
    }

    private Object confirm(Req r) {
        JsonObject b = r.json();
        String email = str(b, "email");
        String code = str(b, "code");
        PendingSignup p = email == null ? null : store.pendingSignups.get(email.toLowerCase());
        if (p == null) throw new Refusal(NOT_FOUND, "no sign-up for this e-mail");
        if (p.lockedUntil > System.currentTimeMillis()) throw new Refusal(lockStatus(p), "locked");
        if (code == null || !code.equals(p.code)) {
            if (++p.attempts >= MAX_CODE_ATTEMPTS) {
                p.lockedUntil = System.currentTimeMillis() + LOCK_MINUTES * 60_000L;
                p.attempts = 0;
                p.code = null; // a new sign-up request sends a new code
            }
            throw new Refusal(WRONG_CODE, "wrong code");
        }
        byte[] key;
        try {
            key = Crypto.unb64(str(b, "key"));
            Crypto.publicFromRaw(key);
        } catch (Exception e) {
            throw new Refusal(INVALID, "bad public key");
        }
        store.pendingSignups.remove(email.toLowerCase());
        Account a = store.accountByEmail(email, store.group(p.region));
        if (a == null) {
            a = new Account();
            a.id = store.nextAccountId++;
            a.email = email;
            store.accounts.put(a.id, a);
        }
        a.region = p.region;
        a.publicKey = key;
        Device d = device(a, str(b, "device_id"));
        d.platform = b.has("platform") ? b.get("platform").getAsInt() : 1;
        d.version = str(b, "app_version");
        d.access = Store.now();
        JsonObject out = status(OK);
        out.addProperty("id", a.id);
        return out;
    }

    private Device device(Account a, String deviceId) {
        for (Device d : a.devices) if (d.deviceId != null && d.deviceId.equals(deviceId)) return d;
        Device d = new Device();
        d.id = store.nextDeviceId++;
        d.deviceId = deviceId;
        d.vendor = "";
        d.model = "";
        a.devices.add(d);
        return d;
    }

    private Object login(Req r) {
        JsonObject b = r.json();
        int id = b.has("id") ? b.get("id").getAsInt() : 0;
        if (id == 0) {
            // No account on this device: the features come in plain (LoginForFeaturesResponse).
            return ok("features", publicRegion(r).json.get("features"));
        }
        Account a = store.accounts.get(id);
        if (a == null || a.publicKey == null) throw new Refusal(NO_ACCOUNT, "unknown account " + id);
        Session s = new Session();
        s.serverKeys = Crypto.newKeyPair();
        s.secret = Crypto.sharedSecret(s.serverKeys, a.publicKey);
        do {
            s.token = Crypto.randomToken();
        } while (store.sessions.containsKey(s.token));
        s.account = a.id;
        s.deviceId = str(b, "device_id");
        s.secondaryKey = Crypto.secondaryKey(s.secret, s.token);
        store.sessions.put(s.token, s);
        Device d = device(a, str(b, "device_id"));
        String name = orEmpty(str(b, "device_name")).trim();
        int space = name.indexOf(' ');
        d.vendor = space > 0 ? name.substring(0, space) : name;
        d.model = space > 0 ? name.substring(space + 1) : name;
        d.platform = b.has("platform") ? b.get("platform").getAsInt() : d.platform;
        if (str(b, "app_version") != null) d.version = str(b, "app_version");
        d.access = Store.now();
        Region region = store.region(a.region);
        // Features: AES/CBC under the shared secret, IV = SHA-256(secret)[0..16) (AuthRepositoryImpl).
        String features = Json.GSON.toJson(region.json.get("features"));
        JsonObject out = status(OK);
        out.addProperty("key", Crypto.b64(Crypto.rawPublic(s.serverKeys.getPublic())));
        out.addProperty("token", s.token);
        out.addProperty("features", Crypto.encryptToBase64(s.secret, features));
        out.addProperty("notification", region.json.get("notification").getAsString());
        return out;
    }

    // ================================================================== content

    private static JsonObject about(Region region, String mode) {
        JsonObject about = region.json.getAsJsonObject("about");
        JsonObject out = status(OK);
        out.add("updated", about.get("updated"));
        if (!"updated".equals(mode)) {
            if (!"text".equals(mode)) throw new Refusal(INVALID, "unknown about mode " + mode);
            out.add("text", about.get("text"));
        }
        return out;
    }

    private static JsonObject mapsList(Region region) {
        JsonArray list = new JsonArray();
        for (JsonElement e : region.array("maps")) {
            JsonObject m = e.getAsJsonObject(), o = new JsonObject();
            o.add("id", m.get("id"));
            o.add("name", m.get("name"));
            o.add("updated", m.get("updated"));
            list.add(o);
        }
        return ok("list", list);
    }

    private static JsonObject map(Region region, int id) {
        JsonObject m = region.byId("maps", id);
        if (m == null) throw new Refusal(NOT_FOUND, "no map " + id);
        JsonObject o = new JsonObject();
        o.add("groups", m.get("groups"));
        o.add("features", m.get("features"));
        o.add("tags", m.get("tags"));
        return ok("map", o);
    }

    /** map 0 = every map; otherwise the map's own items and those for all maps (map 0). */
    private static boolean forMap(JsonObject item, int map) {
        int m = item.has("map") ? item.get("map").getAsInt() : 0;
        return map == 0 || m == 0 || m == map;
    }

    private static JsonObject bannersList(Region region, int map) {
        JsonArray list = new JsonArray();
        for (JsonElement e : region.array("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (!forMap(b, map)) continue;
            JsonObject o = new JsonObject();
            o.add("id", b.get("id"));
            o.add("updated", b.get("updated"));
            o.add("map", b.get("map"));
            list.add(o);
        }
        return ok("list", list);
    }

    private static JsonObject banner(Region region, int id) {
        JsonObject b = region.byId("banners", id);
        if (b == null) throw new Refusal(NOT_FOUND, "no banner " + id);
        JsonObject o = b.deepCopy();
        o.remove("id");
        return ok("banner", o);
    }

    /** News newest first; id is the offset into that order and limit the page size. */
    private static JsonObject newsList(Region region, int offset, int limit, int map) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : region.array("news")) if (forMap(e.getAsJsonObject(), map)) all.add(e.getAsJsonObject());
        all.sort((x, y) -> y.get("created").getAsString().compareTo(x.get("created").getAsString()));
        JsonArray list = new JsonArray();
        for (int k = Math.max(0, offset); k < all.size() && list.size() < Math.max(0, limit); k++) {
            JsonObject n = all.get(k), o = new JsonObject();
            for (String f : new String[] {"id", "title", "created", "updated", "map", "category"}) o.add(f, n.get(f));
            list.add(o);
        }
        return ok("list", list);
    }

    private static JsonObject pinned(Region region, int map) {
        JsonArray list = new JsonArray();
        for (JsonElement e : region.array("news")) {
            JsonObject n = e.getAsJsonObject();
            if (!n.has("pinned") || !n.get("pinned").getAsBoolean() || !forMap(n, map)) continue;
            JsonObject o = new JsonObject();
            o.add("id", n.get("id"));
            o.add("updated", n.get("updated"));
            o.add("map", n.get("map"));
            list.add(o);
        }
        return ok("list", list);
    }

    private static JsonObject news(Region region, int id) {
        JsonObject n = region.byId("news", id);
        if (n == null) throw new Refusal(NOT_FOUND, "no news " + id);
        JsonObject o = new JsonObject();
        for (String f : new String[] {"title", "description", "created", "updated", "map", "category"}) o.add(f, n.get(f));
        return ok("news", o);
    }

    private static JsonObject teaser(Region region, int id) {
        JsonObject n = region.byId("news", id);
        if (n == null || !n.has("teaser") || n.get("teaser").isJsonNull()) throw new Refusal(NOT_FOUND, "no teaser for news " + id);
        return ok("teaser", n.get("teaser"));
    }

    private static JsonObject faqList(Region region, int map) {
        JsonArray list = new JsonArray();
        for (JsonElement e : region.array("faq")) {
            JsonObject q = e.getAsJsonObject();
            if (!forMap(q, map)) continue;
            JsonObject o = new JsonObject();
            o.add("id", q.get("id"));
            o.add("updated", q.get("updated"));
            o.add("map", q.get("map"));
            list.add(o);
        }
        return ok("list", list);
    }

    private static JsonObject faq(Region region, int id) {
        JsonObject q = region.byId("faq", id);
        if (q == null) throw new Refusal(NOT_FOUND, "no question " + id);
        JsonObject o = q.deepCopy();
        o.remove("id");
        return ok("question", o);
    }

    private Object feedback(Req r, Region region, Integer map, String message) {
        JsonObject m;
        try {
            m = JsonParser.parseString(message).getAsJsonObject();
        } catch (Exception e) {
            throw new Refusal(INVALID, "unreadable letter");
        }
        String text = str(m, "text");
        if (text == null || text.isBlank()) throw new Refusal(INVALID, "empty letter");
        Letter l = new Letter();
        l.id = "FB" + (store.letters.size() + 1);
        l.account = r.account == null ? 0 : r.account.id;
        l.region = region.id;
        l.map = map;
        l.text = text;
        l.email = r.account != null && str(m, "email") == null ? r.account.email : str(m, "email");
        l.number = str(m, "number");
        l.subject = str(m, "subject");
        String photo = str(m, "photo");
        if (photo != null) {
            try {
                l.photo = Crypto.unb64(photo);
            } catch (IllegalArgumentException e) {
                throw new Refusal(INVALID, "unreadable photo");
            }
        }
        l.received = Store.now();
        store.letters.add(l);
        log("feedback " + l.id + " from " + l.email + ": " + l.subject + " / " + l.text + (l.photo == null ? "" : " + photo " + l.photo.length + " bytes"));
        JsonObject out = status(OK);
        out.addProperty("id", l.id);
        return out;
    }

    // ================================================================== favorites and profile

    private Favorite favoriteFrom(Req r, String payload) {
        JsonObject o;
        try {
            o = JsonParser.parseString(r.decrypt(payload)).getAsJsonObject();
        } catch (Refusal e) {
            throw e;
        } catch (Exception e) {
            throw new Refusal(INVALID, "unreadable favorite");
        }
        Favorite f = new Favorite();
        f.number = str(o, "number");
        f.name = str(o, "name");
        f.color = o.has("color") && !o.get("color").isJsonNull() ? o.get("color").getAsInt() : null;
        if (f.number == null || f.number.isEmpty()) throw new Refusal(INVALID, "no card number");
        return f;
    }

    private Object favoriteSave(Req r, boolean add) {
        Favorite f = favoriteFrom(r, str(r.json(), "card"));
        r.signed(r.r() + f.number + orEmpty(f.name) + orEmpty(f.color));
        Favorite existing = null;
        for (Favorite x : r.account.favorites) if (x.number.equals(f.number)) existing = x;
        if (!add && existing == null) throw new Refusal(NOT_FOUND, "not a favorite");
        if (existing != null) {
            existing.name = f.name;
            existing.color = f.color;
            return status(OK);
        }
        JsonObject features = r.region().json.getAsJsonObject("features");
        int limit = features.has("favorite_limit") ? features.get("favorite_limit").getAsInt() : Integer.MAX_VALUE;
        if (r.account.favorites.size() >= limit) throw new Refusal(INVALID, "favorite limit reached");
        r.account.favorites.add(f);
        return status(OK);
    }

    private Object favoriteRemove(Req r) {
        String number = r.decrypt(str(r.json(), "number"));
        r.signed(r.r() + number);
        if (!r.account.favorites.removeIf(f -> f.number.equals(number))) throw new Refusal(NOT_FOUND, "not a favorite");
        return status(OK);
    }

    /** The new order: a JSON array of card numbers; favorites not named keep their place at the end. */
    private Object favoriteOrder(Req r) {
        String payload = str(r.json(), "list");
        r.signed(r.r());
        JsonArray order;
        try {
            order = JsonParser.parseString(r.decrypt(payload)).getAsJsonArray();
        } catch (Refusal e) {
            throw e;
        } catch (Exception e) {
            throw new Refusal(INVALID, "unreadable order");
        }
        List<Favorite> sorted = new ArrayList<>();
        for (JsonElement e : order) {
            String number = e.isJsonObject() ? str(e.getAsJsonObject(), "number") : e.getAsString();
            for (Iterator<Favorite> it = r.account.favorites.iterator(); it.hasNext(); ) {
                Favorite f = it.next();
                if (f.number.equals(number)) {
                    sorted.add(f);
                    it.remove();
                }
            }
        }
        sorted.addAll(r.account.favorites);
        r.account.favorites.clear();
        r.account.favorites.addAll(sorted);
        return status(OK);
    }

    private Object profileGet(Req r) {
        String field = r.s("field");
        r.signed(r.r() + field);
        Account a = r.account;
        JsonObject v = new JsonObject();
        switch (field) {
            case "first_name": v.addProperty("data", a.firstName); break;
            case "last_name": v.addProperty("data", a.lastName); break;
            case "email": v.addProperty("data", a.email); break;
            case "prf-email-news": v.addProperty("data", a.emailNews); break;
            case "prf-email-notification": v.addProperty("data", a.emailNotify); break;
            default: throw new Refusal(NOT_FOUND, "no profile field " + field);
        }
        v.addProperty("nonce", Crypto.randomToken());
        return ok("value", r.encrypt(v));
    }

    /**
     * The value is ProfileFieldValue {data, nonce} encrypted; the signature covers region, field
     * and that nonce (app/profile/ProfileFieldUpdater.kt). A new e-mail is {new, code}: without a
     * code the server mails one, with the right code the address changes.
     */
    private Object profileSet(Req r) {
        String field = r.s("field");
        JsonObject v;
        try {
            v = JsonParser.parseString(r.decrypt(str(r.json(), "value"))).getAsJsonObject();
        } catch (Refusal e) {
            throw e;
        } catch (Exception e) {
            throw new Refusal(INVALID, "unreadable value");
        }
        r.signed(r.r() + field + orEmpty(str(v, "nonce")));
        Account a = r.account;
        JsonElement data = v.get("data");
        if (data == null || data.isJsonNull()) throw new Refusal(INVALID, "no value");
        switch (field) {
            case "first_name": a.firstName = data.getAsString(); break;
            case "last_name": a.lastName = data.getAsString(); break;
            case "prf-email-news": a.emailNews = data.getAsInt() == 0 ? 0 : 1; break;
            case "prf-email-notification": a.emailNotify = data.getAsInt() == 0 ? 0 : 1; break;
            case "email": {
                JsonObject e = data.getAsJsonObject();
                String address = str(e, "new");
                String code = str(e, "code");
                if (address == null || !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refusal(INVALID, "invalid e-mail");
                if (code == null || code.isEmpty()) {
                    a.pendingEmail = address;
                    a.pendingEmailCode = Crypto.randomDigits(4);
                    System.out.println("[mail] to " + address + ": your confirmation code is " + a.pendingEmailCode);
                } else {
                    if (!address.equalsIgnoreCase(a.pendingEmail) || !code.equals(a.pendingEmailCode)) throw new Refusal(WRONG_CODE, "wrong code");
                    a.email = address;
                    a.pendingEmail = null;
                    a.pendingEmailCode = null;
                }
                break;
            }
            default: throw new Refusal(NOT_FOUND, "no profile field " + field);
        }
        return status(OK);
    }

    // ================================================================== operations and trips

    private static JsonObject operationItem(Operation op) {
        JsonObject o = new JsonObject();
        o.addProperty("id", op.id);
        o.addProperty("format", op.format);
        o.addProperty("number", orEmpty(op.number));
        o.addProperty("sector", op.sector);
        o.addProperty("mode", op.mode);
        o.addProperty("type", op.type);
        o.addProperty("series", op.series);
        o.addProperty("amount", op.amount);
        o.addProperty("description", op.description);
        o.addProperty("created", op.created);
        if (op.status == 0 && op.timeout != null) o.addProperty("timeout", op.timeout);
        o.addProperty("status", op.status);
        return o;
    }

    private List<Operation> ownOperations(Account a, String number) {
        List<Operation> list = new ArrayList<>();
        for (Operation op : store.operations.values()) {
            if (op.account == a.id && (number == null || number.equals(op.number))) list.add(0, op);
        }
        return list; // newest first
    }

    /** {id} is the offset into the newest-first list, {limit} the page size. */
    private Object operations(Req r, String number) {
        r.signed(r.r() + r.s("id") + r.s("limit"));
        List<Operation> all = ownOperations(r.account, number);
        JsonArray list = new JsonArray();
        for (int k = Math.max(0, r.i("id")); k < all.size() && list.size() < Math.max(0, r.i("limit")); k++) {
            list.add(r.encrypt(operationItem(all.get(k))));
        }
        return ok("list", list);
    }

    /** Trips of a card: the top-ups of it that reached the card, newest first. */
    private Object trips(Req r) {
        String number = r.s("number");
        r.signed(r.r() + number);
        Card card = store.card(number);
        if (card == null) throw new Refusal(NOT_FOUND, "unknown card");
        JsonObject features = r.region().json.getAsJsonObject("features");
        int limit = features.has("trips_limit") ? features.get("trips_limit").getAsInt() : 30;
        JsonArray list = new JsonArray();
        for (Operation op : ownOperations(r.account, number)) {
            if (op.status != 200 || op.balanceAfter == null || list.size() >= limit) continue;
            JsonObject t = new JsonObject();
            t.addProperty("route", op.description);
            t.addProperty("operator", r.region().json.get("name").getAsString());
            t.addProperty("division", "online");
            t.addProperty("unit", 0);
            t.addProperty("amount", op.amount);
            t.addProperty("balance", op.balanceAfter);
            t.addProperty("time", op.created);
            list.add(r.encrypt(t));
        }
        return ok("list", list);
    }

    // ================================================================== cards

    /** The card parameter (CardRequestParam) of options, state, sync and purchase. */
    private static final class CardParam {
        Integer mode;
        String number;
        String uid;
        Integer type;
        Integer sector;
        String image;

        String signText() {
            return orEmpty(mode) + orEmpty(number) + orEmpty(uid) + orEmpty(type) + orEmpty(sector) + orEmpty(image);
        }
    }

    private CardParam cardParam(Req r, String payload) {
        try {
            return Json.GSON.fromJson(r.decrypt(payload), CardParam.class);
        } catch (Refusal e) {
            throw e;
        } catch (Exception e) {
            throw new Refusal(INVALID, "unreadable card parameter");
        }
    }

    /** A card by number, else by chip uid; unknown -> status 2. */
    private Card findCard(CardParam p) {
        Card c = p.number == null ? null : store.card(p.number);
        if (c == null && p.uid != null) {
            // The app sends a 4-byte chip uid zero-padded to 7 bytes, in Base64 (ByteCodec.toBase64).
            String uid;
            try {
                uid = Crypto.hex(Crypto.unb64(p.uid)).replaceAll("(?i)^(.{8})000000$", "$1");
            } catch (IllegalArgumentException e) {
                throw new Refusal(INVALID, "bad uid");
            }
            for (Region reg : store.regions) for (Card x : reg.cards.values()) if (uid.equalsIgnoreCase(x.uid)) c = x;
        }
        if (c == null) throw new Refusal(NOT_FOUND, "unknown card");
        return c;
    }

    private static Sector sector(Card c, Integer number) {
        for (Sector s : c.sectors) if (number == null || s.sector == number) return s;
        throw new Refusal(NOT_FOUND, "no sector " + number);
    }

    private Object cardData(Req r, String updated) {
        String number = r.s("number");
        r.signed(r.r() + number + orEmpty(updated));
        Card c = store.card(number);
        if (c == null) throw new Refusal(NOT_FOUND, "unknown card");
        JsonObject out = status(OK);
        out.addProperty("data", c.data);
        out.addProperty("updated", c.updated);
        return out;
    }

    /**
     * card = CardStatusRequestParam {id: the virtual card's id, data: the phone's card data
     * (CardStatusRequestData, encrypted with the card's communicate key) or null before the card
     * is set up}. Answer: CardStatusResponseData {status, data}; an active card's data is its
     * CardStatusIssueData {uid, key, nonce} under the issue nonce's key while the phone holds no
     * card yet, then its CardStatusUpdateData (expiry, image, IDF, value record) under the
     * communicate key.
     */
    private Object cardStatus(Req r) {
        JsonObject p;
        try {
            p = JsonParser.parseString(r.decrypt(str(r.json(), "card"))).getAsJsonObject();
        } catch (Refusal e) {
            throw e;
        } catch (Exception e) {
            throw new Refusal(INVALID, "unreadable card parameter");
        }
        String id = str(p, "id");
        String data = str(p, "data");
        r.signed(r.r() + orEmpty(id) + orEmpty(data));
        Card c = id == null ? null : store.card(id);
        if (c == null || c.key == null || c.owner != r.account.id) throw new Refusal(NOT_FOUND, "unknown card");
        byte[] container = Crypto.unb64(c.key);
        JsonObject phone = null;
        if (data != null) {
            try {
                phone = JsonParser.parseString(Crypto.decryptBase64ToString(Crypto.communicateKey(container), data)).getAsJsonObject();
            } catch (Exception e) {
                throw new Refusal(INVALID, "card data does not decrypt");
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", c.status);
        if (c.status == 200 && phone == null) {
            JsonObject issue = new JsonObject();
            issue.addProperty("uid", c.uid);
            issue.addProperty("key", c.key);
            issue.addProperty("nonce", c.nonce);
            out.addProperty("data", Crypto.encryptToBase64(Crypto.issueAuthKey(c.nonce), issue.toString()));
        } else if (c.status == 200) {
            JsonObject update = new JsonObject();
            update.addProperty("expdate", c.expdate);
            update.addProperty("nonce", str(phone, "nonce"));
            update.addProperty("image", Crypto.b64(virtualImage(c)));
            update.addProperty("idf", Crypto.b64(Crypto.utf8(c.number)));
            update.addProperty("vrf", Crypto.b64(java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(c.balance).array()));
            update.addProperty("type", c.profile == null ? 0 : c.profile);
            out.addProperty("data", Crypto.encryptToBase64(Crypto.communicateKey(container), update.toString()));
        }
        return ok("card", r.encrypt(out));
    }

    /** A virtual card's image (file 5F01): block 0 as stored, block 1 the balance (little-endian), block 2 empty. */
    public static byte[] virtualImage(Card c) {
        byte[] image = java.util.Arrays.copyOf(Crypto.unb64(c.data), 48);
        java.nio.ByteBuffer.wrap(image, 16, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(c.balance);
        return image;
    }

    private Operation activeOperation(Card c) {
        for (Operation op : store.operations.values()) {
            if (c.number.equals(op.number) && (op.status == 0 || op.status == 1)) return op;
        }
        return null;
    }

    private Object cardOptions(Req r) {
        CardParam p = cardParam(r, r.s("card"));
        r.signed(r.r() + p.signText());
        Card c = findCardOrVirtual(r, p, Integer.valueOf(2).equals(p.mode), p.image);
        JsonObject o = new JsonObject();
        Operation active = activeOperation(c);
        o.addProperty("sync", active != null && active.status == 1 ? 1 : 0);
        if (active != null) {
            JsonObject a = new JsonObject();
            a.addProperty("id", active.id);
            a.addProperty("format", active.format);
            a.addProperty("mode", active.mode);
            a.addProperty("type", active.type);
            if (active.timeout != null) a.addProperty("timeout", active.timeout);
            a.addProperty("status", active.status);
            o.add("operation", a);
        }
        o.add("operations", store.region(c.region).array("cardOperations"));
        return ok("options", r.encrypt(o));
    }

    private Object cardState(Req r) {
        CardParam p = cardParam(r, r.s("card"));
        r.signed(r.r() + p.signText());
        Card c = findCardOrVirtual(r, p, Integer.valueOf(2).equals(p.mode), p.image);
        Sector s = sector(c, p.sector);
        String description = c.status == 200
            ? s.name + ": " + String.format(java.util.Locale.ROOT, "%d.%02d", c.balance / 100, c.balance % 100)
            : s.name + ": blocked";
        JsonObject o = new JsonObject();
        o.addProperty("number", c.number);
        o.addProperty("description", description);
        return ok("state", r.encrypt(o));
    }

    /** Writes the first paid top-up waiting for this card; answers the update for the card image. */
    private Object cardSync(Req r) {
        CardParam p = cardParam(r, r.s("card"));
        r.signed(r.r() + p.signText());
        Card c = findCard(p);
        JsonObject o = new JsonObject();
        o.addProperty("number", c.number);
        Operation op = activeOperation(c);
        if (op != null && op.status == 1) {
            c.balance += op.amount;
            op.balanceAfter = c.balance;
            op.status = 200;
            // The new sector image: the one read from the card (else the stored data) with block 1
            // holding the balance and the operation id (little-endian); block 0 stays as it is.
            byte[] image = java.util.Arrays.copyOf(Crypto.unb64(p.image != null ? p.image : c.data), 48);
            java.nio.ByteBuffer.wrap(image, 16, 8).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(c.balance).putInt(op.id);
            c.data = Crypto.b64(java.util.Arrays.copyOf(image, 16));
            c.updated = Store.now();
            o.addProperty("type", op.type);
            o.addProperty("id", op.id);
            o.addProperty("image", Crypto.b64(image));
        } else {
            o.addProperty("type", 0);
        }
        return ok("update", r.encrypt(o));
    }

    /** {data} = the card's chip uid (raw bytes, encrypted); {sector} = sector number (encrypted). */
    private Object cardKeys(Req r, String sectorPayload) {
        byte[] uid = r.decryptBytes(r.s("data"));
        String sectorText = sectorPayload == null ? null : r.decrypt(sectorPayload);
        String uidText = Base64.getUrlEncoder().withoutPadding().encodeToString(uid);
        r.signed(r.r() + uidText + orEmpty(sectorText));
        CardParam p = new CardParam();
        p.uid = uidText;
        Card c = findCardOrVirtual(r, p, r.i("type") == 2, null);
        boolean virtual = c.key != null;
        Sector s;
        try {
            s = sector(c, sectorText == null ? null : Integer.valueOf(sectorText.trim()));
        } catch (NumberFormatException e) {
            throw new Refusal(INVALID, "bad sector");
        }
        JsonObject o = new JsonObject();
        // a virtual card's key travels under its communicate key (VirtualCardRepository.deriveCardKey)
        o.addProperty("key", virtual ? Crypto.b64(Crypto.aes(javax.crypto.Cipher.ENCRYPT_MODE, Crypto.communicateKey(Crypto.unb64(c.key)), Crypto.unb64(s.key))) : s.key);
        o.addProperty("sector", s.sector);
        return ok("keys", r.encrypt(o));
    }

    /**
     * A virtual card of the account (requests of type/mode 2): their hash names the MF all virtual
     * cards share, so the card is the one whose data key (SHA-256 of its sector key) opens the image
     * sent, or, with no image (the key request), the newest active one.
     */
    /** A card by number or chip uid; failing that, in requests of type/mode 2, a virtual card of the account. */
    private Card findCardOrVirtual(Req r, CardParam p, boolean mode2, String image) {
        try {
            return findCard(p);
        } catch (Refusal e) {
            if (!mode2) throw e;
            return virtualCard(r, image);
        }
    }

    private Card virtualCard(Req r, String image) {
        for (int i = r.account.cards.size() - 1; i >= 0; i--) {
            Card c = store.card(r.account.cards.get(i));
            if (c == null || c.key == null || c.status != 200) continue;
            if (image == null) return c;
            try {
                Crypto.aes(javax.crypto.Cipher.DECRYPT_MODE, Crypto.sha256(Crypto.unb64(c.sectors.get(0).key)), Crypto.unb64(image));
                return c;
            } catch (Exception e) {
                // not this card's key
            }
        }
        throw new Refusal(NOT_FOUND, "unknown card");
    }

    /**
     * card = CardIssueCardRequestParam {version, number (restore), profile}; payment =
     * CardIssuePaymentItem or null. A new virtual card is made (or a card of this account
     * restored) with an operation; a price makes it wait for the payment page.
     */
    private Object cardIssue(Req r) {
        JsonObject b = r.json();
        JsonObject card, pay = null;
        try {
            card = JsonParser.parseString(r.decrypt(str(b, "card"))).getAsJsonObject();
            if (str(b, "payment") != null) pay = JsonParser.parseString(r.decrypt(str(b, "payment"))).getAsJsonObject();
        } catch (Refusal e) {
            throw e;
        } catch (Exception e) {
            throw new Refusal(INVALID, "unreadable issue request");
        }
        String number = str(card, "number");
        String profileId = str(card, "profile");
        String version = str(card, "version");
        r.signed(r.r() + orEmpty(number) + orEmpty(profileId) + orEmpty(version)
            + (pay == null ? "" : orEmpty(str(pay, "type")) + orEmpty(str(pay, "amount")) + orEmpty(str(pay, "campaign")) + orEmpty(str(pay, "referrer"))));
        Region region = r.region();
        JsonObject profile = profileId == null ? null : region.byId("cardProfiles", Integer.parseInt(profileId));
        Card c;
        int price;
        if (number != null) {
            c = store.card(number);
            if (c == null || c.owner != r.account.id) throw new Refusal(NOT_FOUND, "unknown card");
            JsonObject features = region.json.getAsJsonObject("features");
            price = features.has("card_restore_commission") ? features.get("card_restore_commission").getAsInt() : 0;
        } else {
            if (profile == null) throw new Refusal(NOT_FOUND, "no card profile " + profileId);
            c = new Card();
            c.number = newCardNumber(region);
            c.type = region.json.getAsJsonObject("features").has("card_type")
                ? region.json.getAsJsonObject("features").getAsJsonArray("card_type").get(0).getAsInt() : 0;
            c.uid = Crypto.hex(Crypto.sha256(Crypto.utf8(c.number))).substring(0, 14);
            c.expdate = Store.inYears(Math.max(1, profile.get("period").getAsInt() / 365));
            c.profile = profile.get("id").getAsInt();
            c.data = Crypto.b64(new byte[16]);
            c.updated = Store.now();
            // the region's card sectors (one wallet where the region names none), each with its own key
            JsonArray sectors = region.json.getAsJsonObject("features").has("card_sector")
                ? region.json.getAsJsonObject("features").getAsJsonArray("card_sector")
                : JsonParser.parseString("[{\"sector\": 1, \"name\": \"Wallet\"}]").getAsJsonArray();
            for (JsonElement e : sectors) {
                Sector s = new Sector();
                s.sector = e.getAsJsonObject().get("sector").getAsInt();
                s.name = e.getAsJsonObject().get("name").getAsString();
                byte[] key = new byte[6];
                Crypto.RANDOM.nextBytes(key);
                s.key = Crypto.b64(key);
                c.sectors.add(s);
            }
            c.region = region.id;
            c.owner = r.account.id;
            region.cards.put(c.number, c);
            r.account.cards.add(c.number);
            price = profile.has("price") && !profile.get("price").isJsonNull() ? profile.get("price").getAsInt() : 0;
        }
        if (pay != null && pay.has("amount") && pay.get("amount").getAsInt() != price) throw new Refusal(INVALID, "amount differs from the price");
        c.status = 0;
        Operation op = newOperation(r, "issue", c.number, 3, 0, price, number != null ? "Card restore" : "Card issue");
        op.payType = pay != null && pay.has("type") ? pay.get("type").getAsInt() : 0;
        c.vid = String.valueOf(op.id);
        // Each issue or restore gives the phone new keys: a nonce for the issue data, a key container for the card.
        byte[] nonce = new byte[32], key = new byte[16];
        Crypto.RANDOM.nextBytes(nonce);
        Crypto.RANDOM.nextBytes(key);
        c.nonce = Crypto.hex(nonce).toLowerCase();
        c.key = Crypto.b64(key);
        if (price == 0) {
            op.url = null;
            markPaid(op.id);
        }
        JsonObject out = new JsonObject();
        out.addProperty("nonce", c.nonce);
        out.addProperty("id", String.valueOf(op.id));
        if (op.url != null) out.addProperty("url", op.url);
        return ok("card", r.encrypt(out));
    }

    private String newCardNumber(Region region) {
        while (true) {
            String base = String.format("%02d9%09d", region.id % 100, store.nextCardSerial++);
            for (int d = 0; d < 10; d++) {
                String n = base + d;
                if (luhn(n) && store.card(n) == null) return n;
            }
        }
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /**
     * card = CardRequestParam, operation = CardPurchaseOperationItem {type, series}, payment =
     * CardPurchasePaymentItem {type, amount, remember, id, campaign, referrer}. The operation must
     * be one the card's region offers, the amount within its range. A saved pay method (id) pays at
     * once; otherwise the answer carries the payment page.
     */
    private Object cardPurchase(Req r) {
        JsonObject b = r.json();
        CardParam p = cardParam(r, str(b, "card"));
        JsonObject opItem, pay;
        try {
            opItem = JsonParser.parseString(r.decrypt(str(b, "operation"))).getAsJsonObject();
            pay = JsonParser.parseString(r.decrypt(str(b, "payment"))).getAsJsonObject();
        } catch (Refusal e) {
            throw e;
        } catch (Exception e) {
            throw new Refusal(INVALID, "unreadable purchase");
        }
        r.signed(r.r() + p.signText() + orEmpty(str(opItem, "type")) + orEmpty(str(opItem, "series"))
            + orEmpty(str(pay, "id")) + orEmpty(str(pay, "type")) + orEmpty(str(pay, "remember")) + orEmpty(str(pay, "amount")));
        Card c = findCard(p);
        if (c.status != 200) throw new Refusal(INVALID, "card is not active");
        int type = opItem.get("type").getAsInt(), series = opItem.get("series").getAsInt();
        int amount = pay.get("amount").getAsInt();
        JsonObject offer = null;
        for (JsonElement e : store.region(c.region).array("cardOperations")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("type").getAsInt() == type && o.get("series").getAsInt() == series) offer = o;
        }
        if (offer == null) throw new Refusal(INVALID, "operation not offered for this card");
        if (amount < offer.get("min").getAsInt() || amount > offer.get("max").getAsInt()) throw new Refusal(INVALID, "amount out of range");
        if (activeOperation(c) != null) throw new Refusal(INVALID, "the card has an unfinished operation");
        Operation op = newOperation(r, "topup", c.number, type, series, amount, offer.get("description").getAsString());
        op.sector = p.sector == null ? (c.sectors.isEmpty() ? 0 : c.sectors.get(0).sector) : p.sector;
        op.mode = p.mode == null ? 0 : p.mode;
        op.payType = pay.get("type").getAsInt();
        op.remember = str(pay, "remember") != null && pay.get("remember").getAsInt() == 1;
        String saved = str(pay, "id");
        if (saved != null) {
            boolean known = r.account.payMethods.stream().anyMatch(pm -> pm.id.equals(saved));
            if (!known) {
                store.operations.remove(op.id);
                throw new Refusal(NOT_FOUND, "no such pay method");
            }
            op.remember = false;
            // A charge to a saved pay method has no page; the payment stand-in leaves it unpaid.
            op.url = null;
        }
        JsonObject created = new JsonObject();
        created.addProperty("id", op.id);
        if (op.url != null) created.addProperty("url", op.url);
        return ok("operation", r.encrypt(created));
    }

    /** ticket = TicketRequestParam {mode, url, id} encrypted; the answer is the payment page link, in plain. */
    private Object ticket(Req r) {
        String ticket = str(r.json(), "ticket");
        r.signed(r.r() + ticket);
        JsonObject t;
        try {
            t = JsonParser.parseString(r.decrypt(ticket)).getAsJsonObject();
        } catch (Refusal e) {
            throw e;
        } catch (Exception e) {
            throw new Refusal(INVALID, "unreadable ticket");
        }
        Region region = r.region();
        JsonObject features = region.json.getAsJsonObject("features");
        int mode = t.get("mode").getAsInt();
        JsonArray modes = features.has("ticket_mode") ? features.getAsJsonArray("ticket_mode") : new JsonArray();
        if (!modes.contains(t.get("mode"))) throw new Refusal(INVALID, "ticket mode not offered");
        String target = str(t, "url");
        if (mode == 1 && (target == null || target.isEmpty())) throw new Refusal(INVALID, "no ticket link");
        Operation op = newOperation(r, "ticket", null, 4, mode, region.json.get("ticketPrice").getAsInt(),
            "Ticket" + (target == null ? "" : " " + target));
        op.number = t.has("id") && t.get("id").isJsonArray() && t.getAsJsonArray("id").size() > 0
            ? t.getAsJsonArray("id").get(0).getAsString() : null;
        JsonObject out = status(OK);
        out.addProperty("ticket", op.url);
        return out;
    }
}
