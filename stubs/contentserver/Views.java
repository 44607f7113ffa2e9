// Stand-in for the app's content server (not the real server): turns stored items into the JSON
// shapes the app's @Expose pojos read (DocumentInfo, RecommendSinglesInfo, AlbumInfo, UserInfo, ...).
package contentserver;

import contentserver.ContentServer.Req;
import contentserver.Store.Doc;
import contentserver.Store.User;
import contentserver.Store.UserAlbum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Views {
    private Views() {}

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static <T> List<Object> list(List<T> l, Function<T, Object> f) {
        return l.stream().map(f).collect(Collectors.toList());
    }

    static String coverUrl(Req r, String key) { return r.base + "media/cover/" + key + ".png"; }
    static String audioUrl(Req r, Doc d, boolean hq) { return r.base + "media/audio/" + d.id + (hq ? "_hq" : "") + ".wav"; }
    static String lrcUrl(Req r, Doc d) { return r.base + "media/lrc/" + d.id + ".lrc"; }

    static int collected(Req r, Doc d) { return r.user != null && r.user.collections.contains(d.id) ? 1 : 0; }

    static String duration() { return String.format("00:%02d", (int) Math.ceil(Media.SECONDS)); }

    /** playutil.service.DocumentInfo (Api/* lists); audio fields follow quality=0|1 (1 = lossless); only picture-book pages carry "audio". */
    static Map<String, Object> docInfo(Req r, Doc d) {
        String cover = coverUrl(r, d.id), audio = d.song() ? audioUrl(r, d, r.hq) : "", lrc = d.song() ? lrcUrl(r, d) : "";
        return m("id", d.id, "pid", d.pid, "root", d.root, "title", d.title, "type", d.type, "display", d.display,
                "cover_id", d.id, "cover_path", cover, "cover", cover, "imgurl", cover, "pic_name", d.title,
                "description", d.description, "view", String.valueOf(d.view), "author", d.author,
                "audio_time", d.song() ? duration() : "", "ext", d.song() ? "wav" : "", "status", "1",
                "audio_path", audio, "audio_lrc", lrc, "lyric", lrc, "is_collection", collected(r, d));
    }

    /** book.pojo.AlbumDocuItem: DocumentInfo plus "_child" (never null, [] on leaves). */
    static Map<String, Object> tree(Req r, Doc d) {
        Map<String, Object> m = docInfo(r, d);
        m.put("_child", list(d.items, c -> tree(r, c)));
        return m;
    }

    static Map<String, Object> coverInfo(Req r, String key) {
        String u = coverUrl(r, key);
        return m("id", key, "full_url", u, "path", "media/cover/" + key + ".png", "url", u, "status", "1");
    }

    /** pojo.StandardAudioInfo; an empty object (not null) for albums and folders. */
    static Map<String, Object> audioInfo(Req r, Doc d, String kind) {
        if (!d.song()) return m("id", "", "savename", "", "ext", "", "size", "", "url", "", "savepath", "", "full_url", "");
        String u = "lrc".equals(kind) ? lrcUrl(r, d) : audioUrl(r, d, "hq".equals(kind));
        String name = u.substring(u.lastIndexOf('/') + 1);
        long size = "lrc".equals(kind) ? Handlers.lrcBytes(d).length : Media.wav(d.id, "hq".equals(kind)).length;
        return m("id", d.id, "savename", name, "ext", name.substring(name.lastIndexOf('.') + 1), "size", String.valueOf(size),
                "url", u.substring(r.base.length()), "savepath", u.substring(r.base.length()), "full_url", u);
    }

    /** pojo.AlbumInfo (Rbapi album lists). */
    static Map<String, Object> albumInfo(Req r, Doc d) {
        return m("id", d.id, "title", d.title, "description", d.description, "cover_id", d.id, "cover", coverInfo(r, d.id));
    }

    /** pojo.RecommendSinglesInfo (Rbapi document lists); nested objects never null. */
    static Map<String, Object> rsi(Req r, Doc d, Store s) {
        Doc album = s.doc(d.root);
        return m("id", d.id, "pid", d.pid, "root", d.root, "title", d.title, "type", d.type, "description", d.description,
                "cover_path", coverUrl(r, d.id), "display", d.display, "cover_id", d.id, "view", String.valueOf(d.view),
                "cover", coverInfo(r, d.id), "standard_audio", audioInfo(r, d, "std"), "lossless_audio", audioInfo(r, d, "hq"),
                "audio_lrc", audioInfo(r, d, "lrc"), "album", albumInfo(r, album == null ? d : album),
                "is_album", "1".equals(d.type) ? 1 : 0, "is_collection", collected(r, d));
    }

    static Map<String, Object> pagination(int total, int page, int size) {
        int pages = size <= 0 ? 1 : Math.max(1, (total + size - 1) / size);
        return m("total", String.valueOf(total), "page", String.valueOf(page), "pages", String.valueOf(pages),
                "per_page", String.valueOf(size), "has_prev", page > 1 ? "1" : "0", "has_next", page < pages ? "1" : "0");
    }

    /** cloud.pojo.AlbumInfo: a user's own album. */
    static Map<String, Object> userAlbum(Req r, UserAlbum a) {
        return m("id", a.id, "album_name", a.name, "cover", a.cover.isEmpty() ? coverUrl(r, "ua" + a.id) : a.cover);
    }

    static String headUrl(Req r, User u) { return u.headUrl.isEmpty() ? coverUrl(r, "user" + u.id) : u.headUrl; }

    /** com.dorlevel.idujing.UserInfo (login replies). */
    static Map<String, Object> loginUser(Req r, User u) {
        return m("id", u.id, "nick", u.nick, "headimg", headUrl(r, u), "sex", u.sex, "level", u.level(), "username", u.phone,
                "password", "", "phone", u.phone, "email", u.email, "status", "1", "token", u.token);
    }

    static Map<String, Object> area(Store s, String id, boolean city) {
        for (var p : Store.arr(s.data, "areas")) {
            var po = p.getAsJsonObject();
            if (!city && id.equals(Store.str(po, "id", ""))) return m("id", id, "title", Store.str(po, "title", ""));
            for (var c : Store.arr(po, "cities"))
                if (city && id.equals(Store.str(c.getAsJsonObject(), "id", ""))) return m("id", id, "title", Store.str(c.getAsJsonObject(), "title", ""));
        }
        return m("id", id, "title", "");
    }

    /** mine.personnal.pojo.Personal (Api/User/getInfo); headimg, province, city are objects. */
    static Map<String, Object> profile(Req r, Store s, User u) {
        return m("id", u.id, "name", u.nick, "sex", u.sex, "birthday", u.birthday, "headimg", m("id", u.headId, "url", headUrl(r, u)),
                "province", area(s, u.province, false), "city", area(s, u.city, true), "babies", u.babies);
    }

    /** pojo.UserInfo inside pojo.UserItem (Rbapi/Users/{uid}). */
    static Map<String, Object> restUser(Req r, Store s, User u) {
        List<Doc> col = s.docs(new ArrayList<>(u.collections));
        return m("id", u.id, "username", u.nick, "email", u.email, "phone", u.phone, "level", u.level(), "sex", u.sex,
                "birthday", u.birthday, "head_portrait", headUrl(r, u), "headimg", headUrl(r, u), "city", u.city,
                "province", u.province, "country", "中国", "province_name", area(s, u.province, false).get("title"),
                "city_name", area(s, u.city, true).get("title"), "albums", list(u.albums, a -> userAlbum(r, a)),
                "album_collection", list(col.stream().filter(d -> !d.song()).collect(Collectors.toList()), d -> rsi(r, d, s)),
                "single_collection", list(col.stream().filter(Doc::song).collect(Collectors.toList()), d -> rsi(r, d, s)));
    }

    /** player.pojo.DownFileInfo for one song. */
    static Map<String, Object> downFile(Req r, Doc d, boolean hq) {
        return m("type", hq ? "1" : "0", "id", d.id, "size", String.valueOf(Media.wav(d.id, hq).length), "ext", "wav",
                "url", audioUrl(r, d, hq), "title", d.title);
    }
}
