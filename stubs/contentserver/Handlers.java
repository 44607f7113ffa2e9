// Stand-in for the app's content server (not the real server): one handler per app call.
// Api/<Module>/<action> answers in the {code,message,count,info} envelope (always HTTP 200);
// Rbapi/... answers REST style (200/201/204, payload under "data"); media/... serves files.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import contentserver.ContentServer.Req;
import contentserver.ContentServer.Res;
import contentserver.Store.Doc;
import contentserver.Store.Upload;
import contentserver.Store.User;
import contentserver.Store.UserAlbum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static contentserver.ContentServer.fail;
import static contentserver.ContentServer.ok;
import static contentserver.ContentServer.rest;
import static contentserver.ContentServer.restError;
import static contentserver.Views.list;
import static contentserver.Views.m;

final class Handlers {
    /** Api routes whose "info" is a JSON array (errors then send [] too); all others send an object. */
    static final Set<String> LIST_ROUTES = Set.of("recommend/mycollect", "recommend/hot", "recommend/news", "recommend/index",
            "recommend/myalbum", "search/search_book", "search/search_keys", "ads/getchildren", "ads/getadsinfo",
            "booklist/my_booklist_content", "bcp/collection", "getfile/file_infos", "ranking/single", "ranking/jingdian",
            "ranking/album", "public/getarea", "devicebind/devicelist", "file/uploadimg", "picalbum/index");

    private final Store s;

    Handlers(Store s) {
        this.s = s;
    }

    // ---- helpers ----

    static <T> List<T> page(List<T> l, int page, int size) {
        if (size <= 0) return l;
        int from = Math.min(l.size(), (Math.max(page, 1) - 1) * size);
        return l.subList(from, Math.min(l.size(), from + size));
    }

    private static int pageNo(Req r) { return r.i(1, "pagenum", "pagenumber", "page"); }
    private static int pageSize(Req r) { return r.i(10, "pagesize", "rows", "size"); }

    /** A DocumentInfo list, paged by pagenum|pagenumber|page and pagesize|rows; count = total. */
    private Res docList(Req r, List<Doc> all) {
        return ok(list(page(all, pageNo(r), pageSize(r)), d -> Views.docInfo(r, d)), all.size(), "ok");
    }

    private Doc docParam(Req r) { return s.doc(r.p("docu_id", "id", "pid", "album_id")); }

    static byte[] lrcBytes(Doc d) {
        return Media.lrc(d.title, d.author, d.lyrics.isEmpty() ? List.of(d.title) : d.lyrics);
    }

    private List<Doc> flatSongs(List<Doc> l) {
        return l.stream().flatMap(d -> s.songs(d).stream()).collect(Collectors.toList());
    }

    private List<Doc> ids(String csv) {
        return s.docs(Arrays.stream(csv.split(",")).filter(x -> !x.isBlank()).collect(Collectors.toList()));
    }

    private Res loggedIn(Req r, User u, String message) {
        if (u.token.isEmpty()) u.token = Long.toHexString(s.random.nextLong());
        return ok(Views.loginUser(r, u), 1, message);
    }

    // ---- Api/<Module>/<action> ----

    Res api(Req r) {
        switch (r.key) {
            // login and account
            case "public/loginbypwd": {
                User u = s.userByPhone(r.p("phone", "username"));
                if (u == null) return fail(r, "该手机号未注册");
                if (!u.password.equals(r.p("password", "pwd"))) return fail(r, "密码错误");
                return loggedIn(r, u, "登录成功");
            }
            case "tpcode/get_picture": {
                String key = r.p("key", "phone");
                if (key.isEmpty()) key = s.newId();
                String code = String.format("%04d", s.random.nextInt(10000));
                s.captchas.put(key, code);
                return ok(m("key", key, "code", code, "url", r.base + "media/captcha/" + key + ".png"), 1, "ok");
            }
            case "tpcode/check_code": {
                String phone = r.p("phone", "mobile"), img = r.p("imgcode", "img_code", "picture", "captcha");
                if (!phone.matches("1\\d{10}")) return fail(r, "请输入正确的手机号");
                String want = s.captchas.get(r.p("key").isEmpty() ? phone : r.p("key"));
                if (!img.isEmpty() && want != null && !want.equals(img)) return fail(r, "图形验证码错误");
                String type = r.p("type");
                if ("2".equals(type) && s.userByPhone(phone) != null) return fail(r, "该手机号已注册");
                if ("3".equals(type) && s.userByPhone(phone) == null) return fail(r, "该手机号未注册");
                String code = s.smsCode(phone);
                System.out.println("SMS code for " + phone + ": " + code);
                return ok(m("phone", phone, "code", code), 1, "验证码已发送");
            }
            case "public/newquicklogin": {
                String phone = r.p("phone", "mobile");
                if (!s.useSmsCode(phone, r.p("code", "smscode", "sms_code", "verify", "yzm"))) return fail(r, "验证码错误");
                User u = s.userByPhone(phone);
                return loggedIn(r, u == null ? s.register(phone, "") : u, "登录成功");
            }
            case "public/newregister": {
                String phone = r.p("phone", "mobile"), pwd = r.p("password", "pwd");
                if (s.userByPhone(phone) != null) return fail(r, "该手机号已注册");
                if (pwd.length() < 6) return fail(r, "密码至少6位");
                if (!s.useSmsCode(phone, r.p("code", "smscode", "sms_code", "verify", "yzm"))) return fail(r, "验证码错误");
                return loggedIn(r, s.register(phone, pwd), "注册成功");
            }
            case "public/newforgotpwd": {
                String phone = r.p("phone", "mobile"), pwd = r.p("password", "pwd");
                User u = s.userByPhone(phone);
                if (u == null) return fail(r, "该手机号未注册");
                if (pwd.length() < 6) return fail(r, "密码至少6位");
                if (!s.useSmsCode(phone, r.p("code", "smscode", "sms_code", "verify", "yzm"))) return fail(r, "验证码错误");
                u.password = pwd;
                return loggedIn(r, u, "密码已重置");
            }
            case "public/wxlogin":
                return fail(r, "替身服务器不支持微信登录");
            case "push/singlelogin":
                return r.user == null ? fail(r, "请先登录") : ok(m("uid", r.user.id, "phone_id", r.p("phone_id")), 1, "ok");
            case "public/feedback": {
                if (r.p("content").isEmpty()) return fail(r, "请填写反馈内容");
                s.feedback.add(Map.of("uid", r.p("uid"), "contact", r.p("contact"), "content", r.p("content"),
                        "type", r.p("type"), "phone_model", r.p("phone_model"), "time", Store.now()));
                return ok(m("id", String.valueOf(s.feedback.size())), s.feedback.size(), "提交成功，感谢您的反馈");
            }
            case "user/getinfo":
                return r.user == null ? fail(r, "请先登录") : ok(Views.profile(r, s, r.user), 1, "ok");
            case "user/update": return updateProfile(r);
            case "public/getarea": {
                String pid = r.p("pid");
                List<Object> out = new ArrayList<>();
                for (JsonElement e : Store.arr(s.data, "areas")) {
                    JsonObject pr = e.getAsJsonObject();
                    if (pid.isEmpty() || pid.equals("0")) out.add(m("id", Store.str(pr, "id", ""), "title", Store.str(pr, "title", "")));
                    else if (pid.equals(Store.str(pr, "id", "")))
                        for (JsonElement c : Store.arr(pr, "cities")) out.add(m("id", Store.str(c.getAsJsonObject(), "id", ""), "title", Store.str(c.getAsJsonObject(), "title", "")));
                }
                return ok(out, out.size(), "ok");
            }
            case "about/index":
                return ok(m("title", "关于我们", "content", Store.str(s.data.getAsJsonObject("texts"), "about", "")), 1, "ok");
            case "apk/conceal":
                return ok(m("title", "隐私协议", "content", Store.str(s.data.getAsJsonObject("texts"), "conceal", "")), 1, "ok");
            case "file/uploadimg": {
                if (r.files.isEmpty()) return fail(r, "没有收到图片");
                List<Object> out = new ArrayList<>();
                for (Upload u : r.files) {
                    s.uploads.put(u.id, u);
                    out.add(m("id", u.id, "path", r.base + "media/upload/" + u.id + "." + u.ext));
                }
                return ok(out, out.size(), "上传成功");
            }
            case "file/download": {
                Doc d = s.doc(r.p("file_id", "id", "docu_id"));
                if (d == null || !d.song()) return ContentServer.json(404, m("code", "404", "message", "文件不存在"));
                return ContentServer.bytes("audio/wav", Media.wav(d.id, "1".equals(r.p("type", "quality"))));
            }

            // documents
            case "public/getdocumentinfo": {
                Doc d = docParam(r);
                if (d == null) return fail(r, "内容不存在");
                return ok(m("docuinfo", Views.docInfo(r, d), "list", list(d.items, c -> Views.tree(r, c))), d.items.size(), "ok");
            }
            case "ads/getchildren": {
                Doc d = docParam(r);
                if (d == null) return fail(r, "内容不存在");
                return ok(list(d.items, c -> Views.tree(r, c)), d.items.size(), "ok");
            }
            case "ads/getfileinfo": {
                Doc d = docParam(r);
                if (d == null) return fail(r, "内容不存在");
                Doc a = s.doc(d.root);
                return ok(m("title", d.title, "author", d.author, "audio_time", d.song() ? Views.duration() : "", "mini_audio", "",
                        "ext", d.song() ? "wav" : "", "size", d.song() ? String.valueOf(Media.wav(d.id, r.hq).length) : "",
                        "album", m("id", a.id, "title", a.title, "display", a.display)), 1, "ok");
            }
            case "getfile/file_content": {
                Doc d = docParam(r);
                return d == null ? fail(r, "内容不存在") : ok(Views.docInfo(r, d), 1, "ok");
            }
            case "public/lyric": {
                Doc d = docParam(r);
                if (d == null || !d.song()) return fail(r, "没有歌词");
                return ok(m("id", d.id, "lyric", Views.lrcUrl(r, d), "audio_lrc", Views.lrcUrl(r, d)), 1, "ok");
            }
            case "public/playinc": {
                Doc d = docParam(r);
                if (d == null) return fail(r, "内容不存在");
                for (Doc x = d; x != null; x = x.parent) x.view++;
                return ok(m("id", d.id, "view", String.valueOf(d.view)), 1, "ok");
            }
            case "getfile/file_info": {
                Doc d = docParam(r);
                if (d == null) return fail(r, "内容不存在");
                boolean hq = "1".equals(r.p("type", "quality"));
                List<Doc> songs = s.songs(d);
                return ok(m("list", list(songs, x -> Views.downFile(r, x, hq))), songs.size(), songs.isEmpty() ? "没有可下载的文件" : "ok");
            }
            case "getfile/file_infos": {
                boolean hq = "1".equals(r.p("type", "quality"));
                List<Doc> songs = flatSongs(ids(r.p("id", "ids")));
                return ok(list(songs, x -> Views.downFile(r, x, hq)), songs.size(), "ok");
            }

            // lists
            case "recommend/hot": return docList(r, Store.byViews(s.allSongs()));
            case "recommend/news": {
                List<Doc> l = s.allSongs();
                l.sort(Comparator.comparing((Doc d) -> s.doc(d.root).date).reversed());
                return docList(r, l);
            }
            case "recommend/index": return docList(r, Store.byViews(s.albums));
            case "recommend/mycollect":
            case "bcp/collection": {
                if (r.user == null) return fail(r, "请先登录");
                List<Doc> l = s.docs(new ArrayList<>(r.user.collections));
                return r.key.startsWith("bcp") ? ok(list(l, d -> Views.docInfo(r, d)), l.size(), "ok") : docList(r, l);
            }
            case "recommend/myalbum":
                if (r.user == null) return fail(r, "请先登录");
                return ok(list(r.user.albums, a -> Views.userAlbum(r, a)), r.user.albums.size(), "ok");
            case "search/search_book": {
                String q = r.p("title", "keyword", "key").toLowerCase();
                boolean songsOnly = "3".equals(r.p("type"));
                if (!q.isEmpty() && pageNo(r) == 1) s.searches.merge(r.p("title", "keyword", "key"), 1, Integer::sum);
                List<Doc> l = s.docs.values().stream().filter(d -> !songsOnly || d.song())
                        .filter(d -> d.title.toLowerCase().contains(q) || d.author.toLowerCase().contains(q)).collect(Collectors.toList());
                return docList(r, l);
            }
            case "search/search_keys": {
                List<String> keys = s.searches.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                        .map(Map.Entry::getKey).limit(10).collect(Collectors.toList());
                return ok(keys, keys.size(), "ok");
            }
            case "ads/getcategoryinfolist":
            case "ads/getcategoryinfo": {
                JsonObject cat = s.find("categories", "id", r.p("category_id", "id"));
                if (cat == null) return fail(r, "分类不存在");
                List<Doc> l = r.key.endsWith("list") ? flatSongs(s.categoryAlbums(cat)) : s.categoryAlbums(cat);
                return ok(m("categorycount", String.valueOf(l.size()), "catepath", Store.str(cat, "title", ""),
                        "categoryinfo", list(page(l, pageNo(r), pageSize(r)), d -> Views.docInfo(r, d))), l.size(), "ok");
            }
            case "ads/getaudiosetinfo": return audioset(r);
            case "ads/getdocumentbytag": {
                JsonObject zone = s.find("zones", "id", r.p("aid"));
                String tag = r.p("tagsid", "tag_id");
                List<Doc> l = zone == null ? s.taggedAlbums(s.tagAndChildren(tag)) : s.zoneDocs(zone, List.of(tag));
                return ok(m("docucount", String.valueOf(l.size()), "docuinfo", list(page(l, pageNo(r), pageSize(r)), d -> Views.docInfo(r, d))), l.size(), "ok");
            }
            case "ads/getadsinfo": {
                String pos = r.p("position").isEmpty() ? "0" : r.p("position");
                List<Object> out = new ArrayList<>();
                int i = 0;
                for (JsonElement e : Store.arr(s.data, "banners")) {
                    JsonObject b = e.getAsJsonObject();
                    i++;
                    if (!pos.equals(Store.str(b, "position", "0"))) continue;
                    Doc d = s.doc(Store.str(b, "docu_id", ""));
                    Map<String, Object> doc = d == null ? Map.of() : Views.docInfo(r, d);
                    out.add(m("type", Store.str(b, "type", "9"), "title", Store.str(b, "title", ""), "docu_id", Store.str(b, "docu_id", ""),
                            "cover_path", Views.coverUrl(r, "banner" + i), "img_id", "banner" + i, "link_url", Store.str(b, "link_url", ""),
                            "display", doc.getOrDefault("display", "1"), "audio_path", doc.getOrDefault("audio_path", ""),
                            "audio_lrc", doc.getOrDefault("audio_lrc", ""), "ext", doc.getOrDefault("ext", "")));
                }
                return ok(out, out.size(), "ok");
            }
            case "ads/tocollection": {
                if (r.user == null) return fail(r, "请先登录");
                Doc d = docParam(r);
                if (d == null) return fail(r, "内容不存在");
                boolean had = r.user.collections.remove(d.id);
                if (!had) r.user.collections.addFirst(d.id);
                return ok(m("is_collection", had ? 0 : 1), r.user.collections.size(), had ? "已取消收藏" : "收藏成功");
            }
            case "collection/index": {
                Doc d = docParam(r);
                if (d == null) return fail(r, "内容不存在");
                return ok(m("is_collection", Views.collected(r, d)), 1, "ok");
            }

            // user book lists (the user's own albums)
            case "booklist/my_booklist_content": {
                User owner = s.albumOwner(r.p("listid", "id"));
                UserAlbum a = s.album(owner, r.p("listid", "id"));
                if (a == null) return fail(r, "专辑不存在");
                List<Doc> l = s.docs(a.docs);
                return ok(list(page(l, pageNo(r), pageSize(r)), d -> Views.docInfo(r, d)), l.size(), "ok", "listid", a.id);
            }
            case "booklist/operation_book": {
                UserAlbum a = s.album(r.user, r.p("base_id", "listid"));
                if (a == null) return fail(r, r.user == null ? "请先登录" : "专辑不存在");
                List<Doc> l = ids(r.p("docu_id", "id"));
                if (l.isEmpty()) return fail(r, "请选择歌曲");
                boolean add = !"2".equals(r.p("type"));
                for (Doc d : l) {
                    a.docs.remove(d.id);
                    if (add) a.docs.add(d.id);
                }
                return ok(Views.userAlbum(r, a), a.docs.size(), add ? "已添加到专辑" : "已从专辑移除");
            }
            case "booklist/del_listbook": {
                UserAlbum a = s.album(r.user, r.p("id", "listid", "base_id"));
                if (a == null) return fail(r, r.user == null ? "请先登录" : "专辑不存在");
                r.user.albums.remove(a);
                return ok(m("id", a.id), r.user.albums.size(), "删除成功");
            }
            case "booklist/operation_booklist": {       // not called by the app's current code; type 1 create, 2 rename, 3 delete
                if (r.user == null) return fail(r, "请先登录");
                String type = r.p("type"), name = r.p("album_name", "name", "title");
                if ("1".equals(type) || type.isEmpty()) {
                    if (name.isEmpty()) return fail(r, "请输入专辑名称");
                    return ok(Views.userAlbum(r, s.newAlbum(r.user, name, r.p("cover"))), 1, "创建成功");
                }
                UserAlbum a = s.album(r.user, r.p("id", "listid", "base_id"));
                if (a == null) return fail(r, "专辑不存在");
                if ("3".equals(type)) r.user.albums.remove(a);
                else if (!name.isEmpty()) a.name = name;
                return ok(Views.userAlbum(r, a), 1, "操作成功");
            }

            // rankings, sort page, books, devices
            case "ranking/index": {
                Map<String, Object> all = m();
                for (String k : List.of("single", "jingdian", "album")) all.put(k, outName(r, k, 3));
                return ok(all, 3, "ok");
            }
            case "ranking/single":
            case "ranking/jingdian":
            case "ranking/album": {
                List<Doc> l = ranking(r.key.substring(r.key.indexOf('/') + 1));
                return ok(list(l, d -> Views.docInfo(r, d)), l.size(), "ok");
            }
            case "assortment/index": {
                List<Object> cats = new ArrayList<>(), sets = new ArrayList<>();
                for (JsonElement e : Store.arr(s.data, "categories")) {
                    JsonObject c = e.getAsJsonObject();
                    cats.add(m("id", Store.str(c, "id", ""), "title", Store.str(c, "title", ""), "imgurl", Views.coverUrl(r, "cat" + Store.str(c, "id", ""))));
                }
                for (JsonElement e : Store.arr(s.data, "zones")) {
                    JsonObject z = e.getAsJsonObject();
                    sets.add(m("id", Store.str(z, "id", ""), "title", Store.str(z, "title", ""), "view_type", Store.str(z, "view_type", ""),
                            "detail", list(page(s.zoneDocs(z, null), 1, 4), d -> Views.docInfo(r, d))));
                }
                return ok(m("category", cats, "audioset", sets), cats.size(), "ok");
            }
            case "picalbum/book": {
                JsonObject b = s.find("books", "bar_code", r.p("bar_code", "code"));
                if (b == null) return fail(r, "没有找到这本书");
                return ok(m("bookname", Store.str(b, "bookname", ""), "cover", Views.coverUrl(r, "book" + Store.str(b, "bar_code", "")),
                        "docs", Store.str(b, "docs", ""), "oendocu", list(s.docs(Store.arr(b, "singles")), d -> Views.docInfo(r, d)),
                        "document", list(s.docs(Store.arr(b, "albums")), d -> Views.docInfo(r, d))), 1, "ok");
            }
            case "picalbum/index": {
                List<Object> out = new ArrayList<>();
                for (JsonElement e : Store.arr(s.data, "picture_books")) {
                    JsonObject b = e.getAsJsonObject();
                    String code = Store.str(b, "code", "");
                    out.add(m("id", code, "code", code, "title", Store.str(b, "title", ""), "cover", Views.coverUrl(r, "pb" + code)));
                }
                return ok(out, out.size(), "ok");
            }
            case "devicebind/index": {
                if (r.user == null) return fail(r, "请先登录");
                String code = r.p("str", "code", "device");
                JsonObject dev = s.find("devices", "code", code);
                if (dev == null) return fail(r, "无效的设备二维码");
                User owner = s.deviceOwner(code);
                if (owner != null && owner != r.user) return fail(r, "该设备已被其他用户绑定");
                if (owner == null) r.user.devices.put(code, Store.now());
                return ok(m("code", code, "name", Store.str(dev, "name", ""), "level", r.user.level()), r.user.devices.size(),
                        owner == null ? "绑定成功" : "该设备已绑定");
            }
            case "devicebind/devicelist": {
                if (r.user == null) return fail(r, "请先登录");
                List<Object> out = new ArrayList<>();
                r.user.devices.forEach((code, time) -> out.add(m("id", code, "code", code, "str", code,
                        "name", Store.str(s.find("devices", "code", code), "name", code), "bind_time", time)));
                return ok(out, out.size(), "ok");
            }
            case "devicebind/cancel_bind": {
                if (r.user == null) return fail(r, "请先登录");
                if (r.user.devices.remove(r.p("id", "str", "code")) == null) return fail(r, "没有绑定这台设备");
                return ok(m("level", r.user.level()), r.user.devices.size(), "已解除绑定");
            }
            default:
                return ContentServer.json(200, m("code", "404", "message", "stand-in does not know Api/" + r.key, "count", "0", "info", Map.of()));
        }
    }

    private Res updateProfile(Req r) {
        User u = r.user;
        if (u == null) return fail(r, "请先登录");
        if (!r.p("name", "nick").isEmpty()) u.nick = r.p("name", "nick");
        String sex = r.p("sex");
        if (!sex.isEmpty()) u.sex = sex.equals("男") ? "1" : sex.equals("女") ? "2" : sex;
        if (!r.p("birthday").isEmpty()) u.birthday = r.p("birthday");
        if (!r.p("province").isEmpty() && !"null".equals(r.p("province"))) u.province = r.p("province");
        if (!r.p("city").isEmpty() && !"null".equals(r.p("city"))) u.city = r.p("city");
        Upload head = s.uploads.get(r.p("headimg"));
        if (head != null) {
            u.headId = head.id;
            u.headUrl = r.base + "media/upload/" + head.id + "." + head.ext;
        }
        if (!r.p("babies").isEmpty()) {
            try {
                JsonArray b = JsonParser.parseString(r.p("babies")).getAsJsonArray();
                for (JsonElement e : b)
                    if (Store.str(e.getAsJsonObject(), "id", "").isEmpty()) e.getAsJsonObject().addProperty("id", s.newId());
                u.babies = b;
            } catch (RuntimeException e) {
                return fail(r, "babies 不是 JSON 数组");
            }
        }
        return ok(Views.profile(r, s, u), 1, "修改成功");
    }

    private Res audioset(Req r) {
        JsonObject z = s.find("zones", "id", r.p("aid", "id"));
        if (z == null) return fail(r, "专区不存在");
        String id = Store.str(z, "id", ""), vt = Store.str(z, "view_type", "");
        List<Doc> l = s.zoneDocs(z, null);
        Object ptags;
        if ("tags".equals(vt)) ptags = tags(Store.arr(z, "tags"));
        else ptags = list(page(l, pageNo(r), pageSize(r)), d -> m("id", d.id, "docu_id", d.id, "documentinfo", Views.docInfo(r, d)));
        return ok(m("id", id, "title", Store.str(z, "title", ""), "view_type", vt, "status", "1", "cover_id", "zone" + id,
                "cover_path", Views.coverUrl(r, "zone" + id), "alistcount", String.valueOf(l.size()), "ptags", ptags), l.size(), "ok");
    }

    /** book.pojo.TagInfo list: {id, tag_name, childtags:[{id, tag_name}]}. */
    private static List<Object> tags(JsonArray a) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : a) {
            JsonObject t = e.getAsJsonObject();
            out.add(m("id", Store.str(t, "id", ""), "tag_name", Store.str(t, "tag_name", ""), "childtags", tags(Store.arr(t, "children"))));
        }
        return out;
    }

    private List<Doc> ranking(String kind) {
        switch (kind) {
            case "single": return page(Store.byViews(s.allSongs()), 1, 20);
            case "album": return Store.byViews(s.albums);
            default: return s.docs(Store.arr(s.data.getAsJsonObject("rankings").getAsJsonObject(kind), "docs"));
        }
    }

    /** Range.OutName {title, imgurl, list}. */
    private Map<String, Object> outName(Req r, String kind, int n) {
        List<Doc> l = ranking(kind);
        JsonObject def = s.data.getAsJsonObject("rankings").getAsJsonObject(kind);
        return m("title", Store.str(def, "title", kind), "imgurl", Views.coverUrl(r, l.isEmpty() ? "rank" + kind : l.get(0).id),
                "list", list(page(l, 1, n), d -> Views.docInfo(r, d)));
    }

    // ---- Rbapi/... ----

    Res rbapi(Req r, List<String> seg) {
        String path = String.join("/", seg), low = path.toLowerCase();
        String[] p = seg.toArray(new String[0]);
        String m = r.method;
        if (m.equals("GET") && low.equals("documents/albums/home")) return home(r);
        if (m.equals("GET") && low.matches("documents/albums/(children|newest|hottest)/\\d+/\\d+")) {
            List<Doc> l = new ArrayList<>(s.albums);
            String kind = p[2].toLowerCase();
            if (kind.equals("children")) l.removeIf(a -> !a.children);
            else if (kind.equals("newest")) l.sort(Comparator.comparing((Doc a) -> a.date).reversed());
            else l = Store.byViews(l);
            return pagedRest(r, l, "albums", d -> Views.albumInfo(r, d), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
        }
        if (m.equals("GET") && low.matches("documents/albums/[^/]+")) {
            Doc a = s.doc(p[2]);
            if (a == null) return restError(404, "album not found");
            int fans = (int) s.users.values().stream().filter(u -> u.collections.contains(a.id)).count();
            return rest(200, Views.m("album", Views.albumInfo(r, a), "documents", list(s.songs(a), d -> Views.rsi(r, d, s)), "collections", fans));
        }
        if (m.equals("GET") && low.matches("documents/boutiques/\\d+/\\d+")) {
            List<Doc> l = flatSongs(s.albums.stream().filter(a -> a.boutique).collect(Collectors.toList()));
            return pagedRest(r, l, "documents", d -> Views.rsi(r, d, s), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
        }
        if (m.equals("GET") && low.matches("documents/recommends/[^/]+/\\d+/\\d+")) {
            JsonObject cat = s.find("categories", "id", p[2]);
            if (cat == null) return restError(404, "category not found");
            return pagedRest(r, flatSongs(s.categoryAlbums(cat)), "documents", d -> Views.rsi(r, d, s), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
        }
        if (m.equals("GET") && low.matches("documents/batch(/[^/]*)?")) {
            List<Doc> l = ids(p.length > 2 ? p[2] : r.p("ids"));
            return pagedRest(r, l, "documents", d -> Views.rsi(r, d, s), 1, 0);
        }
        if (m.equals("GET") && low.matches("documents/[^/]+")) {
            Doc d = s.doc(p[1]);
            return d == null ? restError(404, "document not found") : rest(200, Views.m("document", Views.rsi(r, d, s)));
        }
        if (m.equals("GET") && low.equals("categorys")) {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : Store.arr(s.data, "categories")) {
                JsonObject c = e.getAsJsonObject();
                out.add(Views.m("id", Store.str(c, "id", ""), "title", Store.str(c, "title", ""), "cover", Views.coverInfo(r, "cat" + Store.str(c, "id", ""))));
            }
            return rest(200, Views.m("categorys", out));
        }
        if (m.equals("GET") && low.equals("zones")) {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : Store.arr(s.data, "zones")) out.add(zoneInfo(r, e.getAsJsonObject()));
            return rest(200, Views.m("zones", out));
        }
        if (m.equals("GET") && low.matches("zones/[^/]+(/\\d+/\\d+)?")) {
            JsonObject z = s.find("zones", "id", p[1]);
            if (z == null) return restError(404, "zone not found");
            List<String> tagIds = Arrays.stream(r.p("tag_id").split(",")).filter(x -> !x.isBlank()).collect(Collectors.toList());
            List<Doc> l = s.zoneDocs(z, tagIds);
            int page = p.length > 2 ? Integer.parseInt(p[2]) : 1, size = p.length > 3 ? Integer.parseInt(p[3]) : 10;
            return rest(200, Views.m("zones", zoneInfo(r, z), "tags", tags(Store.arr(z, "tags")),
                    "documents", list(page(l, page, size), d -> Views.rsi(r, d, s)), "pagination", Views.pagination(l.size(), page, size)));
        }
        if (m.equals("GET") && low.matches("qrcodes/[^/]+")) {
            JsonObject b = s.find("picture_books", "code", p[1]);
            if (b == null) return restError(404, "picture book not found");
            List<Object> pics = new ArrayList<>();
            int i = 0;
            for (JsonElement e : Store.arr(b, "pictures")) {
                JsonObject pic = e.getAsJsonObject();
                Doc d = s.doc(Store.str(pic, "doc", ""));
                if (d == null) continue;
                Map<String, Object> x = Views.docInfo(r, d);
                x.put("pic_name", Store.str(pic, "pic_name", d.title));
                x.put("cover", Views.coverUrl(r, "pb" + p[1] + "-" + (++i)));
                x.put("audio", x.get("audio_path"));
                pics.add(x);
            }
            return rest(200, Views.m("type", b.has("type") ? b.get("type").getAsInt() : 1, "index", b.has("index") ? b.get("index").getAsInt() : 0,
                    "title", Store.str(b, "title", ""), "pictures", pics));
        }
        if (m.equals("GET") && low.matches("users/[^/]+")) {
            User u = s.users.get(p[1]);
            return u == null ? restError(404, "user not found") : rest(200, Views.m("user", Views.restUser(r, s, u)));
        }
        if (m.equals("GET") && low.matches("user/albums(/[^/]+)?(/\\d+/\\d+)?")) {
            User u = p.length > 2 ? s.users.get(p[2]) : r.user;
            if (u == null) return restError(401, "login required");
            int page = p.length > 4 ? Integer.parseInt(p[3]) : 1, size = p.length > 4 ? Integer.parseInt(p[4]) : 0;
            List<Object> l = list(u.albums, a -> {
                Map<String, Object> x = Views.userAlbum(r, a);
                x.put("title", a.name);
                x.put("type", "1");
                x.put("cover_path", x.get("cover"));
                x.put("cover", Views.m("full_url", x.get("cover_path")));
                return x;
            });
            return rest(200, Views.m("albums", page(l, page, size), "pagination", Views.pagination(l.size(), page, size)));
        }
        if (low.equals("albums") && m.equals("POST")) {
            if (r.user == null) return restError(401, "login required");
            if (r.p("album_name").isEmpty()) return restError(400, "album_name required");
            UserAlbum a = s.newAlbum(r.user, r.p("album_name"), r.p("cover"));
            return rest(201, Views.m("album_id", a.id));
        }
        if (low.matches("albums/[^/]+")) {
            User owner = s.albumOwner(p[1]);
            UserAlbum a = s.album(owner, p[1]);
            if (a == null) return restError(404, "album not found");
            switch (m) {
                case "GET":
                    return rest(200, Views.m("album", Views.m("id", a.id, "album_name", a.name, "cover", Views.userAlbum(r, a).get("cover"),
                            "documents", list(s.docs(a.docs), d -> Views.rsi(r, d, s)))));
                case "PUT":
                case "POST":
                    if (r.user != null && r.user != owner) return restError(403, "not your album");
                    if (!r.p("album_name").isEmpty()) a.name = r.p("album_name");
                    if (r.p.containsKey("cover")) a.cover = r.p("cover");
                    return rest(200, Views.m("album_id", a.id));
                case "DELETE":
                    owner.albums.remove(a);
                    return rest(204, null);
                default:
                    return restError(405, "method not allowed");
            }
        }
        if (low.equals("collection/album") && m.equals("POST")) {
            if (r.user == null) return restError(401, "login required");
            Doc d = s.doc(r.p("album_id", "docu_id", "id"));
            if (d == null) return restError(404, "document not found");
            if (!r.user.collections.contains(d.id)) r.user.collections.addFirst(d.id);
            return rest(201, Views.m("album_id", d.id, "is_collection", 1));
        }
        if (low.matches("collection/album/[^/]+/[^/]+") && m.equals("DELETE")) {
            User u = s.users.get(p[2]);
            if (u == null) return restError(401, "login required");
            return u.collections.remove(p[3]) ? rest(204, null) : restError(404, "not collected");
        }
        return restError(404, "stand-in does not know " + m + " Rbapi/" + path);
    }

    private Res pagedRest(Req r, List<Doc> l, String key, java.util.function.Function<Doc, Object> f, int page, int size) {
        return rest(200, Views.m(key, list(page(l, page, size), f), "pagination", Views.pagination(l.size(), page, size == 0 ? l.size() : size)));
    }

    private Map<String, Object> zoneInfo(Req r, JsonObject z) {
        String id = Store.str(z, "id", "");
        return Views.m("id", id, "title", Store.str(z, "title", ""), "view_type", Store.str(z, "view_type", ""),
                "cover_id", "zone" + id, "cover", Views.coverInfo(r, "zone" + id));
    }

    /** cloud.pojo.RecommendInfo: four RecommendSinglesInfo lists, never null. */
    private Res home(Req r) {
        List<Doc> recent = ids(r.p("ids"));
        List<Doc> singles = new ArrayList<>();
        for (Doc d : recent) for (Doc x : Store.byViews(s.songs(s.doc(d.root)))) if (!recent.contains(x) && !singles.contains(x)) singles.add(x);
        for (Doc x : Store.byViews(s.allSongs())) if (!recent.contains(x) && !singles.contains(x)) singles.add(x);
        List<Doc> latest = new ArrayList<>(s.albums);
        latest.sort(Comparator.comparing((Doc a) -> a.date).reversed());
        return rest(200, Views.m("recommend_singles", list(page(singles, 1, 6), d -> Views.rsi(r, d, s)),
                "latest_albums", list(page(latest, 1, 6), d -> Views.rsi(r, d, s)),
                "popular_albums", list(page(Store.byViews(s.albums), 1, 6), d -> Views.rsi(r, d, s)),
                "children_albums", list(s.albums.stream().filter(a -> a.children).limit(6).collect(Collectors.toList()), d -> Views.rsi(r, d, s))));
    }

    // ---- media/... (absolute URLs in the answers point here) ----

    Res media(Req r, List<String> seg) {
        if (seg.size() != 2) return ContentServer.json(404, m("code", "404", "message", "no such file"));
        String kind = seg.get(0), file = seg.get(1), name = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        switch (kind) {
            case "cover":
                return ContentServer.bytes("image/png", Media.cover(name));
            case "captcha": {
                String code = s.captchas.get(name);
                return code == null ? ContentServer.json(404, m("code", "404", "message", "no captcha")) : ContentServer.bytes("image/png", Media.captcha(code));
            }
            case "audio": {
                boolean hq = name.endsWith("_hq");
                Doc d = s.doc(hq ? name.substring(0, name.length() - 3) : name);
                if (d != null && d.song()) return ContentServer.bytes("audio/wav", Media.wav(d.id, hq));
                break;
            }
            case "lrc": {
                Doc d = s.doc(name);
                if (d != null && d.song()) return ContentServer.bytes("text/plain; charset=utf-8", lrcBytes(d));
                break;
            }
            case "upload": {
                Upload u = s.uploads.get(name);
                if (u != null) return ContentServer.bytes(u.type, u.bytes);
                break;
            }
            default:
        }
        return ContentServer.json(404, m("code", "404", "message", "no such file"));
    }
}
