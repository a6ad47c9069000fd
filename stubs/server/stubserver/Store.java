// A replacement for the app's server, written for this project (the real server can't be had):
// the in-memory data of the replacement server, loaded from the seed file stubserver/seed.json
// on the class path, and the JSON views of it that several endpoints share.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Store {

    /** Every collection of the seed (users, threads, ...) as a JSONArray of records. */
    final JSONObject db;
    /** Uploaded and seeded files by name, served under /uploads/. */
    final Map<String, byte[]> files = new HashMap<>();
    /** phone -> {type, code, used} of the last SMS code sent. */
    final Map<String, String[]> sms = new HashMap<>();
    /** Phones whose reset code was verified (PASSWORD_FIND step 1) and may now set a password. */
    final Set<String> resetVerified = new HashSet<>();
    private int nextId = 1000;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/seed.json not on the class path");
            }
            db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long start = now();
        // "t" in the seed = minutes before start; kept as "dateline" in Unix seconds.
        for (String key : db.keySet()) {
            if (db.get(key) instanceof JSONArray) {
                for (Object o : db.getJSONArray(key)) {
                    JSONObject r = (JSONObject) o;
                    if (r.containsKey("t")) {
                        r.put("dateline", start - r.getLongValue("t") * 60);
                        r.remove("t");
                    }
                }
            }
        }
        JSONObject seedFiles = db.getJSONObject("files");
        for (String name : seedFiles.keySet()) {
            JSONObject f = seedFiles.getJSONObject(name);
            files.put(name, f.containsKey("color") ? png(f.getString("color"))
                    : f.getString("text").getBytes(StandardCharsets.UTF_8));
        }
    }

    static byte[] png(String hex) {
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(Integer.parseInt(hex, 16)));
        g.fillRect(0, 0, 120, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    /** Keeps an uploaded file and returns its path, "/uploads/<name>". */
    String keepFile(String original, byte[] data) {
        String clean = original == null ? "file" : original.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "u" + newId() + "_" + clean;
        files.put(name, data);
        return "/uploads/" + name;
    }

    // ---- collections ----

    JSONArray list(String name) {
        return db.getJSONArray(name);
    }

    List<JSONObject> where(String coll, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list(coll)) {
            if (test.test((JSONObject) o)) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    JSONObject find(String coll, String key, String value) {
        List<JSONObject> l = where(coll, r -> value != null && value.equals(r.getString(key)));
        return l.isEmpty() ? null : l.get(0);
    }

    /** Newest first; records of the same second in reverse order of their adding. */
    static List<JSONObject> newestFirst(List<JSONObject> l) {
        java.util.Collections.reverse(l);
        l.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("dateline")).reversed());
        return l;
    }

    static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static String fmt(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1]);
        }
        return j;
    }

    // ---- users ----

    JSONObject user(String uid) {
        return uid == null || uid.isEmpty() ? null : find("users", "uid", uid);
    }

    JSONObject byPhone(String phone) {
        return find("users", "phone", phone);
    }

    String name(String uid) {
        JSONObject u = user(uid);
        return u == null ? "" : u.getString("name");
    }

    String avatar(String uid) {
        JSONObject u = user(uid);
        return u == null ? "" : u.getString("avatar");
    }

    /** The app's UserInfo: every field a String (the password is never sent back). */
    JSONObject userInfo(JSONObject u) {
        String uid = u.getString("uid");
        return o("uid", uid, "username", u.getString("phone"), "name", u.getString("name"),
                "iconurl", u.getString("avatar"), "gender", u.getString("gender"), "email", u.getString("email"),
                "desc", u.getString("signature"), "sightml", u.getString("signature"),
                "homeAddress", u.getString("address"), "bgImage", "",
                "feedcount", String.valueOf(feeds(uid).size()),
                "followcount", String.valueOf(where("follows", f -> uid.equals(f.getString("uid"))).size()),
                "collectcount", String.valueOf(where("favorites", f -> uid.equals(f.getString("uid"))).size()));
    }

    /** What a user did, newest first (the app's FeedsBean: a title saying what, and when). */
    List<JSONObject> feeds(String uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : where("threads", t -> uid.equals(t.getString("authorid")))) {
            out.add(o("id", t.getString("tid"), "type", "thread", "title", "发表了帖子《" + t.getString("subject") + "》",
                    "dateline", t.getString("dateline")));
        }
        for (JSONObject r : where("replies", r -> uid.equals(r.getString("uid")))) {
            JSONObject t = find("threads", "tid", r.getString("tid"));
            out.add(o("id", r.getString("pid"), "type", "reply", "title", "回复了帖子《" + (t == null ? "" : t.getString("subject"))
                    + "》：" + r.getString("message"), "dateline", r.getString("dateline")));
        }
        for (JSONObject d : where("doings", d -> uid.equals(d.getString("uid")))) {
            out.add(o("id", d.getString("doid"), "type", "doing", "title", "发布了发现：" + d.getString("message"),
                    "dateline", d.getString("dateline")));
        }
        for (JSONObject c : where("acomments", c -> uid.equals(c.getString("uid")))) {
            JSONObject a = find("articles", "article_id", c.getString("aid"));
            out.add(o("id", c.getString("pid"), "type", "comment", "title", "评论了文章《" + (a == null ? "" : a.getString("title"))
                    + "》：" + c.getString("message"), "dateline", c.getString("dateline")));
        }
        return newestFirst(out);
    }

    /** A message to uid, unless the actor is uid itself. */
    void notify(String uid, String fromuid, String type, String title, String message) {
        if (uid == null || uid.equals(fromuid) || user(uid) == null) {
            return;
        }
        list("messages").add(o("id", newId(), "uid", uid, "type", type, "fromuid", fromuid, "title", title,
                "message", message, "dateline", now(), "read", false));
    }

    // ---- likes, favourites, follows ----

    boolean liked(String uid, String type, String id) {
        return !where("likes", l -> l.getString("uid").equals(uid) && l.getString("type").equals(type)
                && l.getString("id").equals(id)).isEmpty();
    }

    boolean following(String uid, String fuid) {
        return !where("follows", f -> f.getString("uid").equals(uid) && f.getString("fuid").equals(fuid)).isEmpty();
    }

    JSONObject favorite(String uid, String ftype, String id) {
        List<JSONObject> l = where("favorites", f -> f.getString("uid").equals(uid)
                && f.getString("ftype").equals(ftype) && f.getString("id").equals(id));
        return l.isEmpty() ? null : l.get(0);
    }

    // ---- forum ----

    List<JSONObject> posts(String fid) {
        List<JSONObject> out = where("threads", t -> t.getString("fid").equals(fid));
        for (JSONObject r : list("replies").toJavaList(JSONObject.class)) {
            JSONObject t = find("threads", "tid", r.getString("tid"));
            if (t != null && t.getString("fid").equals(fid)) {
                out.add(r);
            }
        }
        return out;
    }

    static long midnight(int daysAgo) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.add(java.util.Calendar.DAY_OF_MONTH, -daysAgo);
        return c.getTimeInMillis() / 1000;
    }

    static int countSince(List<JSONObject> l, long from, long to) {
        int n = 0;
        for (JSONObject r : l) {
            long d = r.getLongValue("dateline");
            if (d >= from && d < to) {
                n++;
            }
        }
        return n;
    }

    /** A sub-forum as the forum list and a category's page show it. */
    JSONObject forumRow(JSONObject f) {
        String fid = f.getString("fid");
        List<JSONObject> posts = posts(fid);
        List<JSONObject> threads = newestFirst(where("threads", t -> t.getString("fid").equals(fid)));
        JSONObject last = threads.isEmpty() ? null : threads.get(0);
        return o("fid", fid, "name", f.getString("name"), "img", f.getString("img"),
                "isCouplet", f.getString("isCouplet"), "moderators", f.getString("moderators"),
                "todayposts", String.valueOf(countSince(posts, midnight(0), Long.MAX_VALUE)),
                "posts", String.valueOf(posts.size()), "threads", String.valueOf(threads.size()),
                "last_thread_author", last == null ? "" : name(last.getString("authorid")),
                "last_thread_time", last == null ? "" : fmt(last.getLongValue("dateline"), "yyyy-MM-dd HH:mm"));
    }

    String typeName(JSONObject t) {
        JSONObject f = find("forums", "fid", t.getString("fid"));
        if (f != null) {
            for (Object o : f.getJSONArray("types")) {
                if (((JSONObject) o).getString("typeid").equals(t.getString("typeid"))) {
                    return ((JSONObject) o).getString("name");
                }
            }
        }
        return "";
    }

    List<JSONObject> replies(String tid) {
        List<JSONObject> l = where("replies", r -> r.getString("tid").equals(tid));
        l.sort(Comparator.comparingLong(r -> r.getLongValue("dateline")));
        return l;
    }

    /** A thread as every thread list shows it (dateline ready-formatted). */
    JSONObject threadRow(JSONObject t) {
        JSONObject f = find("forums", "fid", t.getString("fid"));
        return o("fid", t.getString("fid"), "tid", t.getString("tid"), "authorid", t.getString("authorid"),
                "author", name(t.getString("authorid")), "typenames", typeName(t), "subject", t.getString("subject"),
                "views", t.getString("views"), "replies", String.valueOf(replies(t.getString("tid")).size()),
                "dateline", fmt(t.getLongValue("dateline"), "yyyy-MM-dd HH:mm"), "images", t.getJSONArray("images"),
                "forumname", f == null ? "" : f.getString("name"));
    }

    /** Replies to a reply or to an article comment (the app's CommentAllBean), oldest first. */
    JSONArray subComments(String parent) {
        JSONArray out = new JSONArray();
        List<JSONObject> l = where("comments", c -> c.getString("parent").equals(parent));
        l.sort(Comparator.comparingLong(c -> c.getLongValue("dateline")));
        for (JSONObject c : l) {
            out.add(o("id", c.getString("id"), "pid", parent, "uid", c.getString("uid"),
                    "author", name(c.getString("uid")), "authorimg", avatar(c.getString("uid")),
                    "message", c.getString("message"), "dateline", c.getString("dateline")));
        }
        return out;
    }

    // ---- articles ----

    JSONObject articleRow(JSONObject a) {
        return o("article_id", a.getString("article_id"), "title", a.getString("title"),
                "newfrom", a.getString("newfrom"),
                "commentnum", String.valueOf(where("acomments", c -> c.getString("aid").equals(a.getString("article_id"))).size()),
                "create_time", fmt(a.getLongValue("dateline"), "yyyy-MM-dd"), "imgs", a.getJSONArray("imgs"));
    }

    // ---- poetry ----

    JSONObject poemRow(JSONObject p) {
        JSONObject poet = find("poets", "authorid", p.getString("authorid"));
        JSONObject dyn = poet == null ? null : find("dynasties", "dynastyid", poet.getString("dynastyid"));
        return o("poetry_id", p.getString("poetry_id"), "title", p.getString("title"),
                "author", poet == null ? "" : poet.getString("name"), "dynasty_name", dyn == null ? "" : dyn.getString("name"),
                "poetry_desc", p.getString("desc"), "type", p.getString("type"));
    }

    // ---- discovery ----

    /** uid "" (a comment on the discovery itself, not a reply) gives empty fields. */
    JSONObject userBrief(String uid) {
        return o("uid", uid, "username", name(uid), "iconurl", avatar(uid));
    }

    /** A discovery as the app's DoingBean, seen by viewer. */
    JSONObject doing(JSONObject d, String viewer) {
        String doid = d.getString("doid");
        JSONArray imgs = new JSONArray();
        for (Object i : d.getJSONArray("images")) {
            imgs.add(o("thumb", i, "image", i));
        }
        JSONArray likers = new JSONArray();
        for (JSONObject l : where("likes", l -> l.getString("type").equals("doing") && l.getString("id").equals(doid))) {
            likers.add(o("uid", l.getString("uid"), "username", name(l.getString("uid"))));
        }
        JSONArray comments = new JSONArray();
        List<JSONObject> cl = where("dcomments", c -> c.getString("doid").equals(doid));
        cl.sort(Comparator.comparingLong(c -> c.getLongValue("dateline")));
        for (JSONObject c : cl) {
            comments.add(o("id", c.getString("id"), "doid", doid, "message", c.getString("message"),
                    "dateline", c.getString("dateline"), "sendData", userBrief(c.getString("uid")),
                    "receiveData", userBrief(c.getString("touid"))));
        }
        JSONObject j = o("doid", doid, "message", d.getString("message"), "dateline", d.getString("dateline"),
                "islike", liked(viewer, "doing", doid) ? 1 : 0, "publicUser", userBrief(d.getString("uid")),
                "imgs", imgs, "dolikeList", likers, "commentArray", comments);
        if (d.getJSONObject("video") != null) {
            j.put("video", d.getJSONObject("video"));
        }
        return j;
    }
}
