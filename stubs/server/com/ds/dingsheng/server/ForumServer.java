// Stands in for the app's own backend (every https host in the app's sources, all one server) and for the two
// WeChat web-API paths WXEntryActivity reads (api.weixin.qq.com/sns/...). JDK HttpsServer + Gson, state in memory;
// the topic areas (and a few opening posts) come from forum.tsv beside this file.
package com.ds.dingsheng.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ForumServer {
    public static final String DEFAULT_PIC = "/static/admin/images/oimg.jpg";
    static final String SITE = "https://www.forum.example";
    static final int PAGE = 10, REPORTS_A_DAY = 5;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RND = new SecureRandom();
    /** versionName that android/output.json offers (-Dforum.version=...); the app offers an update unless it is "v1.0.9". */
    public static volatile String versionName = System.getProperty("forum.version", "v1.0.9");

    public static class User {
        public int id, sex;
        public String phone, name, email = "", qq = "", wechat = "", picture = "", self = "", salt = "";
        String pwSalt, pwHash;
        long fansSeen, repliesSeen;
        int newsSeen;
        public boolean hasPassword() { return pwHash != null; }
    }
    public static class Post {
        public int id, uid, clicks;
        public String topic, title, content, video, cover;
        public List<String> imgs;
        public long time;
    }
    /** A comment on a post (top == 0) or a reply under comment `top`, answering reply `answered` (0 = the comment). */
    public static class Comment {
        public int id, pid, uid, top, answered;
        public String content;
        public long time;
    }
    public static class Topic { public int id, board; public String group, name, introduce; }
    /** kind: zan (post like), czan (comment like), collect, follow (user), topic (topic follow), forward (share). */
    public record Link(String kind, int user, int target, long time) {}
    public record Report(int uid, int pid, int tipId, int type, int choose, String content, long time) {}
    public record Feedback(int uid, String content, long time) {}
    /** A system message to one user (to > 0) or to all (to == 0). */
    public record Message(int id, int to, String title, String content, long time) {}
    /** "Someone replied": to my post (cid 0) or to my comment/reply cid. */
    record Notice(int to, int pid, int cid, long time) {}

    static final List<User> users = new ArrayList<>();
    static final List<Post> posts = new ArrayList<>();
    static final List<Comment> comments = new ArrayList<>();
    static final List<Topic> topics = new ArrayList<>();
    static final List<Link> links = new ArrayList<>();
    static final List<Report> reports = new ArrayList<>();
    static final List<Feedback> feedback = new ArrayList<>();
    static final List<Message> messages = new ArrayList<>();
    static final List<Notice> notices = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final Map<String, String> wechatNames = new HashMap<>();
    static int seq;

    static { System.setProperty("java.awt.headless", "true"); reset(); }

    // ---------------------------------------------------------------- accessors for tests

    public static synchronized User userByPhone(String phone) { return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null); }
    public static synchronized User userByQq(String qq) { return users.stream().filter(u -> u.qq.equals(qq)).findFirst().orElse(null); }
    public static synchronized User user(int id) { return users.stream().filter(u -> u.id == id).findFirst().orElse(null); }
    public static synchronized List<Post> posts() { return new ArrayList<>(posts); }
    /** Comments and replies of a post, oldest first. */
    public static synchronized List<Comment> comments(int postId) { return comments.stream().filter(c -> c.pid == postId).collect(Collectors.toList()); }
    public static synchronized List<Report> reports() { return new ArrayList<>(reports); }
    public static synchronized List<Feedback> feedback() { return new ArrayList<>(feedback); }
    public static synchronized boolean has(String kind, int user, int target) { return link(kind, user, target) != null; }
    public static synchronized byte[] upload(String path) { return files.get(path); }
    public static void setVersion(String name) { versionName = name; }
    /** A registered user, as if through the register screen. */
    public static synchronized User addUser(String phone, String password, String name) {
        User u = newUser(phone, password);
        if (name != null) u.name = name;
        return u;
    }
    public static synchronized void systemMessage(int to, String title, String content) { messages.add(new Message(++seq, to, title, content, System.currentTimeMillis())); }
    /** The nickname api.weixin.qq.com gives for a WeChat auth code (default "微信用户" + code). */
    public static synchronized void wechatUser(String code, String nickname) { wechatNames.put(code, nickname); }
    /** A post as if published through the app (article): content is its HTML, with <img src> / <video src>. */
    public static synchronized Post addPost(User u, String topic, String title, String content) {
        publish(u, topic, title, content, "");
        return posts.get(posts.size() - 1);
    }
    /** A comment on a post as if sent through the app (reply), liked by the given users. */
    public static synchronized Comment addComment(User u, Post p, String content, User... likers) {
        Comment c = new Comment();
        c.id = ++seq; c.pid = p.id; c.uid = u.id; c.content = content; c.time = System.currentTimeMillis();
        comments.add(c);
        for (User l : likers) links.add(new Link("czan", l.id, c.id, c.time));
        return c;
    }
    /** A reply under comment `to` (or under the comment that reply `to` stands under, answering it), as if sent through the app. */
    public static synchronized Comment addReply(User u, Comment to, String content) {
        Comment c = addComment(u, post(to.pid), content);
        c.top = to.top == 0 ? to.id : to.top; c.answered = to.top == 0 ? 0 : to.id;
        return c;
    }

    /** Empties the state and loads forum.tsv again. */
    public static synchronized void reset() {
        for (List<?> l : List.of(users, posts, comments, topics, links, reports, feedback, messages, notices)) l.clear();
        files.clear(); wechatNames.clear(); seq = 0;
        try {
            User editor = newUser("13000000000", null);
            editor.name = "小编";
            for (String line : Files.readAllLines(dataFile())) {
                String[] c = line.split("\t");
                if (c[0].equals("T")) {
                    Topic t = new Topic(); t.id = ++seq; t.board = Integer.parseInt(c[1]); t.group = c[2]; t.name = c[3]; t.introduce = c[4];
                    topics.add(t);
                } else if (c[0].equals("P")) publish(editor, c[1], c[2], c[3], "");
            }
        } catch (IOException e) { throw new IllegalStateException("forum.tsv not found", e); }
    }

    static Path dataFile() {
        String p = System.getProperty("forum.data");
        return Path.of(p != null ? p : System.getProperty("user.dir") + "/stubs/server/com/ds/dingsheng/server/forum.tsv");
    }

    // ---------------------------------------------------------------- starting

    private static HttpsServer running;

    /** Starts the backend on 127.0.0.1:443 and the mail stand-in on :25 in this JVM, unless already running. */
    public static void ensureStarted() throws Exception { ensureStarted(443, "target/tls/server.p12"); MailStandIn.ensureStarted(25, ssl("target/tls/server.p12")); }

    public static synchronized void ensureStarted(int port, String keystore) throws Exception {
        if (running != null) return;
        try { running = start(port, keystore); } catch (java.net.BindException alreadyRunning) { /* started outside this JVM */ }
    }

    /** The server side of TLS with the certificate in the keystore: HTTPS, and the mail stand-in's STARTTLS. */
    static SSLContext ssl(String keystore) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public static HttpsServer start(int port, String keystore) throws Exception {
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl(keystore)));
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "forum-server"); t.setDaemon(true); return t; }));
        s.createContext("/", ForumServer::handle);
        s.start();
        return s;
    }

    /** java ... ForumServer [httpsPort=443] [keystore=target/tls/server.p12] [smtpPort=25] */
    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 443, smtp = a.length > 2 ? Integer.parseInt(a[2]) : 25;
        String keystore = a.length > 1 ? a[1] : "target/tls/server.p12";
        start(port, keystore);
        MailStandIn.start(smtp, ssl(keystore));
        System.out.println("backend on https://127.0.0.1:" + port + ", mail on smtp://127.0.0.1:" + smtp);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    static final Set<String> RAW = Set.of("sel", "two_category", "show_follow");

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (!path.startsWith("/api/app/") && !path.startsWith("/sns/")) { get(ex, path); return; }
            Map<String, String> f = new LinkedHashMap<>();
            List<String> saved = new ArrayList<>();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), api = path.substring(path.lastIndexOf('/') + 1);
            if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), f);
            if (RAW.contains(api)) {          // sent unencoded by BaseFragment.sendRequestPost
                String s = new String(body, StandardCharsets.UTF_8);
                int eq = s.indexOf('=');
                if (eq > 0) f.put(s.substring(0, eq), s.substring(eq + 1));
            } else if (!ct.startsWith("multipart/")) form(new String(body, StandardCharsets.UTF_8), f);
            Object out;
            synchronized (ForumServer.class) {
                if (ct.startsWith("multipart/")) multipart(body, ct, f, saved);
                out = api(api, f, saved);
            }
            String text = out instanceof String ? (String) out : GSON.toJson(out);
            System.out.println("[backend] " + path + " " + f + " -> " + (text.length() > 300 ? text.substring(0, 300) + "…" : text));
            send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "text/plain; charset=utf-8", "System Error".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void form(String s, Map<String, String> f) {
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts go into f; each file part is stored as an upload, its path added to saved (and put under its part name). */
    static void multipart(byte[] b, String ct, Map<String, String> f, List<String> saved) {
        byte[] delim = ("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delim, 0);
        while (at >= 0 && at + delim.length + 2 <= b.length && b[at + delim.length] != '-') {
            int hs = at + delim.length + 2, he = indexOf(b, "\r\n\r\n".getBytes(), hs);
            int next = he < 0 ? -1 : indexOf(b, delim, he + 4);
            if (next < 0) break;
            String head = new String(b, hs, he - hs, StandardCharsets.UTF_8), name = attr(head, "name"), file = attr(head, "filename");
            byte[] data = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            if (file == null) f.put(name, new String(data, StandardCharsets.UTF_8));
            else {
                String ext = file.contains(".") ? file.substring(file.lastIndexOf('.')).toLowerCase() : ".bin";
                String p = "/uploads/" + (++seq) + ext;
                files.put(p, data);
                saved.add(p);
                f.put(name, p);
            }
            at = next;
        }
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }

    /** GET: version file, APK, pages, uploaded files (with byte ranges, for the video player) and generated pictures. */
    static void get(HttpExchange ex, String path) throws IOException {
        String html = "text/html; charset=utf-8";
        byte[] data;
        synchronized (ForumServer.class) { data = files.get(path); }
        if (path.equals("/android/output.json")) {
            int code = Integer.parseInt("0" + versionName.replaceAll("\\D", ""));
            Map<String, Object> apk = m("type", "MAIN", "splits", List.of(), "versionCode", code, "versionName", versionName,
                    "enabled", true, "outputFile", "app-release.apk", "fullName", "release", "baseName", "release");
            send(ex, 200, "application/json", GSON.toJson(List.of(m("outputType", m("type", "APK"), "apkData", apk,
                    "path", "app-release.apk", "properties", m()))).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/android/app-release.apk")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry("version.txt"));
                z.write(versionName.getBytes(StandardCharsets.UTF_8));
            }
            send(ex, 200, "application/vnd.android.package-archive", zip.toByteArray());
        } else if (path.equals("/index/register/agreements")) {
            send(ex, 200, html, ("<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body><h3>论坛用户协议</h3>"
                    + "<p>一、注册用户应使用真实的手机号，并妥善保管账号和密码。</p><p>二、用户发布的帖子、评论、图片和视频须遵守法律法规，不得侵犯他人权益。</p>"
                    + "<p>三、用户发布的内容版权归原作者所有，转载请注明出处。</p><p>四、对违反本协议的内容，本站有权删除，并视情节限制账号使用。</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/index/post/")) {
            Post p;
            synchronized (ForumServer.class) { p = post(num(path.substring(12))); }
            if (p == null) send(ex, 404, html, new byte[0]);
            else send(ex, 200, html, ("<html><head><meta charset=\"utf-8\"><title>" + p.title + "</title></head><body><h3>"
                    + p.title + "</h3>" + p.content + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/chat/")) {
            send(ex, 200, html, "<html><head><meta charset=\"utf-8\"></head><body><p>在线客服：工作日 9:00-18:00，请留言，我们会尽快回复。</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8));
        } else if (data != null) {
            String ext = path.substring(path.lastIndexOf('.') + 1), type = ext.matches("mp4|3gp|mov|avi|mkv|webm") ? "video/" + ext.replace("mov", "quicktime")
                    : ext.matches("png|gif|webp|bmp") ? "image/" + ext : ext.matches("jpe?g") ? "image/jpeg" : "application/octet-stream";
            String range = ex.getRequestHeaders().getFirst("Range");
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            Matcher r = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range);
            if (r.matches() && data.length > 0) {
                int from = r.group(1).isEmpty() ? Math.max(0, data.length - num(r.group(2))) : num(r.group(1));
                int to = r.group(1).isEmpty() || r.group(2).isEmpty() ? data.length - 1 : Math.min(num(r.group(2)), data.length - 1);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
            } else send(ex, 200, type, data);
        } else if (path.matches(".*\\.(png|jpe?g|gif)")) {
            Matcher t = Pattern.compile("/static/topic/(\\d+)\\.png").matcher(path);
            // default avatar: grey; topic pictures: one hue per topic; other pictures (emoji, share thumbnail): hue from the path
            float hue = t.matches() ? num(t.group(1)) * 0.13f : (path.hashCode() & 255) / 255f;
            send(ex, 200, "image/png", picture(path.equals(DEFAULT_PIC) ? java.awt.Color.LIGHT_GRAY : java.awt.Color.getHSBColor(hue, 0.55f, 0.85f), path.equals(DEFAULT_PIC)));
        } else send(ex, 404, html, new byte[0]);
    }

    static byte[] picture(java.awt.Color bg, boolean person) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(bg); g.fillRect(0, 0, 96, 96);
        g.setColor(java.awt.Color.WHITE);
        if (person) { g.fillOval(30, 14, 36, 36); g.fillOval(14, 56, 68, 64); } else g.fillOval(28, 28, 40, 40);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    // ---------------------------------------------------------------- API

    static Object api(String api, Map<String, String> f, List<String> saved) {
        long now = System.currentTimeMillis();
        int id = num(f.get("id")), uid = num(f.get("uid")), number = num(f.get("number"));
        switch (api) {
            // ---- accounts
            case "register": {
                if (str(f.get("userName")).length() < 7 || str(f.get("pass")).isEmpty()) return m("err", "false");
                if (userByPhone(f.get("userName")) != null) return m("err", "user is isset");
                newUser(f.get("userName"), f.get("pass"));
                return m("err", "true");
            }
            case "app_login": {
                String account = str(f.get("userName"));
                User u = users.stream().filter(x -> account.equals(x.phone) || account.equalsIgnoreCase(x.email)).findFirst().orElse(null);
                if (u == null) return m("err", "phonefalse");
                if (!u.hasPassword() || !u.pwHash.equals(hash(u.pwSalt, str(f.get("pass"))))) return m("err", "passfalse");
                return login(u);
            }
            case "phone": {
                User u = userByPhone(str(f.get("userName")));
                return u == null ? m("err", "phonefalse") : login(u);
            }
            case "check_login": {      // e-mail code login, and QQ / WeChat login by nickname
                String c = str(f.get("check"));
                User u = c.isEmpty() ? null : users.stream().filter(x -> c.equalsIgnoreCase(x.email) || c.equals(x.qq) || c.equals(x.wechat)).findFirst().orElse(null);
                return u == null ? m("err", "false") : login(u);
            }
            case "login_qq":
            case "login_wechat": {     // BindphoneActivity: phone checked by SMS on the device, then bound to the nickname
                String phone = str(f.get("userName")), nick = str(f.get(api.equals("login_qq") ? "qq" : "wechat"));
                if (phone.length() < 7 || nick.isEmpty()) return m("err", "false");
                User u = userByPhone(phone);
                if (u == null) u = newUser(phone, null);
                if (api.equals("login_qq")) u.qq = nick; else u.wechat = nick;
                return login(u);
            }
            case "forget_password": {
                User u = userByPhone(str(f.get("userName")));
                if (u == null) return m("err", "username is noset");
                setPassword(u, f.get("pass"));
                return m("err", "true");
            }
            case "change_password": {
                User u = userByPhone(str(f.get("phone")));
                if (u == null || !u.hasPassword()) return m("err", "false", "message", "user is noset");
                if (!u.pwHash.equals(hash(u.pwSalt, str(f.get("old_password"))))) return m("err", "false", "message", "old is no equal new");
                setPassword(u, f.get("new_password"));
                return m("err", "true");
            }
            case "add_password": {
                User u = userByPhone(str(f.get("phone")));
                if (u == null || str(f.get("password")).isEmpty()) return m("err", "false");
                setPassword(u, f.get("password"));
                return m("err", "true");
            }
            case "change_phone": {
                User u = user(id), other = userByPhone(str(f.get("phone")));
                if (other != null) return m("err", "false", "message", "phone had used");
                if (u == null || str(f.get("phone")).length() < 7) return m("err", "false", "message", "sql is err");
                u.phone = f.get("phone");
                return m("err", "true");
            }
            case "change_email": {
                User u = user(id);
                String email = str(f.get("email"));
                if (u == null || !email.contains("@")) return m("err", "false", "message", "sql is err");
                if (users.stream().anyMatch(x -> x != u && email.equalsIgnoreCase(x.email))) return m("err", "false", "message", "email had used");
                u.email = email;
                return m("err", "true");
            }
            case "change_qq":
            case "change_wechat": {
                User u = user(id);
                String nick = str(f.get(api.equals("change_qq") ? "qq" : "wechat"));
                if (u == null || nick.isEmpty()) return m("err", "false");
                if (api.equals("change_qq")) u.qq = nick; else u.wechat = nick;
                return m("err", "true");
            }
            case "relieve_email":
            case "relieve_wechat":
            case "relieve_qq": {       // answered without "message": AsyncTaskHelper would toast "举报成功"
                User u = user(id);
                if (u == null) return m("err", "false");
                if (api.endsWith("email")) u.email = ""; else if (api.endsWith("qq")) u.qq = ""; else u.wechat = "";
                return m("err", "true");
            }
            case "modify": {
                User u = user(id);
                if (u == null) return m("err", "false");
                // head_img is the picture's path on this server, as uploadimg gave it
                String head = str(f.get("head_img"));
                u.picture = head.contains(DEFAULT_PIC) ? "" : head;
                u.sex = num(f.get("sex"));
                if (!str(f.get("name")).trim().isEmpty()) u.name = f.get("name");
                u.self = str(f.get("self"));
                return m("err", "success");
            }
            case "person_center": {    // id = whose profile, new_id = viewer; the app cuts this body by position
                User u = user(id);
                if (u == null) return m("date", m("id", 0));
                int pts = points(u);
                return m("date", m("id", u.id, "name", u.name, "phone", u.phone, "picture", u.picture, "self", u.self, "sex", u.sex,
                        "fans", targets("follow", u.id).size(), "up", users("follow", u.id).size(), "level", 1 + pts / 100,
                        "post_num", postsOf(u.id).size(), "forward_number", forwarded(u.id).size(), "collect_num", targets("collect", u.id).size(),
                        "reply_total", commentsOf(u.id).size(), "sum", String.valueOf((double) pts), "wechat", u.wechat, "email", u.email,
                        "qq", u.qq, "password", String.valueOf(u.hasPassword()), "other_follow", tf(has("follow", num(f.get("new_id")), u.id))));
            }
            case "my_news": {
                User u = user(id);
                if (u == null) return m("fans_number", 0, "news_number", 0, "reply_number", 0);
                return m("fans_number", (int) links.stream().filter(l -> l.kind.equals("follow") && l.target == u.id && l.time > u.fansSeen).count(),
                        "news_number", (int) messagesTo(u.id).stream().filter(x -> x.id > u.newsSeen).count(),
                        "reply_number", (int) notices.stream().filter(n -> n.to == u.id && n.time > u.repliesSeen).count());
            }

            // ---- feeds and topics
            case "category_post":
            case "category_post_video": {
                boolean video = api.endsWith("video");
                List<Post> list = posts.stream().filter(p -> board(p) == id && (!video || p.video != null)).sorted(NEWEST).collect(Collectors.toList());
                return page("date", list.stream().map(p -> postItem(p, uid)).collect(Collectors.toList()), number, m("id", 0));
            }
            case "post_two_category":
            case "post_two_category_time": {
                Topic t = topic(id);
                Comparator<Post> order = api.endsWith("time") ? NEWEST
                        : Comparator.comparingInt((Post p) -> -(count("zan", p.id) + commentsOn(p.id).size() + p.clicks)).thenComparing(NEWEST);
                List<Post> list = posts.stream().filter(p -> t != null && p.topic.equals(t.name)).sorted(order).collect(Collectors.toList());
                return page("date", list.stream().map(p -> postItem(p, uid)).collect(Collectors.toList()), number, m("id", 0));
            }
            case "category": {
                Map<String, List<Object>> groups = new LinkedHashMap<>();
                for (Topic t : topics)
                    if (t.board == id) groups.computeIfAbsent(t.group, g -> new ArrayList<>()).add(m("id", t.id, "name", t.name, "pic", topicPic(t),
                            "introduce", t.introduce, "topcount", topicPosts(t), "follow", tf(has("topic", uid, t.id))));
                List<Object> date = new ArrayList<>();
                groups.forEach((g, l) -> date.add(m("name", g, "category_two_name", l)));
                return m("date", date);
            }
            case "show_follow": {
                List<Object> list = targets("topic", id).stream().map(ForumServer::topic).filter(Objects::nonNull).map(t -> m("theme_id", t.id,
                        "category_name", m("name", t.name, "pic", topicPic(t), "topcount", topicPosts(t), "introduce", t.introduce))).collect(Collectors.toList());
                return m("data", list.isEmpty() ? List.of(m("theme_id", 0)) : list);
            }
            case "category_follow": {
                if (user(id) == null || topic(num(f.get("theme_id"))) == null) return "System Error";
                return m("err", "true", "follow", tf(toggle("topic", id, num(f.get("theme_id")))));
            }
            case "two_category": {
                String q = str(f.get("content")).trim().toLowerCase();
                return m("date", topics.stream().filter(t -> !q.isEmpty() && (t.name.toLowerCase().contains(q) || t.group.toLowerCase().contains(q)))
                        .map(t -> m("name", t.name, "introduce", t.introduce)).collect(Collectors.toList()));
            }
            case "sel": {              // all hits at once; no "err" key unless nothing was found
                String q = str(f.get("setval")).trim().toLowerCase();
                List<Object> hits = posts.stream().filter(p -> !q.isEmpty() && (p.title.toLowerCase().contains(q) || text(p.content).toLowerCase().contains(q)))
                        .sorted(NEWEST).map(p -> postItem(p, 0)).collect(Collectors.toList());
                return hits.isEmpty() ? m("err", "false") : m("date", hits);
            }

            // ---- a post, its comments, and what one does with them
            case "placard_message": {  // cut by position by the app: exactly {"date":{...}}
                Post p = post(id);
                if (p == null) return "System Error";
                p.clicks++;
                User a = user(p.uid);
                String follows = tf(has("follow", uid, p.uid));
                return m("date", m("id", p.id, "name", p.topic, "post_user_id", p.uid, "uname", a.name, "head_img", pic(a), "create_time", date(p.time),
                        "click_count", p.clicks, "title", p.title, "content", p.content, "collect", tf(has("collect", uid, p.id)),
                        "reply_number", commentsOn(p.id).size(), "forwarding", count("forward", p.id), "zan", tf(has("zan", uid, p.id)),
                        "hightlight", count("zan", p.id), "fans", follows, "fllow", follows, "video_img", p.video == null ? "" : cover(p), "video_url", str(p.video)));
            }
            case "more_placard_reply":
            case "more_placard_reply_time": {
                Comparator<Comment> order = api.endsWith("time") ? Comparator.comparingLong((Comment c) -> -c.time)
                        : Comparator.comparingInt((Comment c) -> -count("czan", c.id)).thenComparingLong(c -> -c.time);
                List<Object> list = comments.stream().filter(c -> c.pid == id && c.top == 0).sorted(order).map(c -> {
                    List<Comment> rs = replies(c.id);
                    List<Object> quote = rs.stream().limit(2).map(r -> m("name", user(r.uid).name, "content", r.content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))).collect(Collectors.toList());
                    if (quote.isEmpty()) quote.add(m("name", "", "content", ""));   // the app sets quote[0] after a reply
                    User a = user(c.uid);
                    return m("rpid", c.id, "pid", c.pid, "uid", c.uid, "name", a.name, "picture", pic(a), "content", c.content, "time", date(c.time).substring(0, 16),
                            "hightlight", count("czan", c.id), "zan", tf(has("czan", uid, c.id)), "number", rs.size(), "rlevel", 0, "quote", quote);
                }).collect(Collectors.toList());
                return page("date", list, number, m("pid", 0));
            }
            case "more_reply": {       // id = viewer, pid = the comment; all replies on page 0 (the app counts them)
                List<Object> list = number > 0 ? List.of() : replies(num(f.get("pid"))).stream().map(r -> {
                    User a = user(r.uid), to = r.answered == 0 ? null : user(comment(r.answered).uid);
                    return m("id", r.id, "user_id", r.uid, "uname", a.name, "picture", pic(a), "newrtime", date(r.time), "content", r.content,
                            "last_name", to == null ? "" : to.name, "last_name_id", to == null ? 0 : to.id, "hightlight", count("czan", r.id),
                            "zan", tf(has("czan", id, r.id)), "level", r.answered == 0 ? 1 : 2);
                }).collect(Collectors.toList());
                return m("date", list.isEmpty() ? List.of(m("id", 0)) : list);
            }
            case "reply": {            // no user id: the author is found by salt (then by name)
                String salt = str(f.get("salt")), name = str(f.get("name"));
                User u = users.stream().filter(x -> !salt.isEmpty() && salt.equals(x.salt)).findFirst()
                        .orElse(users.stream().filter(x -> name.equals(x.name) && !x.salt.isEmpty()).findFirst().orElse(null));
                Comment target = comment(num(f.get("replyid")));
                Post p = post(target != null ? target.pid : num(f.get("pid")));
                if (u == null || p == null || str(f.get("content")).trim().isEmpty() || (num(f.get("replyid")) != 0 && target == null)) return m("err", "false");
                Comment c = new Comment();
                c.id = ++seq; c.pid = p.id; c.uid = u.id; c.content = f.get("content"); c.time = now;
                if (target != null) { c.top = target.top == 0 ? target.id : target.top; c.answered = target.top == 0 ? 0 : target.id; }
                comments.add(c);
                int to = target == null ? p.uid : target.uid;
                if (to != u.id) notices.add(new Notice(to, p.id, target == null ? 0 : target.id, now));
                return m("err", "true");
            }
            case "giveLike":           // idempotent, answered without "message"
            case "giveColumnLike": {
                int target = api.equals("giveLike") ? id : num(f.get("reply"));
                String kind = api.equals("giveLike") ? "zan" : "czan";
                if (user(uid) == null || (kind.equals("zan") ? post(target) == null : comment(target) == null)) return m("err", "false");
                if (!has(kind, uid, target)) links.add(new Link(kind, uid, target, now));
                return m("err", "true", "hightlight", count(kind, target));
            }
            case "following": {
                int who = num(f.get("fllow_id"));
                if (user(id) == null || user(who) == null || who == id) return m("err", "false");
                return m("message", toggle("follow", id, who) ? "add follow" : "cancel follow");
            }
            case "collect": {
                if (user(id) == null || post(num(f.get("aid"))) == null) return m("message", "data is missing");
                return m("message", toggle("collect", id, num(f.get("aid"))) ? "add collect" : "cancel collect");
            }
            case "report": {
                int tip = num(f.get("tip_uid")), type = num(f.get("type"));
                if (user(uid) == null || tip == 0) return m("message", "data is missing");
                if (reports.stream().anyMatch(r -> r.uid == uid && r.type == type && r.tipId == tip)) return m("message", "you had reports");
                if (reports.stream().filter(r -> r.uid == uid && date(r.time).startsWith(date(now).substring(0, 10))).count() >= REPORTS_A_DAY)
                    return m("message", "Too many reports");
                reports.add(new Report(uid, num(f.get("pid")), tip, type, num(f.get("choose")), str(f.get("content")), now));
                messages.add(new Message(++seq, uid, "举报已受理", "您的举报已收到，我们会尽快核实处理。", now));
                return m("message", "report success");
            }
            case "url":
                return post(num(f.get("pid"))) == null ? m("url", SITE) : m("url", SITE + "/index/post/" + num(f.get("pid")));
            case "news_share": {
                if (user(uid) == null || post(id) == null) return m("err", "false");
                links.add(new Link("forward", uid, id, now));
                return m("err", "true");
            }
            case "uploadimg":
                return saved.isEmpty() ? m("err", "false") : m("err", "true", "url", saved);
            case "article": {
                User u = user(id);
                if (u == null || topic(str(f.get("topic"))) == null || str(f.get("title")).trim().isEmpty()) return m("err", "false");
                publish(u, f.get("topic"), f.get("title"), str(f.get("content")), str(f.get("video_img")));
                return m("err", "true");
            }
            case "feedback": {
                if (str(f.get("content")).trim().isEmpty()) return m("err", "false");
                feedback.add(new Feedback(id, f.get("content"), now));
                if (user(id) != null) messages.add(new Message(++seq, id, "感谢您的反馈", "您的意见我们已经收到，感谢您对论坛的支持。", now));
                return m("err", "true");
            }

            // ---- profile lists: id = whose list, new_id / myid = viewer
            case "person_center_post": {
                int viewer = num(f.get("new_id"));
                return page("posting", postsOf(id).stream().map(p -> postItem(p, viewer)).collect(Collectors.toList()), number, m("id", 0));
            }
            case "person_center_forward": {
                int viewer = num(f.get("new_id"));
                return page("forward", forwarded(id).stream().map(p -> postItem(p, viewer)).collect(Collectors.toList()), number, m("id", 0));
            }
            case "person_center_collect": {
                int viewer = num(f.get("new_id"));
                List<Object> list = new ArrayList<>();
                for (int pid : targets("collect", id)) if (post(pid) != null) list.add(0, postItem(post(pid), viewer));
                return page("collect", list, number, m("id", 0));
            }
            case "person_center_reply": {
                List<Object> list = commentsOf(id).stream().map(c -> {
                    Post p = post(c.pid);
                    Comment q = c.top == 0 ? null : comment(c.answered != 0 ? c.answered : c.top);
                    return m("rpid", c.id, "pid", p.id, "content", c.content, "time", date(c.time), "total", commentsOn(p.id).size(), "title", p.title,
                            "level", q == null ? 0 : c.answered == 0 ? 1 : 2, "quote_name", q == null ? "" : user(q.uid).name, "quote_content", q == null ? "" : q.content,
                            "video_type", p.video == null ? 0 : 1, "img_type", p.imgs == null ? 0 : 1, "video_url", str(p.video));
                }).collect(Collectors.toList());
                return page("reply", list, number, m("rpid", 0));
            }
            case "follow_collect":
            case "follow_concern": {
                int viewer = num(f.get("myid"));
                List<Integer> ids = api.equals("follow_collect") ? targets("follow", id) : users("follow", id);
                Collections.reverse(ids);
                List<Object> list = ids.stream().map(ForumServer::user).filter(Objects::nonNull)
                        .map(u -> m("id", u.id, "name", u.name, "picture", pic(u), "each_other", tf(has("follow", viewer, u.id)))).collect(Collectors.toList());
                return page(api.equals("follow_collect") ? "collect" : "concern", list, number, m("id", 0));
            }

            // ---- message centre
            case "my_news_reply": {
                User u = user(id);
                if (u == null) return m("date", List.of(m("id", 0)));
                if (number == 0) u.repliesSeen = now;
                Map<String, List<Notice>> groups = new LinkedHashMap<>();
                for (int i = notices.size() - 1; i >= 0; i--)
                    if (notices.get(i).to == id) groups.computeIfAbsent(notices.get(i).pid + ":" + notices.get(i).cid, k -> new ArrayList<>()).add(notices.get(i));
                List<Object> list = new ArrayList<>();
                groups.values().forEach(g -> {
                    Notice n = g.get(0);
                    list.add(m("id", n.pid, "title", n.cid == 0 ? post(n.pid).title : "", "content", n.cid == 0 ? "" : comment(n.cid).content,
                            "reply_number", g.size(), "create_time", date(n.time)));
                });
                return page("date", list, number, m("id", 0));
            }
            case "my_news_fans": {
                User u = user(id);
                if (u != null && number == 0) u.fansSeen = now;
                List<Object> list = new ArrayList<>();
                for (Link l : links) if (l.kind.equals("follow") && l.target == id && user(l.user) != null)
                    list.add(0, m("fun_id", l.user, "name", user(l.user).name, "picture", pic(user(l.user))));
                return page("fans", list, number, m("fun_id", 0));
            }
            case "my_news_new": {
                User u = user(id);
                List<Message> mine = messagesTo(id);
                if (u != null && number == 0) u.newsSeen = mine.stream().mapToInt(Message::id).max().orElse(u.newsSeen);
                Collections.reverse(mine);
                return page("data", mine.stream().map(x -> m("id", x.id, "title", x.title, "content", x.content, "create_time", date(x.time)))
                        .collect(Collectors.toList()), number, m("id", 0));
            }

            // ---- WeChat's web API (api.weixin.qq.com), as WXEntryActivity reads it
            case "access_token": {
                // WeChat's access_token call checks appid, secret and grant_type and hands out
                // opaque tokens and an openid fixed per user and app. Here those fields are not
                // read, any non-empty code succeeds, and each value is just the code behind a
                // prefix, so the same code always gives the same openid: code abc gives
                // access_token at-abc and openid openid-abc. Only an empty or absent code gets
                // errcode 40029.
                String code = str(f.get("code"));
                return code.isEmpty() ? m("errcode", 40029, "errmsg", "invalid code")
                        : m("access_token", "at-" + code, "expires_in", 7200, "refresh_token", "rt-" + code, "openid", "openid-" + code, "scope", "snsapi_userinfo");
            }
            case "userinfo": {
                // WeChat's userinfo call answers only for a valid access_token issued for that
                // openid. Here access_token is not read, and the code is taken back out of the
                // openid, so openid-abc looks up abc in wechatNames and falls back to 微信用户abc for
                // a code never set through wechatUser.
                String code = str(f.get("openid")).replaceFirst("^openid-", "");
                // The reply holds only openid, nickname, sex and headimgurl, with sex fixed at 0
                // and headimgurl empty. It leaves out fields such as province, city, country and
                // privilege that WeChat's userinfo reply includes.
                return m("openid", f.get("openid"), "nickname", wechatNames.getOrDefault(code, "微信用户" + code), "sex", 0, "headimgurl", "");
            }
        }
        return "System Error";
    }

    // ---------------------------------------------------------------- state helpers

    static User newUser(String phone, String password) {
        User u = new User();
        u.id = ++seq; u.phone = phone;
        u.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        setPassword(u, password);
        users.add(u);
        messages.add(new Message(++seq, u.id, "欢迎加入论坛", "<p>" + u.name + "，欢迎你！在篮球、足球、电竞和综合区发帖、评论，认识更多朋友。</p>", System.currentTimeMillis()));
        return u;
    }

    static void setPassword(User u, String password) {
        if (password == null || password.isEmpty()) return;
        u.pwSalt = token();
        u.pwHash = hash(u.pwSalt, password);
    }

    /** A new salt at every login: the app signs with it and /api/app/reply finds its author by it. */
    static Map<String, Object> login(User u) {
        u.salt = token();
        return m("err", "true", "id", u.id, "phone", u.phone, "name", u.name, "salt", u.salt);
    }

    static void publish(User u, String topic, String title, String content, String cover) {
        Post p = new Post();
        p.id = ++seq; p.uid = u.id; p.topic = topic; p.title = title; p.content = content; p.time = System.currentTimeMillis();
        List<String> imgs = srcs("img", content);
        p.imgs = imgs.isEmpty() ? null : imgs;
        List<String> videos = srcs("video", content);
        p.video = videos.isEmpty() ? null : videos.get(0);
        p.cover = cover.isEmpty() ? null : cover;
        posts.add(p);
    }

    static List<String> srcs(String tag, String html) {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("<" + tag + "[^>]*?src=[\"']([^\"']+)[\"']").matcher(html);
        while (m.find()) l.add(m.group(1));
        return l;
    }

    /** One post as every post list reads it (EssayMainMenu, MyPostingMenu, MyRecommendMenu, MyCollectMenu). */
    static Map<String, Object> postItem(Post p, int viewer) {
        User a = user(p.uid);
        return m("id", p.id, "uid", p.uid, "uname", a.name, "head_img", pic(a), "title", p.title, "img_url", p.imgs == null ? List.of("") : p.imgs, "hightlight", count("zan", p.id),
                "zan", tf(has("zan", viewer, p.id)), "forwarding", count("forward", p.id), "total", commentsOn(p.id).size(), "video_url", p.video,
                "video_img", p.video == null ? null : cover(p), "video_type", p.video == null ? 0 : 1, "create_time", date(p.time),
                "topic", p.topic, "category_name", p.topic, "type", tf(p.video != null));
    }

    static final Comparator<Post> NEWEST = Comparator.comparingLong((Post p) -> -p.time).thenComparingInt(p -> -p.id);

    @SuppressWarnings("unchecked")
    static Map<String, Object> page(String key, List<?> all, int number, Map<String, Object> none) {
        List<?> l = all.subList(Math.min(all.size(), number * PAGE), Math.min(all.size(), number * PAGE + PAGE));
        Map<String, Object> out = m(key, l.isEmpty() ? List.of(none) : l);
        if (!key.equals("posting") && !key.equals("forward")) return out;
        // these two lists read video_url as a non-null string
        for (Object o : l) ((Map<String, Object>) o).computeIfAbsent("video_url", k -> "");
        return out;
    }

    static Link link(String kind, int user, int target) {
        for (Link l : links) if (l.kind.equals(kind) && l.user == user && l.target == target) return l;
        return null;
    }
    static boolean toggle(String kind, int user, int target) {
        Link l = link(kind, user, target);
        if (l != null) links.remove(l); else links.add(new Link(kind, user, target, System.currentTimeMillis()));
        return l == null;
    }
    public static int count(String kind, int target) { return (int) links.stream().filter(l -> l.kind.equals(kind) && l.target == target).count(); }
    static List<Integer> targets(String kind, int user) { return links.stream().filter(l -> l.kind.equals(kind) && l.user == user).map(Link::target).collect(Collectors.toList()); }
    static List<Integer> users(String kind, int target) { return links.stream().filter(l -> l.kind.equals(kind) && l.target == target).map(Link::user).collect(Collectors.toList()); }

    static Post post(int id) { return posts.stream().filter(p -> p.id == id).findFirst().orElse(null); }
    static Comment comment(int id) { return comments.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    static Topic topic(int id) { return topics.stream().filter(t -> t.id == id).findFirst().orElse(null); }
    static Topic topic(String name) { return topics.stream().filter(t -> t.name.equals(name)).findFirst().orElse(null); }
    static int board(Post p) { Topic t = topic(p.topic); return t == null ? 0 : t.board; }
    static int topicPosts(Topic t) { return (int) posts.stream().filter(p -> p.topic.equals(t.name)).count(); }
    static String topicPic(Topic t) { return SITE + "/static/topic/" + t.id + ".png"; }
    static List<Post> postsOf(int uid) { return posts.stream().filter(p -> p.uid == uid).sorted(NEWEST).collect(Collectors.toList()); }
    static List<Post> forwarded(int uid) {
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        for (int i = links.size() - 1; i >= 0; i--) if (links.get(i).kind.equals("forward") && links.get(i).user == uid) ids.add(links.get(i).target);
        return ids.stream().map(ForumServer::post).filter(Objects::nonNull).collect(Collectors.toList());
    }
    static List<Comment> commentsOn(int pid) { return comments.stream().filter(c -> c.pid == pid).collect(Collectors.toList()); }
    static List<Comment> commentsOf(int uid) { return comments.stream().filter(c -> c.uid == uid).sorted(Comparator.comparingLong(c -> -c.time)).collect(Collectors.toList()); }
    static List<Comment> replies(int top) { return comments.stream().filter(c -> c.top == top && top != 0).collect(Collectors.toList()); }
    static List<Message> messagesTo(int uid) { return messages.stream().filter(x -> x.to == uid || x.to == 0).collect(Collectors.toList()); }
    /** Points: 10 a post, 2 a comment, 1 a like received. */
    static int points(User u) {
        return postsOf(u.id).stream().mapToInt(p -> 10 + count("zan", p.id)).sum() + 2 * commentsOf(u.id).size();
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }
    static String str(String s) { return s == null ? "" : s; }
    static String tf(boolean b) { return b ? "true" : "false"; }
    /** A video post without a cover gets a generated picture. */
    static String cover(Post p) { return p.cover != null ? p.cover : "/static/cover/" + p.id + ".png"; }
    static String pic(User u) { return u.picture.isEmpty() ? DEFAULT_PIC : u.picture; }
    static String text(String html) { return html.replaceAll("<[^>]*>", ""); }
    static String date(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }
    static String token() { return String.format("%016x", RND.nextLong()); }
    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
