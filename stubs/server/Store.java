// Stands in for the app backend's database: the seed (stubs/server/seed.json) read at start, and
// everything the requests change (accounts, tokens, codes, cars, appointments, messages, uploads),
// kept in memory until the server stops.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    /** Set by the server: its own address, the base of the URLs it hands out. */
    String base = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/";
    final JsonObject seed;
    final List<JsonObject> brands, series, models, cars, advantages, banners, news, projects, places;
    final List<JsonObject> users, userCars, appointments, messages, favourites;
    final List<JsonObject> assessments = new ArrayList<>(), requests = new ArrayList<>();
    /** uid -> the user's saved car filter. */
    final Map<String, JsonObject> subscriptions = new HashMap<>();
    /** Searched text -> times searched. */
    final Map<String, Integer> searchLog = new LinkedHashMap<>();
    /** token -> uid. */
    final Map<String, String> tokens = new HashMap<>();
    /** phone -> {code, time sent}. */
    final Map<String, String[]> codes = new HashMap<>();
    /** file name -> uploaded bytes. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** The push client ids that devices have registered (api/appuser/push-cid). */
    final Set<String> pushClients = new LinkedHashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId = 1000;

    static Path seedPath() {
        return Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
    }

    static Store load(Path seedFile) throws IOException {
        return new Store(new JsonParser().parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    Store(JsonObject seed) {
        this.seed = seed;
        brands = table("brands");
        series = table("series");
        models = table("models");
        cars = table("cars");
        advantages = table("advantages");
        banners = table("banners");
        news = table("news");
        projects = table("projects");
        places = table("places");
        users = table("users");
        userCars = table("userCars");
        appointments = table("appointments");
        messages = table("messages");
        favourites = table("favourites");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("hotSearches").entrySet())
            searchLog.put(e.getKey(), e.getValue().getAsInt());
    }

    private List<JsonObject> table(String name) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray a = seed.getAsJsonArray(name);
        if (a != null)
            for (JsonElement e : a)
                list.add(e.getAsJsonObject().deepCopy());
        return list;
    }

    String demoAccount() {
        JsonObject u = users.get(0);
        return s(u, "phone") + " / " + s(u, "pwd");
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** A value as text; "" when absent or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list)
            if (s(o, key).equals(value))
                return o;
        return null;
    }

    static List<JsonObject> where(List<JsonObject> list, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list)
            if (s(o, key).equals(value))
                out.add(o);
        return out;
    }

    /** A name from one of the seed's code tables (colors, vehicleTypes, listTypes). */
    String label(String table, String code) {
        JsonElement e = seed.getAsJsonObject("labels").getAsJsonObject(table).get(code);
        return e == null ? "" : e.getAsString();
    }

    /** The name of a row of a catalogue table, by id. */
    static String name(List<JsonObject> table, String id) {
        return s(find(table, "id", id), "name");
    }

    /** A stored path made into a URL on this server; full URLs stay as they are. */
    String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    // ---- accounts ------------------------------------------------------------------------------

    static void checkPhone(String phone) {
        if (!phone.matches("1\\d{10}"))
            throw StubServer.refuse("请输入正确的手机号");
    }

    /** Makes a new code for the phone; it stands until used or ten minutes pass. */
    String newCode(String phone) {
        checkPhone(phone);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        return code;
    }

    /** The code last sent to the phone, for tests and the log; null when none stands. */
    public String codeFor(String phone) {
        String[] c = codes.get(phone);
        return c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFETIME_MS ? null : c[0];
    }

    /** Checks the code sent to the phone and uses it up. */
    void useCode(String phone, String code) {
        checkPhone(phone);
        if (code.isEmpty())
            throw StubServer.refuse("请输入验证码");
        if (!code.equals(codeFor(phone)))
            throw StubServer.refuse("验证码错误或已过期");
        codes.remove(phone);
    }

    /** A new token for the user. */
    String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(user, "id"));
        return token;
    }

    void message(String uid, String title, String content) {
        messages.add(0, StubServer.obj("id", newId(), "uid", uid, "title", title, "content", content,
                "status", "0", "created_at", now()));
    }
}
