/*
 * Stands in for the app's REST backend (https://backend.example/api/..., reached for clips as
 * https://app.example/api/... too), which cannot be had. A small HTTP server on the JDK's
 * com.sun.net.httpserver that keeps all its data in memory and does the work of every endpoint the
 * app calls, with the keys the app sends and reads. Every URL it hands out (covers, avatars,
 * thumbnails, clips, theme videos, songs, previews, final videos) points at itself under /media/.
 *
 * Where the real backend relies on another service, it does the plainest thing instead:
 * - SMS: the five-digit phone login code (VerifyPhoneActivity has five boxes) is written to the log and
 *   can be read with codeFor(phone).
 * - Facebook: login_facebook trusts the facebook_id when any access_token comes with it.
 * - Google Play: validate_receipt trusts the receipt's productId and orderId and adds the seconds
 *   of the in-app purchase with that android_id to the user's extra time (once per orderId).
 * - Video rendering: a preview or final video is the theme's start video, the cheer's clips in
 *   their order and the theme's end video joined byte after byte (no re-encoding, no song mixed
 *   in); the preview renders on a background thread. A clip's duration is read from its MP4 'mvhd'
 *   box (a file without one is kept with has_error); its thumbnail is a plain generated JPEG.
 * - Push notifications are not sent; an invitation reminder is only logged.
 *
 * Visibility follows the app's rules: a user sees the cheers they organize or are invited to
 * (invitation not rejected), the invitations, clips and messages of those cheers, and the users
 * they share one with. A sync list with timestamp__gt returns every record changed since then,
 * in full when visible, else as {"guid", "is_removed": true}.
 *
 * Run alone: mvn -B -q test-compile && java -cp target/test-classes backend.Backend 8080
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class Backend implements HttpHandler {
    static final int FREE_SECONDS = 180, MAX_CHEER_SECONDS = 1800, MAX_CLIP_MS = 120000;
    static final List<String> MEDIA_KEYS = Arrays.asList("image", "cover", "icon", "track", "video_start_small",
            "video_end_small", "video_small", "thumbnail", "preview_clip", "final_clip");
    static final Pattern LISTS = Pattern.compile(
            "/api/(themes|songs|in_app_purchases|users|video_cheers|invitations|video_clips|messages)/");
    static final ThreadFactory DAEMON = r -> { Thread t = new Thread(r); t.setDaemon(true); return t; };

    private final Map<String, List<Map<String, Object>>> db = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Set<String> receipts = new HashSet<>();
    private final ExecutorService renderer = Executors.newSingleThreadExecutor(DAEMON);
    private final Random random = new Random();
    private final String avatar, defaultCover;
    private HttpServer server;
    private long clock;

    public static class Reply {
        public final int status;
        public final Object json;
        byte[] raw;
        String type = "application/json; charset=utf-8";

        Reply(int status, Object json) { this.status = status; this.json = json; }
    }

    static class Fail extends RuntimeException {
        final Reply reply;

        Fail(int status, Object json) { reply = new Reply(status, json); }
    }

    static class Req {
        String method, path, auth, type, base;
        Map<String, String> query = new HashMap<>();
        byte[] body = new byte[0];
        Matcher m;
    }

    /** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        b.server.createContext("/", b);
        b.server.setExecutor(Executors.newCachedThreadPool(DAEMON));
        b.server.start();
        return b;
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        log("listening on " + b.url() + "; run the app with -Dapi.base.url=" + b.url());
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); renderer.shutdownNow(); }

    /** The code that login_phone made for this phone (in place of the SMS), or null. */
    public synchronized String codeFor(String phone) { return phoneCodes.get(phone.replaceAll("[\\s()-]", "")); }

    /** The push id that the device endpoint stored for this user, or null. */
    public synchronized String pushIdOf(int userId) {
        for (Map<String, Object> u : live("users")) if (id(u) == userId) return (String) u.get("_push");
        return null;
    }

    /** Runs one API request without HTTP, as the user with this token (null for none); for seeding data. */
    public synchronized Reply call(String method, String pathAndQuery, String token, String json) {
        Req q = new Req();
        String[] pq = pathAndQuery.split("\\?", 2);
        q.method = method;
        q.path = pq[0];
        q.query = query(pq.length > 1 ? pq[1] : null);
        q.auth = token != null ? "Token " + token : null;
        q.base = url();
        if (json != null) q.body = json.getBytes(StandardCharsets.UTF_8);
        return dispatch(q);
    }

    Backend() {
        for (String t : "themes songs in_app_purchases users video_cheers invitations video_clips messages".split(" ")) {
            db.put(t, new ArrayList<>());
        }
        avatar = store("avatar_default", "jpg", jpeg("#9E9E9E"));
        defaultCover = store("cover_default", "jpg", jpeg("#FFB300"));
        String[][] themes = {{"Cumpleaños", "#F4511E"}, {"Boda", "#8E24AA"}, {"Graduación", "#1E88E5"}};
        for (int i = 0; i < themes.length; i++) {
            rec("themes", "title", themes[i][0], "color", themes[i][1], "video_start_small", store("theme_start", "mp4", mp4(3000)),
                    "video_end_small", store("theme_end", "mp4", mp4(3000)), "cover", store("theme_cover", "jpg", jpeg(themes[i][1])),
                    "duration_start", 3000, "duration_end", 3000, "order", i, "is_active", true);
        }
        String[] songs = {"Alegría", "Celebración", "Recuerdos"};
        for (int i = 0; i < songs.length; i++) {
            int ms = 30000 + 15000 * i;
            rec("songs", "title", songs[i], "duration", ms, "track", store("song", "m4a", mp4(ms)), "order", i, "is_active", true);
        }
        Object[][] purchases = {{"5 minutos", "#43A047", 300}, {"10 minutos", "#FB8C00", 600}, {"27 minutos", "#E53935", 1620}};
        for (int i = 0; i < purchases.length; i++) {
            rec("in_app_purchases", "title", purchases[i][0], "description", "Tiempo extra para tus cheers: " + purchases[i][0],
                    "color", purchases[i][1], "icon", store("purchase_icon", "jpg", jpeg((String) purchases[i][1])),
                    "android_id", "extra_time_" + purchases[i][2], "order", i, "_seconds", purchases[i][2]);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        q.path = ex.getRequestURI().getPath();
        q.query = query(ex.getRequestURI().getRawQuery());
        q.auth = ex.getRequestHeaders().getFirst("Authorization");
        q.type = ex.getRequestHeaders().getFirst("Content-Type");
        q.base = "http://" + ex.getRequestHeaders().getFirst("Host");
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        try (InputStream is = ex.getRequestBody()) {
            for (int n; (n = is.read(buf)) > 0; ) in.write(buf, 0, n);
        }
        q.body = in.toByteArray();
        Reply r;
        synchronized (this) { r = dispatch(q); }
        byte[] out = r.raw != null ? r.raw : r.json != null ? json(r.json).getBytes(StandardCharsets.UTF_8) : new byte[0];
        log(q.method + " " + ex.getRequestURI() + " -> " + r.status);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    Reply dispatch(Req q) {
        try {
            return route(q);
        } catch (Fail f) {
            return f.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error(500, "server_error", "Error interno del servidor.").reply;
        }
    }

    boolean is(Req q, String methods, String path) {
        q.m = Pattern.compile(path).matcher(q.path);
        return q.method.matches(methods) && q.m.matches();
    }

    Reply route(Req q) {
        if (is(q, "GET", "/api/login_email/")) return loginEmail(q);
        if (is(q, "POST", "/api/register_email/")) return register(q);
        if (is(q, "POST", "/api/login_facebook/")) return loginFacebook(q);
        if (is(q, "POST", "/api/login_phone/")) return loginPhone(q);
        if (is(q, "POST", "/api/verify_phone/")) return verifyPhone(q);
        Map<String, Object> me = auth(q);
        if (is(q, "GET", "/media/([^/]+)")) return media(q);
        if (is(q, "GET|PUT", "/api/user/(\\d+)/")) return user(q, me);
        if (is(q, "DELETE", "/api/users/(\\d+)/")) return deleteUser(q, me);
        if (is(q, "GET", "/api/search_user/?")) return searchUser(q, me);
        if (is(q, "GET", "/api/(block_user|unblock_user)/(\\d+)/?")) return block(q, me);
        if (is(q, "POST", "/api/device/")) { me.put("_push", str(json(q), "push_notifications_id")); return new Reply(201, json(q)); }
        if (q.method.equals("GET") && (q.m = LISTS.matcher(q.path)).matches()) return list(q, me, q.m.group(1));
        if (is(q, "POST", "/api/video_cheers/")) return saveCheer(q, me, null);
        if (is(q, "PATCH", "/api/video_cheers/(\\d+)/")) return saveCheer(q, me, organized(q, me));
        if (is(q, "DELETE", "/api/video_cheers/(\\d+)/")) { removeCheer(organized(q, me)); return new Reply(204, null); }
        if (is(q, "POST", "/api/video_cheers/(\\d+)/preview/?")) return preview(q, me, organized(q, me));
        if (is(q, "GET", "/api/video_cheers/(\\d+)/final/?")) return finalVideo(q, me, organized(q, me));
        if (is(q, "POST", "/api/video_clips/")) return uploadClip(q, me);
        if (is(q, "DELETE", "/api/video_clips/(\\d+)/")) return deleteClip(q, me);
        if (is(q, "POST", "/api/invitations/")) return invite(q, me);
        if (is(q, "PATCH|DELETE", "/api/invitations/(\\d+)/")) return invitation(q, me);
        if (is(q, "POST", "/api/messages/")) return message(q, me);
        if (is(q, "POST", "/api/validate_receipt/")) return validateReceipt(q, me);
        throw error(404, "not_found", "No encontrado.");
    }

    // ---- auth and users

    Reply loginEmail(Req q) {
        String[] c = {"", ""};
        if (q.auth != null && q.auth.startsWith("Basic ")) {
            c = new String(Base64.getDecoder().decode(q.auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        }
        Map<String, Object> u = first("users", "_email", c[0].trim().toLowerCase());
        if (u == null || c.length < 2 || !c[1].equals(u.get("_password"))) {
            throw error(401, "authentication_failed", "Correo o contraseña incorrectos.");
        }
        return new Reply(200, authOut(u, q));
    }

    Reply register(Req q) {
        Map<String, Object> b = json(q), e = map();
        String name = str(b, "first_name").trim(), email = str(b, "email").trim().toLowerCase(), password = str(b, "password");
        if (name.isEmpty()) e.put("first_name", "Este campo es obligatorio.");
        else if (first("users", "username", name) != null) e.put("first_name", "Ya existe un usuario con este nombre.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) e.put("email", list("Introduzca un correo electrónico válido."));
        else if (first("users", "_email", email) != null) e.put("email", list("Ya existe una cuenta con este correo."));
        if (password.length() < 6) e.put("password", list("La contraseña debe tener al menos 6 caracteres."));
        if (!e.isEmpty()) throw new Fail(400, e);
        Map<String, Object> u = newUser(name, b);
        u.put("_email", email);
        u.put("_password", password);
        return new Reply(201, authOut(u, q));
    }

    Reply loginFacebook(Req q) {
        Map<String, Object> b = json(q);
        String id = str(b, "facebook_id");
        if (id.isEmpty() || str(b, "access_token").isEmpty()) {
            throw error(400, "invalid_facebook_token", "No se pudo verificar la cuenta de Facebook.");
        }
        Map<String, Object> u = first("users", "_facebook", id);
        int status = u == null ? 201 : 200;
        if (u == null) (u = newUser(null, b)).put("_facebook", id);
        return new Reply(status, authOut(u, q));
    }

    Reply loginPhone(Req q) {
        String phone = str(json(q), "phone").replaceAll("[\\s()-]", "");
        if (!phone.matches("\\+?\\d{8,15}")) throw new Fail(400, map("phone", list("Introduzca un número de teléfono válido.")));
        String code = String.format("%05d", random.nextInt(100000));
        phoneCodes.put(phone, code);
        log("SMS to " + phone + ": code " + code);
        return new Reply(first("users", "_phone", phone) == null ? 201 : 200, map("phone", phone));
    }

    Reply verifyPhone(Req q) {
        Map<String, Object> b = json(q);
        String phone = str(b, "phone").replaceAll("[\\s()-]", "");
        if (!str(b, "code").equals(phoneCodes.get(phone))) throw error(400, "invalid_code", "El código no es válido.");
        phoneCodes.remove(phone);
        Map<String, Object> u = first("users", "_phone", phone);
        int status = u == null ? 201 : 200;
        if (u == null) (u = newUser(null, b)).put("_phone", phone);
        return new Reply(status, authOut(u, q));
    }

    Map<String, Object> newUser(String name, Map<String, Object> b) {
        Map<String, Object> u = rec("users", "username", name, "first_name", name != null ? name : "", "description", "",
                "image", avatar, "birth_date", null, "_token", UUID.randomUUID().toString().replace("-", ""),
                "_seconds", 0, "_blocked", new HashSet<Integer>(), "_language", str(b, "language"));
        if (name == null) u.put("username", "usuario" + u.get("id"));
        return u;
    }

    Map<String, Object> authOut(Map<String, Object> u, Req q) {
        Map<String, Object> o = out(u, q);
        o.put("token", u.get("_token"));
        return o;
    }

    Map<String, Object> auth(Req q) {
        Map<String, Object> u = q.auth != null && q.auth.startsWith("Token ") ? first("users", "_token", q.auth.substring(6)) : null;
        if (u == null) throw error(401, "not_authenticated", "Credenciales de autenticación no válidas.");
        return u;
    }

    Reply user(Req q, Map<String, Object> me) {
        allow(num(q.m.group(1)) == id(me));
        if (q.method.equals("PUT")) {
            Map<String, Object> b = json(q), e = map();
            byte[] image = null;
            if (b.containsKey("username")) {
                Map<String, Object> other = first("users", "username", str(b, "username").trim());
                if (str(b, "username").trim().isEmpty()) e.put("username", list("Este campo es obligatorio."));
                else if (other != null && other != me) e.put("username", list("Ya existe un usuario con este nombre."));
            }
            if (str(b, "description").length() > 150) e.put("description", list("Asegúrese de que este campo no tenga más de 150 caracteres."));
            if (b.get("birth_date") != null && day(str(b, "birth_date")) == null) e.put("birth_date", list("Introduzca una fecha válida."));
            if (b.get("image") != null && (image = image(str(b, "image"))) == null) e.put("image", list("Imagen no válida."));
            if (!e.isEmpty()) throw new Fail(400, e);
            if (b.containsKey("username")) me.put("username", str(b, "username").trim());
            if (b.containsKey("description")) me.put("description", str(b, "description"));
            if (b.containsKey("birth_date")) me.put("birth_date", b.get("birth_date"));
            if (image != null) me.put("image", store("avatar", "jpg", image));
            touch(me);
        }
        Map<String, Object> o = userOut(me, q, me);
        o.put("seconds", me.get("_seconds"));
        return new Reply(200, o);
    }

    Reply deleteUser(Req q, Map<String, Object> me) {
        allow(num(q.m.group(1)) == id(me));
        for (Map<String, Object> c : live("video_cheers")) if (num(c.get("organizer")) == id(me)) removeCheer(c);
        me.put("is_removed", true);
        me.put("_token", null);
        touch(me);
        return new Reply(204, null);
    }

    /** is_public=true searches every user; false only the users one shares a cheer with. */
    Reply searchUser(Req q, Map<String, Object> me) {
        String name = q.query.getOrDefault("username", "").toLowerCase();
        Set<Integer> known = "true".equals(q.query.get("is_public")) ? null : users(me, cheers(me));
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> u : live("users")) {
            if (u != me && str(u, "username").toLowerCase().contains(name) && (known == null || known.contains(id(u)))) {
                results.add(userOut(u, q, me));
            }
        }
        return new Reply(200, map("results", results));
    }

    @SuppressWarnings("unchecked")
    Reply block(Req q, Map<String, Object> me) {
        Map<String, Object> u = get("users", q.m.group(2));
        Set<Integer> blocked = (Set<Integer>) me.get("_blocked");
        if (q.m.group(1).equals("block_user")) blocked.add(id(u)); else blocked.remove(id(u));
        touch(u);
        return new Reply(200, map("is_blocked", blocked.contains(id(u))));
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> userOut(Map<String, Object> u, Req q, Map<String, Object> viewer) {
        Map<String, Object> o = out(u, q);
        int clips = 0;
        for (Map<String, Object> c : live("video_clips")) if (num(c.get("user")) == id(u)) clips++;
        o.put("clips_count", clips);
        o.put("is_blocked", ((Set<Integer>) viewer.get("_blocked")).contains(id(u)));
        return o;
    }

    // ---- sync lists

    Reply list(Req q, Map<String, Object> me, String table) {
        Long since = null;
        if (q.query.containsKey("timestamp__gt")) {
            try {
                Instant i = Instant.parse(q.query.get("timestamp__gt"));
                since = i.getEpochSecond() * 1000000 + i.getNano() / 1000;
            } catch (RuntimeException e) {
                throw new Fail(400, map("timestamp__gt", list("Introduzca una fecha y hora válidas.")));
            }
        }
        int offset = Math.max(0, num(q.query.getOrDefault("offset", "0")));
        int limit = q.query.containsKey("limit") ? num(q.query.get("limit")) : Integer.MAX_VALUE;
        Set<Integer> cheers = cheers(me), users = users(me, cheers);
        List<Map<String, Object>> rows = db.get(table);
        rows.sort(Comparator.comparingLong(r -> (Long) r.get("_m")));
        List<Object> results = new ArrayList<>();
        int skipped = 0;
        for (Map<String, Object> r : rows) {
            boolean shown = !removed(r) && visible(table, r, cheers, users);
            if ((since == null ? shown : (Long) r.get("_m") > since) && skipped++ >= offset && results.size() < limit) {
                results.add(!shown ? map("guid", r.get("guid"), "is_removed", true)
                        : table.equals("users") ? userOut(r, q, me) : out(r, q));
            }
        }
        return new Reply(200, map("results", results, "timestamp", stamp(clock)));
    }

    boolean visible(String table, Map<String, Object> r, Set<Integer> cheers, Set<Integer> users) {
        switch (table) {
            case "users": return users.contains(id(r));
            case "video_cheers": return cheers.contains(id(r));
            case "invitations": case "video_clips": case "messages": return cheers.contains(num(r.get("video_cheer")));
            default: return true;
        }
    }

    /** Cheers the user organizes or holds an invitation to that is not rejected. */
    Set<Integer> cheers(Map<String, Object> me) {
        Set<Integer> ids = new HashSet<>();
        for (Map<String, Object> c : live("video_cheers")) if (num(c.get("organizer")) == id(me)) ids.add(id(c));
        for (Map<String, Object> i : live("invitations")) {
            if (num(i.get("user")) == id(me) && num(i.get("status")) != 2 && find("video_cheers", i.get("video_cheer")) != null) {
                ids.add(num(i.get("video_cheer")));
            }
        }
        return ids;
    }

    /** The user and everyone who organizes, is invited to, or posts in one of these cheers. */
    Set<Integer> users(Map<String, Object> me, Set<Integer> cheers) {
        Set<Integer> ids = new HashSet<>(Collections.singleton(id(me)));
        for (Map<String, Object> c : live("video_cheers")) if (cheers.contains(id(c))) ids.add(num(c.get("organizer")));
        for (String t : new String[]{"invitations", "video_clips", "messages"}) {
            for (Map<String, Object> r : live(t)) if (cheers.contains(num(r.get("video_cheer")))) ids.add(num(r.get("user")));
        }
        return ids;
    }

    /** Marks a cheer and all that hangs on it as changed, for the users whose view of it changes. */
    void touchCheer(Map<String, Object> c) {
        Set<Integer> users = new HashSet<>(Collections.singleton(num(c.get("organizer"))));
        touch(c);
        for (String t : new String[]{"invitations", "video_clips", "messages"}) {
            for (Map<String, Object> r : db.get(t)) {
                if (num(r.get("video_cheer")) == id(c)) { touch(r); users.add(num(r.get("user"))); }
            }
        }
        for (Map<String, Object> u : db.get("users")) if (users.contains(id(u))) touch(u);
    }

    // ---- cheers, preview and final video

    Map<String, Object> organized(Req q, Map<String, Object> me) {
        Map<String, Object> c = get("video_cheers", q.m.group(1));
        allow(num(c.get("organizer")) == id(me));
        return c;
    }

    Reply saveCheer(Req q, Map<String, Object> me, Map<String, Object> c) {
        Map<String, Object> b = json(q), e = map();
        byte[] cover = null;
        if ((c == null || b.containsKey("title")) && str(b, "title").trim().isEmpty()) e.put("title", list("Este campo es obligatorio."));
        if (str(b, "title").length() > 100) e.put("title", list("Asegúrese de que este campo no tenga más de 100 caracteres."));
        if ((c == null || b.containsKey("deadline")) && day(str(b, "deadline")) == null) e.put("deadline", list("Introduzca una fecha válida."));
        if (b.get("cover") != null && (cover = image(str(b, "cover"))) == null) e.put("cover", list("Imagen de portada no válida."));
        if (!e.isEmpty()) throw new Fail(400, e);
        int status = c == null ? 201 : 200;
        if (c == null) {
            c = rec("video_cheers", "title", "", "description", "", "status", 0, "cover", defaultCover, "organizer", id(me),
                    "deadline", null, "preview_clip", null, "final_clip", null, "theme", id(live("themes").get(0)), "song", null);
        }
        for (String k : new String[]{"title", "description", "deadline"}) if (b.containsKey(k)) c.put(k, str(b, k));
        if (cover != null) c.put("cover", store("cover", "jpg", cover));
        touch(c);
        return new Reply(status, out(c, q));
    }

    void removeCheer(Map<String, Object> c) {
        c.put("is_removed", true);
        for (String t : new String[]{"invitations", "video_clips", "messages"}) {
            for (Map<String, Object> r : live(t)) if (num(r.get("video_cheer")) == id(c)) r.put("is_removed", true);
        }
        touchCheer(c);
    }

    @SuppressWarnings("unchecked")
    Reply preview(Req q, Map<String, Object> me, Map<String, Object> c) {
        Map<String, Object> b = json(q);
        if (c.get("_rendering") != null) throw error(400, "video_already_processing", "video_already_processing");
        Map<String, Object> theme = find("themes", b.get("theme"));
        if (theme == null) throw new Fail(400, map("theme", list("Tema no válido.")));
        if (b.get("song") != null && find("songs", b.get("song")) == null) throw new Fail(400, map("song", list("Canción no válida.")));
        List<Object> order = b.get("order") instanceof List ? (List<Object>) b.get("order") : list();
        List<Map<String, Object>> clips = new ArrayList<>();
        for (Object id : order) {
            Map<String, Object> clip = find("video_clips", id);
            if (clip == null || num(clip.get("video_cheer")) != id(c)) throw new Fail(400, map("order", list("Clip no válido: " + id)));
            if (num(clip.get("order")) != clips.size()) { clip.put("order", clips.size()); touch(clip); }
            clips.add(clip);
        }
        c.put("theme", id(theme));
        c.put("song", b.get("song") != null ? num(b.get("song")) : null);
        touch(c);
        String key = order + "/" + id(theme) + "/" + c.get("song");
        if (key.equals(c.get("_preview")) && c.get("preview_clip") != null) return new Reply(200, map("path", q.base + c.get("preview_clip")));
        c.put("_rendering", true);
        c.put("_preview", key);
        List<byte[]> parts = parts(theme, clips);
        renderer.execute(() -> {
            byte[] video = join(parts);
            synchronized (this) {
                c.put("preview_clip", store("preview", "mp4", video));
                c.remove("_rendering");
                touch(c);
            }
        });
        return new Reply(201, map());
    }

    @SuppressWarnings("unchecked")
    Reply finalVideo(Req q, Map<String, Object> me, Map<String, Object> c) {
        if (num(c.get("status")) == 1) return new Reply(200, out(c, q));
        List<Map<String, Object>> clips = new ArrayList<>();
        long ms = 0;
        for (Map<String, Object> clip : live("video_clips")) {
            if (num(clip.get("video_cheer")) == id(c) && !Boolean.TRUE.equals(clip.get("has_error"))) {
                clips.add(clip);
                ms += num(clip.get("duration"));
            }
        }
        clips.sort(Comparator.comparingInt(clip -> num(clip.get("order"))));
        int needed = (int) Math.max(0, Math.ceil(ms / 1000.0) - FREE_SECONDS);
        if (needed > num(me.get("_seconds"))) throw error(400, "user_need_extra_time", "user_need_extra_time");
        me.put("_seconds", num(me.get("_seconds")) - needed);
        c.put("final_clip", store("final", "mp4", join(parts(get("themes", c.get("theme")), clips))));
        c.put("status", 1);
        touch(c);
        return new Reply(200, out(c, q));
    }

    List<byte[]> parts(Map<String, Object> theme, List<Map<String, Object>> clips) {
        List<byte[]> parts = new ArrayList<>();
        parts.add(media.get(name(theme.get("video_start_small"))));
        for (Map<String, Object> clip : clips) parts.add(media.get(name(clip.get("video_small"))));
        parts.add(media.get(name(theme.get("video_end_small"))));
        return parts;
    }

    static byte[] join(List<byte[]> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    // ---- clips

    Reply uploadClip(Req q, Map<String, Object> me) {
        Map<String, Object> f = multipart(q);
        Map<String, Object> c = find("video_cheers", f.get("video_cheer"));
        if (c == null) throw new Fail(400, map("video_cheer", list("Cheer no válido.")));
        allow(cheers(me).contains(id(c)));
        if (!(f.get("video") instanceof byte[])) throw new Fail(400, map("video", list("No se ha enviado ningún archivo.")));
        byte[] video = (byte[]) f.get("video");
        int ms = mp4Duration(video), count = 0;
        long total = Math.max(ms, 0);
        for (Map<String, Object> clip : live("video_clips")) {
            if (num(clip.get("video_cheer")) == id(c)) { total += num(clip.get("duration")); count++; }
        }
        if (ms > MAX_CLIP_MS || total > MAX_CHEER_SECONDS * 1000L) {
            throw error(400, "max_video_clip_duration_exceeded", "max_video_clip_duration_exceeded");
        }
        Map<String, Object> clip = rec("video_clips", "user", id(me), "video_cheer", id(c), "video_small", store("clip", "mp4", video),
                "thumbnail", store("thumbnail", "jpg", jpeg("#607D8B")), "duration", Math.max(ms, 0), "order", count, "has_error", ms < 0);
        touch(me);
        return new Reply(201, out(clip, q));
    }

    Reply deleteClip(Req q, Map<String, Object> me) {
        Map<String, Object> clip = get("video_clips", q.m.group(1));
        allow(num(clip.get("user")) == id(me) || num(get("video_cheers", clip.get("video_cheer")).get("organizer")) == id(me));
        clip.put("is_removed", true);
        touch(clip);
        if (find("users", clip.get("user")) != null) touch(find("users", clip.get("user")));
        return new Reply(204, null);
    }

    // ---- invitations, messages, receipts

    @SuppressWarnings("unchecked")
    Reply invite(Req q, Map<String, Object> me) {
        Map<String, Object> b = json(q), c = find("video_cheers", b.get("video_cheer")), u = find("users", b.get("user"));
        if (c == null) throw new Fail(400, map("video_cheer", list("Cheer no válido.")));
        allow(num(c.get("organizer")) == id(me));
        if (u == null || u == me) throw new Fail(400, map("user", list("Usuario no válido.")));
        for (Map<String, Object> i : live("invitations")) {
            if (num(i.get("video_cheer")) == id(c) && num(i.get("user")) == id(u)) throw new Fail(400, map("user", list("Este usuario ya está invitado.")));
        }
        if (((Set<Integer>) u.get("_blocked")).contains(id(me))) throw error(403, "user_blocked", "Este usuario no acepta tus invitaciones.");
        Map<String, Object> i = rec("invitations", "status", 0, "video_cheer", id(c), "user", id(u));
        touchCheer(c);
        return new Reply(201, out(i, q));
    }

    Reply invitation(Req q, Map<String, Object> me) {
        Map<String, Object> i = get("invitations", q.m.group(1)), c = get("video_cheers", i.get("video_cheer"));
        boolean guest = num(i.get("user")) == id(me), organizer = num(c.get("organizer")) == id(me);
        if (q.method.equals("DELETE")) {
            allow(organizer || guest);
            i.put("is_removed", true);
        } else if ("True".equals(q.query.get("remember"))) {
            allow(organizer);
            log("reminder to user " + i.get("user") + " for cheer " + id(c) + " (no push here)");
        } else {
            Map<String, Object> b = json(q);
            allow(guest);
            int status = num(b.get("status"));
            if (status < 0 || status > 2) throw new Fail(400, map("status", list("Estado no válido.")));
            i.put("status", status);
        }
        touchCheer(c);
        return q.method.equals("DELETE") ? new Reply(204, null) : new Reply(200, out(i, q));
    }

    Reply message(Req q, Map<String, Object> me) {
        Map<String, Object> b = json(q), c = find("video_cheers", b.get("video_cheer"));
        if (c == null) throw new Fail(400, map("video_cheer", list("Cheer no válido.")));
        allow(cheers(me).contains(id(c)));
        if (str(b, "text").trim().isEmpty()) throw new Fail(400, map("text", list("Este campo es obligatorio.")));
        Map<String, Object> m = rec("messages", "user", id(me), "text", str(b, "text"), "video_cheer", id(c),
                "date", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000000Z'").withZone(ZoneOffset.UTC).format(Instant.now()));
        return new Reply(201, out(m, q));
    }

    @SuppressWarnings("unchecked")
    Reply validateReceipt(Req q, Map<String, Object> me) {
        Object data = json(q).get("receipt_data");
        Map<String, Object> receipt = data instanceof Map ? (Map<String, Object>) data : map();
        Map<String, Object> product = first("in_app_purchases", "android_id", receipt.get("productId"));
        if (product == null || str(receipt, "orderId").isEmpty()) throw error(400, "invalid_receipt", "Recibo no válido.");
        if (receipts.add(str(receipt, "orderId"))) me.put("_seconds", num(me.get("_seconds")) + num(product.get("_seconds")));
        return new Reply(200, map("seconds", me.get("_seconds")));
    }

    Reply media(Req q) {
        byte[] data = media.get(q.m.group(1));
        if (data == null) throw error(404, "file_not_found", "Archivo no encontrado.");
        Reply r = new Reply(200, null);
        r.raw = data;
        String n = q.m.group(1);
        r.type = n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".m4a") ? "audio/mp4" : "video/mp4";
        return r;
    }

    // ---- records

    Map<String, Object> rec(String table, Object... keysAndValues) {
        Map<String, Object> r = map("id", db.get(table).size() + 1, "guid", UUID.randomUUID().toString(), "is_removed", false);
        r.putAll(map(keysAndValues));
        r.put("_m", tick());
        db.get(table).add(r);
        return r;
    }

    List<Map<String, Object>> live(String table) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : db.get(table)) if (!removed(r)) rows.add(r);
        return rows;
    }

    Map<String, Object> find(String table, Object id) {
        for (Map<String, Object> r : live(table)) if (id(r) == num(id)) return r;
        return null;
    }

    Map<String, Object> first(String table, String key, Object value) {
        for (Map<String, Object> r : live(table)) if (value != null && value.equals(r.get(key))) return r;
        return null;
    }

    Map<String, Object> get(String table, Object id) {
        Map<String, Object> r = find(table, id);
        if (r == null) throw error(404, "not_found", "No encontrado.");
        return r;
    }

    static void allow(boolean allowed) {
        if (!allowed) throw error(403, "permission_denied", "No tiene permiso para realizar esta acción.");
    }

    static Fail error(int status, String code, String detail) { return new Fail(status, map("detail", detail, "code", code)); }

    static boolean removed(Map<String, Object> r) { return Boolean.TRUE.equals(r.get("is_removed")); }

    static int id(Map<String, Object> r) { return num(r.get("id")); }

    void touch(Map<String, Object> r) { r.put("_m", tick()); }

    long tick() { return clock = Math.max(clock + 1, System.currentTimeMillis() * 1000); }

    static String stamp(long micros) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochSecond(micros / 1000000, micros % 1000000 * 1000));
    }

    /** The record as the app sees it: internal keys (starting with _) left out, media paths made URLs. */
    static Map<String, Object> out(Map<String, Object> r, Req q) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : r.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            o.put(e.getKey(), MEDIA_KEYS.contains(e.getKey()) && e.getValue() != null ? q.base + e.getValue() : e.getValue());
        }
        return o;
    }

    // ---- media

    String store(String kind, String extension, byte[] data) {
        String name = kind + "_" + UUID.randomUUID().toString().replace("-", "") + "." + extension;
        media.put(name, data);
        return "/media/" + name;
    }

    static String name(Object path) { return String.valueOf(path).substring("/media/".length()); }

    static byte[] jpeg(String color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A decoded base64 image, or null when the text is not one. */
    static byte[] image(String base64) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            return ImageIO.read(new ByteArrayInputStream(data)) != null ? data : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** A minimal MP4 (ftyp and a moov holding an mvhd) that declares the given length. */
    public static byte[] mp4(int ms) {
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512).put("isomiso2".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms).putInt(0x00010000).putShort((short) 0x0100);
        return b.array();
    }

    /** Milliseconds declared by the first mvhd box, or -1 without one. */
    static int mp4Duration(byte[] d) {
        int i = indexOf(d, "mvhd".getBytes(StandardCharsets.US_ASCII), 0);
        if (i < 0 || i + 36 > d.length) return -1;
        ByteBuffer b = ByteBuffer.wrap(d);
        boolean v1 = d[i + 4] == 1;
        long scale = b.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
        long duration = v1 ? b.getLong(i + 28) : b.getInt(i + 20) & 0xffffffffL;
        return scale == 0 ? -1 : (int) (duration * 1000 / scale);
    }

    // ---- request parsing

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> json(Req q) {
        if (q.body.length == 0) return map();
        try {
            return (Map<String, Object>) parse(new String(q.body, StandardCharsets.UTF_8), new int[]{0});
        } catch (RuntimeException e) {
            throw error(400, "parse_error", "JSON no válido.");
        }
    }

    /** Text fields as strings, files (parts with a filename) as bytes. */
    static Map<String, Object> multipart(Req q) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(q.type));
        if (!m.find()) throw error(415, "unsupported_media_type", "Se esperaba multipart/form-data.");
        byte[] d = q.body, sep = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object> fields = new HashMap<>();
        for (int i = indexOf(d, sep, 0), next; i >= 0 && (next = indexOf(d, sep, i + sep.length)) >= 0; i = next) {
            int start = i + sep.length + 2, head = indexOf(d, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(d, start, head - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(d, head + 4, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                fields.put(name.group(1), headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static int indexOf(byte[] d, byte[] s, int from) {
        outer:
        for (int i = from; i <= d.length - s.length; i++) {
            for (int j = 0; j < s.length; j++) if (d[i + j] != s[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON

    static Object parse(String s, int[] p) {
        while (Character.isWhitespace(s.charAt(p[0]))) p[0]++;
        char c = s.charAt(p[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> obj = new LinkedHashMap<>();
            List<Object> arr = new ArrayList<>();
            p[0]++;
            while (Character.isWhitespace(s.charAt(p[0]))) p[0]++;
            if (s.charAt(p[0]) != (c == '{' ? '}' : ']')) {
                do {
                    if (c == '[') { arr.add(parse(s, p)); continue; }
                    String key = (String) parse(s, p);
                    while (s.charAt(p[0]) != ':') p[0]++;
                    p[0]++;
                    obj.put(key, parse(s, p));
                } while (s.charAt(p[0]++) == ',');
                p[0]--;
            }
            if (s.charAt(p[0]++) != (c == '{' ? '}' : ']')) throw new IllegalArgumentException("bad JSON at " + p[0]);
            skip(s, p);
            return c == '{' ? obj : arr;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (p[0]++; (c = s.charAt(p[0]++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(p[0]++);
                if (c == 'u') { b.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; }
                else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
            }
            skip(s, p);
            return b.toString();
        }
        int start = p[0];
        while (p[0] < s.length() && "+-.0123456789eEtruefalsn".indexOf(s.charAt(p[0])) >= 0) p[0]++;
        String t = s.substring(start, p[0]);
        skip(s, p);
        if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
        if (t.equals("null")) return null;
        return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
    }

    static void skip(String s, int[] p) { while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++; }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    static void write(StringBuilder b, Object v) {
        if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            for (Object o : (Collection<?>) v) {
                if (b.charAt(b.length() - 1) != '[') b.append(',');
                write(b, o);
            }
            b.append(']');
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            b.append(v);
        }
    }

    // ---- small helpers

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static List<Object> list(Object... values) { return new ArrayList<>(Arrays.asList(values)); }

    static String str(Map<String, Object> m, String key) { return m.get(key) == null ? "" : String.valueOf(m.get(key)); }

    static int num(Object o) {
        try {
            return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static LocalDate day(String s) {
        try {
            return LocalDate.parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void log(String line) { System.out.println("[backend] " + line); }
}
