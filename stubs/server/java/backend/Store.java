// Backend stand-in (test-only): the in-memory state of the stand-in server, seeded from
// stubs/server/data.json. Accounts, sessions, operations, favorites, pay methods, devices and
// feedback letters are made by requests; nothing is written back to disk.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    /** The server's date form (app.analytics2.DateFormats.SERVER), in UTC. */
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public static String now() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(DATE);
    }

    public static String inYears(int years) {
        return ZonedDateTime.now(ZoneOffset.UTC).plusYears(years).format(DATE);
    }

    public static final class Region {
        public final int id;
        public final JsonObject json;
        public final Map<String, Card> cards = new LinkedHashMap<>();

        Region(JsonObject json) {
            this.json = json;
            this.id = json.get("id").getAsInt();
        }

        public JsonArray array(String name) {
            JsonElement e = json.get(name);
            return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
        }

        public JsonObject byId(String listName, int id) {
            for (JsonElement e : array(listName)) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
            }
            return null;
        }
    }

    public static final class Sector {
        public int sector;
        public String name;
        public String key;
    }

    public static final class Card {
        public String number;
        public int type;
        public String uid;
        public String expdate;
        public int status;
        public Integer profile;
        public int balance;
        public String data;
        public String updated;
        public List<Sector> sectors = new ArrayList<>();
        /** A virtual card's id on the phone: the id its issue answered (the issue operation's). */
        public String vid;
        /** A virtual card's issue nonce (hex) and key container (Base64, 16 bytes): the phone derives its keys from them. */
        public transient String nonce;
        public transient String key;
        public transient int region;
        /** Account that issued this (virtual) card; 0 for the seeded cards. */
        public transient int owner;
    }

    public static final class Device {
        public int id;
        public String deviceId;
        public String vendor;
        public String model;
        public int platform;
        public String version;
        public String access;
    }

    public static final class PayMethod {
        public String id;
        public int type;
        public String name;
        public String expdate;
    }

    public static final class Favorite {
        public String number;
        public String name;
        public Integer color;
    }

    public static final class Account {
        public int id;
        public String email;
        public int region;
        public byte[] publicKey;
        public String firstName = "";
        public String lastName = "";
        public int emailNews = 1;
        public int emailNotify = 1;
        public String pendingEmail;
        public String pendingEmailCode;
        public final List<Favorite> favorites = new ArrayList<>();
        public final List<Device> devices = new ArrayList<>();
        public final List<PayMethod> payMethods = new ArrayList<>();
        public final List<String> cards = new ArrayList<>();
    }

    /** A sign-up waiting for its e-mailed code. */
    public static final class PendingSignup {
        public String email;
        public String code;
        public int region;
        public int attempts;
        public long lockedUntil;
    }

    public static final class Session {
        public String token;
        public int account;
        /** The phone's device_id sent at login. */
        public String deviceId;
        public byte[] secret;
        public byte[] secondaryKey;
        public KeyPair serverKeys;
    }

    /** Operation statuses: 0 awaiting payment, 1 paid and waiting to be written to the card, 200 done. */
    public static final class Operation {
        public int id;
        public int account;
        public String kind;
        public String number;
        public int sector;
        public int format;
        public int mode;
        public int type;
        public int series;
        public int amount;
        public String description;
        public String created;
        public Integer timeout;
        public int status;
        public int payType;
        public boolean remember;
        /** Card balance after the operation was applied (for the trip list). */
        public Integer balanceAfter;
        public String url;
    }

    public static final class Letter {
        public String id;
        public int account;
        public int region;
        public Integer map;
        public String text;
        public String email;
        public String number;
        public String subject;
        /** The attached image as sent (decoded from the letter's base64 "photo"); null without one. */
        public byte[] photo;
        public String received;
    }

    public final List<Region> regions = new ArrayList<>();
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<String, PendingSignup> pendingSignups = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<Integer, Operation> operations = new LinkedHashMap<>();
    public final List<Letter> letters = new ArrayList<>();
    public int nextAccountId = 1001;
    public int nextOperationId = 1;
    public int nextDeviceId = 1;
    public int nextPayMethodId = 1;
    public int nextCardSerial = 1;

    public static Store load(Path dataFile) throws Exception {
        Store s = new Store();
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            for (JsonElement e : root.getAsJsonArray("regions")) {
                Region region = new Region(e.getAsJsonObject());
                for (JsonElement c : region.array("cards")) {
                    Card card = Json.GSON.fromJson(c, Card.class);
                    card.region = region.id;
                    region.cards.put(card.number, card);
                }
                s.regions.add(region);
            }
        }
        return s;
    }

    public Region region(int id) {
        for (Region r : regions) if (r.id == id) return r;
        return null;
    }

    public Card card(String number) {
        for (Region r : regions) {
            Card c = r.cards.get(number);
            if (c != null) return c;
            for (Card v : r.cards.values()) if (number != null && number.equals(v.vid)) return v;
        }
        return null;
    }

    public Account accountByEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    /** The account of an e-mail in a region group: the app registers once per group ("id" in its regional settings). */
    public Account accountByEmail(String email, int group) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email) && group(a.region) == group) return a;
        }
        return null;
    }

    /** The group ("group" in data.json) of a region; 0 for an unknown region. */
    public int group(int regionId) {
        Region r = region(regionId);
        return r == null ? 0 : r.json.get("group").getAsInt();
    }
}
