// Stand-in for the app's content server (not the real server): its data (read from data.json)
// and the state users change while it runs (kept in memory only, lost on stop).
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

final class Store {
    /** Album (type "1"), folder ("2") or song ("3"). */
    static final class Doc {
        String id, pid = "0", root, type, title, display = "1", description = "", author = "", date = "";
        int view;
        boolean children, boutique;
        List<String> tags = new ArrayList<>(), lyrics = new ArrayList<>();
        final List<Doc> items = new ArrayList<>();
        Doc parent;

        boolean song() { return "3".equals(type); }
    }

    static final class UserAlbum {
        String id, name, cover = "";
        final List<String> docs = new ArrayList<>();
    }

    static final class User {
        String id, phone, password = "", nick = "", sex = "", birthday = "", email = "", province = "", city = "";
        String headId = "", headUrl = "", token = "";
        JsonArray babies = new JsonArray();
        final LinkedList<String> collections = new LinkedList<>();   // newest first
        final List<UserAlbum> albums = new ArrayList<>();
        final Map<String, String> devices = new LinkedHashMap<>();   // device code -> bind time

        String level() { return devices.isEmpty() ? "0" : "9"; }
    }

    static final class Upload {
        final String id, ext, type;
        final byte[] bytes;
        Upload(String id, String ext, String type, byte[] bytes) { this.id = id; this.ext = ext; this.type = type; this.bytes = bytes; }
    }

    final JsonObject data;
    final Map<String, Doc> docs = new LinkedHashMap<>();
    final List<Doc> albums = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(), captchas = new HashMap<>();
    final Map<String, Integer> searches = new LinkedHashMap<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Random random = new Random();
    private int nextId = 5000;

    Store(JsonObject data) {
        this.data = data;
        for (JsonElement e : arr(data, "albums")) {
            Doc a = doc(e.getAsJsonObject(), null, null);
            a.type = "1";
            albums.add(a);
        }
        for (JsonElement k : arr(data, "hot_keys")) searches.put(k.getAsString(), 0);
        for (JsonElement e : arr(data, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id", "");
            u.phone = str(o, "phone", "");
            u.password = str(o, "password", "");
            u.nick = str(o, "nick", "");
            u.sex = str(o, "sex", "");
            u.birthday = str(o, "birthday", "");
            u.email = str(o, "email", "");
            u.province = str(o, "province", "");
            u.city = str(o, "city", "");
            if (o.has("babies")) u.babies = o.getAsJsonArray("babies");
            for (JsonElement c : arr(o, "collections")) u.collections.add(c.getAsString());
            for (JsonElement c : arr(o, "devices")) u.devices.put(c.getAsString(), now());
            for (JsonElement c : arr(o, "albums")) {
                UserAlbum ua = newAlbum(u, str(c.getAsJsonObject(), "album_name", "专辑"), "");
                for (JsonElement d : arr(c.getAsJsonObject(), "docs")) ua.docs.add(d.getAsString());
            }
            users.put(u.id, u);
        }
    }

    /** data.json from the classpath (/contentserver/data.json), else from the source folder. */
    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/contentserver/data.json")) {
            if (in != null) return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            for (String p : new String[]{System.getProperty("contentserver.data", ""), "stubs/contentserver/data.json", "contentserver/data.json", "data.json"}) {
                if (!p.isEmpty() && Files.isRegularFile(Path.of(p)))
                    return new Store(JsonParser.parseString(Files.readString(Path.of(p))).getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read data.json", e);
        }
        throw new IllegalStateException("data.json not found (classpath /contentserver/data.json or stubs/contentserver/data.json)");
    }

    // ---- reading data.json ----

    private int seq;

    private Doc doc(JsonObject o, Doc parent, Doc album) {
        Doc d = new Doc();
        if (album == null) { seq = 0; d.id = str(o, "id", String.valueOf(100 + albums.size() + 1)); }
        else d.id = String.valueOf(Long.parseLong(album.id) * 1000 + (++seq));
        d.parent = parent;
        d.pid = parent == null ? "0" : parent.id;
        d.root = album == null ? d.id : album.id;
        d.title = str(o, "title", "");
        d.author = str(o, "author", album == null ? "" : album.author);
        d.description = str(o, "description", "");
        d.display = str(o, "display", "1");
        d.date = str(o, "date", album == null ? "" : album.date);
        d.view = Integer.parseInt(str(o, "view", "0"));
        d.children = o.has("children") && o.get("children").getAsBoolean();
        d.boutique = o.has("boutique") && o.get("boutique").getAsBoolean();
        for (JsonElement t : arr(o, "tags")) d.tags.add(t.getAsString());
        for (JsonElement t : arr(o, "lyrics")) d.lyrics.add(t.getAsString());
        docs.put(d.id, d);
        Doc a = album == null ? d : album;
        for (JsonElement e : arr(o, "items")) {
            JsonObject c = e.getAsJsonObject();
            Doc child = doc(c, d, a);
            child.type = c.has("items") ? "2" : "3";
            d.items.add(child);
        }
        if (o.has("generate")) {      // many songs from one template, to keep the file small
            JsonObject g = o.getAsJsonObject("generate");
            for (int i = 1; i <= g.get("count").getAsInt(); i++) {
                JsonObject c = g.deepCopy();
                c.addProperty("title", String.format(str(g, "title", "%d"), i));
                c.remove("count");
                Doc child = doc(c, d, a);
                child.type = "3";
                d.items.add(child);
            }
        }
        return d;
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String str(JsonObject o, String k, String def) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    synchronized String newId() { return String.valueOf(++nextId); }

    // ---- queries on documents ----

    Doc doc(String id) { return id == null ? null : docs.get(id.trim()); }

    List<Doc> docs(List<String> ids) {
        return ids.stream().map(this::doc).filter(d -> d != null).collect(Collectors.toList());
    }

    List<Doc> docs(JsonArray ids) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : ids) l.add(e.getAsString());
        return docs(l);
    }

    /** Songs below d (d itself when it is a song), in order. */
    List<Doc> songs(Doc d) {
        List<Doc> out = new ArrayList<>();
        if (d.song()) out.add(d);
        for (Doc c : d.items) out.addAll(songs(c));
        return out;
    }

    List<Doc> allSongs() {
        return docs.values().stream().filter(Doc::song).collect(Collectors.toList());
    }

    static List<Doc> byViews(List<Doc> l) {
        List<Doc> s = new ArrayList<>(l);
        s.sort(Comparator.comparingInt((Doc d) -> -d.view));
        return s;
    }

    JsonObject find(String list, String key, String value) {
        for (JsonElement e : arr(data, list))
            if (value != null && value.equals(str(e.getAsJsonObject(), key, null))) return e.getAsJsonObject();
        return null;
    }

    /** Ids of the tag and all tags below it inside the zones. */
    List<String> tagAndChildren(String tagId) {
        List<String> out = new ArrayList<>();
        for (JsonElement z : arr(data, "zones")) collectTag(arr(z.getAsJsonObject(), "tags"), tagId, false, out);
        if (out.isEmpty()) out.add(tagId);
        return out;
    }

    private static void collectTag(JsonArray tags, String id, boolean inside, List<String> out) {
        for (JsonElement e : tags) {
            JsonObject t = e.getAsJsonObject();
            boolean hit = inside || str(t, "id", "").equals(id);
            if (hit) out.add(str(t, "id", ""));
            collectTag(arr(t, t.has("children") ? "children" : "childtags"), id, hit, out);
        }
    }

    List<Doc> taggedAlbums(List<String> tagIds) {
        return albums.stream().filter(a -> a.tags.stream().anyMatch(tagIds::contains)).collect(Collectors.toList());
    }

    /** A zone's documents: its listed docs plus albums carrying one of its tags; "list" zones give songs. */
    List<Doc> zoneDocs(JsonObject zone, List<String> tagFilter) {
        List<String> tags = new ArrayList<>();
        if (tagFilter != null && !tagFilter.isEmpty()) for (String t : tagFilter) tags.addAll(tagAndChildren(t));
        else collectTag(arr(zone, "tags"), null, true, tags);
        List<Doc> out = new ArrayList<>();
        if (tagFilter == null || tagFilter.isEmpty()) out.addAll(docs(arr(zone, "docs")));
        for (Doc a : taggedAlbums(tags)) if (!out.contains(a)) out.add(a);
        if ("list".equals(str(zone, "view_type", ""))) out = out.stream().flatMap(d -> songs(d).stream()).collect(Collectors.toList());
        return out;
    }

    List<Doc> categoryAlbums(JsonObject cat) {
        return docs(arr(cat, "albums"));
    }

    // ---- users ----

    User userByPhone(String phone) {
        return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    synchronized User register(String phone, String password) {
        User u = new User();
        u.id = newId();
        u.phone = phone;
        u.password = password == null ? "" : password;
        u.nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        users.put(u.id, u);
        return u;
    }

    UserAlbum newAlbum(User u, String name, String cover) {
        UserAlbum a = new UserAlbum();
        a.id = newId();
        a.name = name;
        a.cover = cover == null ? "" : cover;
        u.albums.add(a);
        return a;
    }

    UserAlbum album(User u, String id) {
        return u == null ? null : u.albums.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
    }

    /** The owner of a user album, whoever it is. */
    User albumOwner(String id) {
        return users.values().stream().filter(u -> album(u, id) != null).findFirst().orElse(null);
    }

    User deviceOwner(String code) {
        return users.values().stream().filter(u -> u.devices.containsKey(code)).findFirst().orElse(null);
    }

    String smsCode(String phone) {
        String c = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, c);
        return c;
    }

    /** True once per issued code. */
    boolean useSmsCode(String phone, String code) {
        return code != null && !code.isEmpty() && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
    }
}
