// Stands in for the app's server ("flap"): a small working replacement on the JDK HTTP server.
// State lives in memory, seeded from the classpath resource flipboard/flapserver/seed.json
// ("{server}" in the seed becomes this server's url()). Requests are GET/POST with form
// parameters (query string or form body); the signed-in user comes as "userid". Every answer is
// JSON {success, errormessage, result}. /img/<name>.png draws a plain picture for the seed's images.
package flipboard.flapserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FlapServer {
    static final int PAGE_SIZE = 6;
    static final String PROFILE_PREFIX = "auth/flipboard/curator/profile/";

    final HttpServer http;
    final Gson gson = new Gson();
    JsonArray accounts, topics, boards;
    JsonObject bindings; // "service:token" -> uid
    int nextId = 2000;

    private FlapServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try (InputStream in = FlapServer.class.getResourceAsStream("seed.json")) {
            String seed = new String(in.readAllBytes(), UTF_8).replace("{server}", url());
            JsonObject s = JsonParser.parseString(seed).getAsJsonObject();
            accounts = s.getAsJsonArray("accounts");
            topics = s.getAsJsonArray("topics");
            boards = s.getAsJsonArray("boards");
            bindings = s.getAsJsonObject("bindings");
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public static FlapServer start(int port) {
        try {
            return new FlapServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            if (path.startsWith("/img/")) {
                body = picture(path);
                ex.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                Map<String, String> p = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), p);
                parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
                JsonObject out;
                try {
                    synchronized (this) {
                        out = answer(path, p);
                    }
                } catch (RuntimeException e) {
                    out = fail(e.getMessage());
                }
                if (out == null) {
                    status = 404;
                    out = fail("Unknown request " + path);
                }
                body = gson.toJson(out).getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    static void parse(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    JsonObject answer(String path, Map<String, String> p) {
        // The signed-in client reports its experiment groups; the account keeps the latest.
        for (JsonElement a : accounts) {
            if (p.containsKey("experiments") && str(a, "uid").equals(p.get("userid"))) a.getAsJsonObject().addProperty("reportedExperiments", p.get("experiments"));
        }
        switch (path) {
            case "/v1/login": {
                JsonObject a = findAccount(req(p, "username"));
                // An account made by an outside sign-in has no password.
                if (a == null || str(a, "password") == null || !str(a, "password").equals(p.get("password"))) {
                    return fail("Wrong username or password");
                }
                return ok(userInfo(a, true));
            }
            case "/v1/createAccount": {
                String login = req(p, "username"), password = req(p, "password");
                boolean isEmail = login.contains("@");
                if (findAccount(login) != null) {
                    return fail(isEmail ? "That email address is already in use" : "That username is already taken");
                }
                String base = isEmail ? login.substring(0, login.indexOf('@')) : login, username = base;
                for (int n = 2; findAccount(username) != null; n++) username = base + n;
                return ok(userInfo(newAccount(username, isEmail ? login : null, password, p.get("fullName")), false));
            }
            case "/v1/loginWithService": {
                String service = req(p, "service"), key = service + ":" + req(p, "token");
                if (bindings.has(key)) return ok(userInfo(account(bindings.get(key).getAsString()), true));
                if (Boolean.parseBoolean(p.get("loginOnly"))) {
                    return fail("No account is connected to this " + service + " sign-in yet");
                }
                JsonObject a = newAccount(service + nextId, null, null, null);
                bindings.addProperty(key, a.get("uid").getAsString());
                return ok(userInfo(a, false));
            }
            case "/v1/updateUserProfile": {
                JsonObject a = account(req(p, "userid"));
                if (p.get("fullName") != null) a.addProperty("name", p.get("fullName"));
                if (p.get("avatarUrl") != null) a.addProperty("avatarUrl", p.get("avatarUrl"));
                return ok(userInfo(a, true));
            }
            case "/v1/boards": {
                String uid = account(req(p, "userid")).get("uid").getAsString();
                JsonArray list = new JsonArray();
                for (JsonElement b : boards) {
                    if (uid.equals(str(b, "owner"))) list.add(boardInfo(b.getAsJsonObject()));
                }
                JsonObject r = new JsonObject();
                r.add("results", list);
                return ok(r);
            }
            case "/v1/removeBoard": {
                JsonObject b = ownBoard(p);
                boards.remove(b);
                return ok(b.get("remoteid"));
            }
            case "/v1/createBoard": {
                String uid = account(req(p, "userid")).get("uid").getAsString();
                JsonObject b = new JsonObject();
                b.addProperty("remoteid", "board/" + nextId++);
                b.addProperty("owner", uid);
                b.addProperty("title", req(p, "title"));
                b.add("topics", catalogTopics(p));
                b.add("items", new JsonArray());
                boards.add(b);
                return ok(boardInfo(b));
            }
            case "/v1/updateBoardTopics": {
                JsonObject b = ownBoard(p);
                b.add("topics", catalogTopics(p));
                return ok(boardInfo(b));
            }
            case "/v1/topicSuggestions": {
                // Topics sharing a word with the title come first, then the rest of the catalog.
                List<String> words = Arrays.asList(p.getOrDefault("title", "").toLowerCase().split("\\W+"));
                JsonArray first = new JsonArray(), rest = new JsonArray();
                for (JsonElement t : topics) {
                    boolean match = false;
                    for (String w : str(t, "title").toLowerCase().split("\\W+")) match |= !w.isEmpty() && words.contains(w);
                    (match ? first : rest).add(t);
                }
                first.addAll(rest);
                return ok(first);
            }
            case "/v1/sectionFeed": {
                List<JsonElement> items = feed(req(p, "sectionId"));
                String key = p.get("pageKey");
                int from = key == null || key.isEmpty() ? 0 : Integer.parseInt(key);
                int to = Math.min(items.size(), from + PAGE_SIZE);
                JsonArray page = new JsonArray();
                for (JsonElement item : items.subList(Math.min(from, to), to)) page.add(item);
                JsonObject r = new JsonObject();
                r.add("items", page);
                r.addProperty("pageKey", to < items.size() ? String.valueOf(to) : null);
                r.addProperty("eof", to >= items.size());
                for (JsonArray sections : new JsonArray[]{boards, topics}) {
                    for (JsonElement s : sections) if (req(p, "sectionId").equals(str(s, "remoteid"))) r.add("meta", s.getAsJsonObject().get("meta"));
                }
                return ok(r);
            }
            case "/v1/shareUrl": {
                String sid = req(p, "sectionId");
                feed(sid); // the section must exist
                return ok(gson.toJsonTree(url() + "section/" + URLEncoder.encode(sid, UTF_8)));
            }
            default:
                return null;
        }
    }

    static String req(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) throw new IllegalArgumentException("Missing " + name);
        return v.trim();
    }

    static String str(JsonElement o, String name) {
        JsonElement v = o.getAsJsonObject().get(name);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("result", result);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("errormessage", message);
        return o;
    }

    JsonObject findAccount(String login) {
        for (JsonElement a : accounts) {
            if (login.equalsIgnoreCase(str(a, "username")) || login.equalsIgnoreCase(str(a, "email"))) return a.getAsJsonObject();
        }
        return null;
    }

    JsonObject account(String uid) {
        for (JsonElement a : accounts) {
            if (uid.equals(str(a, "uid"))) return a.getAsJsonObject();
        }
        throw new IllegalArgumentException("Unknown user " + uid);
    }

    JsonObject newAccount(String username, String email, String password, String name) {
        JsonObject a = new JsonObject();
        String uid = String.valueOf(nextId++);
        a.addProperty("uid", uid);
        a.addProperty("username", username);
        a.addProperty("email", email);
        a.addProperty("password", password);
        a.addProperty("name", name == null || name.trim().isEmpty() ? username : name.trim());
        a.addProperty("avatarUrl", url() + "img/avatar" + uid + ".png");
        accounts.add(a);
        return a;
    }

    static JsonObject userInfo(JsonObject a, boolean existing) {
        JsonObject u = new JsonObject();
        for (String f : new String[]{"uid", "name", "email", "avatarUrl", "experiments", "hiddenItemIds"}) u.add(f, a.get(f));
        u.addProperty("existingUser", existing);
        return u;
    }

    /** The ids in "topicIds" (comma-joined) that the catalog holds, in the order sent. */
    JsonArray catalogTopics(Map<String, String> p) {
        JsonArray ids = new JsonArray();
        for (String id : p.getOrDefault("topicIds", "").split(",")) {
            for (JsonElement t : topics) {
                if (id.equals(str(t, "remoteid"))) ids.add(id);
            }
        }
        return ids;
    }

    JsonObject ownBoard(Map<String, String> p) {
        String uid = req(p, "userid"), id = req(p, "boardId");
        for (JsonElement b : boards) {
            if (id.equals(str(b, "remoteid")) && uid.equals(str(b, "owner"))) return b.getAsJsonObject();
        }
        throw new IllegalArgumentException("No board " + id + " for this user");
    }

    JsonObject boardInfo(JsonObject b) {
        JsonObject info = new JsonObject();
        for (String f : new String[]{"remoteid", "title", "description", "imageUrl"}) info.add(f, b.get(f));
        info.addProperty("service", "flipboard");
        JsonArray ts = new JsonArray();
        for (JsonElement id : b.getAsJsonArray("topics")) {
            for (JsonElement t : topics) {
                if (id.equals(t.getAsJsonObject().get("remoteid"))) ts.add(t);
            }
        }
        info.add("topics", ts);
        for (JsonElement item : feed(str(b, "remoteid"))) {
            if (item.getAsJsonObject().has("image")) {
                info.add("coverItem", item);
                break;
            }
        }
        return info;
    }

    /** A board's own items then those of its topics; a topic's items are those of the boards holding it; a profile shows its user's boards. */
    List<JsonElement> feed(String sectionId) {
        Map<String, JsonElement> items = new LinkedHashMap<>();
        List<JsonObject> sources = new ArrayList<>();
        if (sectionId.startsWith(PROFILE_PREFIX)) {
            String uid = str(account(sectionId.substring(PROFILE_PREFIX.length())), "uid");
            for (JsonElement b : boards) if (uid.equals(str(b, "owner"))) sources.add(b.getAsJsonObject());
        } else {
            List<JsonElement> topicIds = new ArrayList<>();
            for (JsonElement b : boards) {
                if (sectionId.equals(str(b, "remoteid"))) {
                    sources.add(b.getAsJsonObject());
                    b.getAsJsonObject().getAsJsonArray("topics").forEach(topicIds::add);
                }
            }
            for (JsonElement t : topics) if (sectionId.equals(str(t, "remoteid"))) topicIds.add(t.getAsJsonObject().get("remoteid"));
            if (sources.isEmpty() && topicIds.isEmpty()) throw new IllegalArgumentException("Unknown section " + sectionId);
            for (JsonElement b : boards) {
                for (JsonElement t : topicIds) {
                    if (b.getAsJsonObject().getAsJsonArray("topics").contains(t) && !sources.contains(b)) sources.add(b.getAsJsonObject());
                }
            }
        }
        for (JsonObject b : sources) {
            for (JsonElement item : b.getAsJsonArray("items")) items.putIfAbsent(str(item, "id"), item);
        }
        return new ArrayList<>(items.values());
    }

    /** A plain picture whose colours come from its name. */
    static byte[] picture(String path) throws IOException {
        int h = path.hashCode();
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Color top = Color.getHSBColor((h & 0xff) / 255f, 0.45f, 0.85f), bottom = top.darker();
        for (int y = 0; y < 200; y++) {
            int rgb = (y < 120 ? top : bottom).getRGB();
            for (int x = 0; x < 320; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
