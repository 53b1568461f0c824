// Stands in for the cloud face-recognition API on host aip.baidubce.com, as the app's APIService,
// VerifyParser, FaceVerifyParser and AccessTokenParser call and read it: token issuing, the v3
// faceset/user/add and search calls, and the v2 identify, faceset/user/update and faceverify
// calls. Every answer is computed from the request and the faces kept here.
//
// Picture rules (all on the decoded JPEG/PNG, see analyse()):
//  - Match score: the picture is box-averaged down to 16x16 grey levels, normalised to mean 0 and
//    deviation 1, and compared with a kept face by their correlation r; score = 100 * r^2 (the
//    share of grey-level variance explained, 0 when r <= 0), rounded to 2 decimals. The same
//    picture scores 100; the floor 80 needs r >= 0.895.
//  - No face: a nearly uniform picture, i.e. the deviation of those 16x16 grey levels (0..255)
//    is below 8. It is answered with 222202 (v3) or 216402 (v2) and is never kept.
//  - Liveness: a live camera picture of a person has colour; a black-and-white print or a grey
//    screen photo has (almost) none. liveness = min(1, meanSaturation / 0.05), where the
//    saturation of a pixel is (max(r,g,b) - min(r,g,b)) / max(r,g,b) (0 for black), rounded to
//    4 decimals. v3 search with liveness_control LOW / NORMAL / HIGH refuses (223120) a liveness
//    below 0.6 / 0.8 / 0.9 (any other value except NONE counts as HIGH). v2 only reports the
//    number (ext_info.faceliveness, faceverify result) and leaves the decision to the app.
package com.ralroto.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class FaceApi {
    static final String HOST = "aip.baidubce.com";
    static final long EXPIRES_IN = 2592000L;
    static final double SCORE_FLOOR = 80, NO_FACE_DEVIATION = 8;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong LOG_ID = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000);
    /** issued token -> expiry time in ms. */
    private static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
    /** group -> user -> kept face; guarded by FaceApi.class. */
    private static final Map<String, Map<String, Face>> GROUPS = new LinkedHashMap<>();

    static {
        ImageIO.setUseCache(false);
    }

    private FaceApi() {
    }

    private static final class Face {
        final String userId, userInfo, faceToken = hex(16);
        final double[] vec;

        Face(String userId, String userInfo, double[] vec) {
            this.userId = userId;
            this.userInfo = userInfo;
            this.vec = vec;
        }
    }

    /** What a picture shows under the rules in the file comment. */
    private static final class Picture {
        double[] vec = new double[256];
        double deviation, liveness;
        String token;
    }

    /** Forgets every kept face (issued tokens stay valid). */
    public static synchronized void reset() {
        GROUPS.clear();
    }

    private static String issueToken() {
        String t = "24." + hex(16) + "." + EXPIRES_IN + "." + (System.currentTimeMillis() / 1000) + "." + RANDOM.nextInt(1000000);
        TOKENS.put(t, System.currentTimeMillis() + EXPIRES_IN * 1000);
        return t;
    }

    private static boolean isTokenValid(String token) {
        Long exp = token == null ? null : TOKENS.get(token);
        return exp != null && exp > System.currentTimeMillis();
    }

    public static synchronized int faceCount(String group) {
        Map<String, Face> g = GROUPS.get(group);
        return g == null ? 0 : g.size();
    }

    /** user id -> user_info of the faces kept in group, in the order kept. */
    public static synchronized Map<String, String> users(String group) {
        Map<String, String> out = new LinkedHashMap<>();
        GROUPS.getOrDefault(group, Map.of()).forEach((id, f) -> out.put(id, f.userInfo));
        return out;
    }

    private static boolean noFace(Picture p) {
        return p == null || p.deviation < NO_FACE_DEVIATION;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.json(ex, 405, Http.obj("error_code", 3, "error_msg", "Unsupported openapi method: use POST"));
            return;
        }
        Map<String, String> p = Http.params(ex);
        if (path.equals("/oauth/2.0/token")) {
            token(ex, p);
            return;
        }
        String token = Http.query(ex).get("access_token");
        Map<String, Object> reply;
        if (token == null || !TOKENS.containsKey(token)) {
            reply = Http.obj("error_code", 110, "error_msg", "Access token invalid or no longer valid");
        } else if (!isTokenValid(token)) {
            reply = Http.obj("error_code", 111, "error_msg", "Access token expired");
        } else {
            reply = switch (path) {
                case "/rest/2.0/face/v3/faceset/user/add" -> keep(p, false, false);
                case "/rest/2.0/face/v3/search" -> search(p);
                case "/rest/2.0/face/v2/faceset/user/update" -> keep(p, true, true);
                case "/rest/2.0/face/v2/identify" -> identify(p);
                case "/rest/2.0/face/v2/faceverify" -> faceverify(p);
                default -> error(3, "Unsupported openapi method: " + path);
            };
        }
        Http.json(ex, 200, reply);
    }

    private static void token(HttpExchange ex, Map<String, String> p) throws IOException {
        String id = Http.clean(p.get("client_id")), secret = Http.clean(p.get("client_secret"));
        String grant = Http.clean(p.get("grant_type"));
        if (id.isEmpty() || secret.isEmpty()) {
            Http.json(ex, 400, Http.obj("error", "invalid_client", "error_description",
                    "client_id and client_secret are required"));
        } else if (!grant.equals("client_credentials")) {
            Http.json(ex, 400, Http.obj("error", "unsupported_grant_type", "error_description",
                    "grant_type must be client_credentials, got '" + grant + "'"));
        } else {
            Http.json(ex, 200, Http.obj("access_token", issueToken(), "expires_in", EXPIRES_IN,
                    "refresh_token", "25." + hex(16), "scope", "face"));
        }
    }

    /** v3 user/add keeps the face (replacing); v2 user/update too, but without action_type=replace only for a kept user. */
    private static Map<String, Object> keep(Map<String, String> p, boolean v2, boolean update) {
        String userKey = v2 ? "uid" : "user_id";
        String user = Http.clean(p.get(userKey)), groups = Http.clean(p.get("group_id"));
        String info = p.getOrDefault("user_info", "");
        if (user.isEmpty() || groups.isEmpty()) {
            return error(100, "invalid parameter: " + userKey + " and group_id are required");
        }
        Picture pic = picture(p);
        if (noFace(pic)) {
            return v2 ? error(216402, "face not found") : error(222202, "pic not has face");
        }
        boolean replace = "replace".equalsIgnoreCase(Http.clean(p.get("action_type")));
        Face kept = null;
        synchronized (FaceApi.class) {
            for (String g : groups.split(",")) {
                g = g.trim();
                if (g.isEmpty()) {
                    continue;
                }
                Map<String, Face> grp = GROUPS.computeIfAbsent(g, k -> new LinkedHashMap<>());
                if (update && !replace && !grp.containsKey(user)) {
                    return error(216613, "user not exist: " + user + " in group " + g);
                }
                kept = new Face(user, info, pic.vec);
                grp.put(user, kept);
            }
        }
        if (kept == null) {
            return error(100, "invalid parameter: group_id");
        }
        return v2 ? Http.obj("log_id", LOG_ID.incrementAndGet()) : ok(Http.obj("face_token", kept.faceToken));
    }

    private static Map<String, Object> search(Map<String, String> p) {
        String groups = Http.clean(p.get("group_id_list"));
        if (groups.isEmpty()) {
            return error(100, "invalid parameter: group_id_list is required");
        }
        Picture pic = picture(p);
        if (noFace(pic)) {
            return error(222202, "pic not has face");
        }
        String control = Http.clean(p.get("liveness_control")).toUpperCase(Locale.ROOT);
        if (!control.isEmpty() && !control.equals("NONE")) {
            double floor = control.equals("LOW") ? 0.6 : control.equals("NORMAL") ? 0.8 : 0.9;
            if (pic.liveness < floor) {
                return error(223120, "liveness check fail");
            }
        }
        List<Map<String, Object>> matches = rank(groups, pic, "user_id");
        if (matches.isEmpty()) {
            return error(216618, "no user in group");
        }
        if ((double) matches.get(0).get("score") < SCORE_FLOOR) {
            return error(222207, "match user is not found");
        }
        return ok(Http.obj("face_token", pic.token, "user_list", matches.subList(0, 1)));
    }

    private static Map<String, Object> identify(Map<String, String> p) {
        String groups = Http.clean(p.get("group_id"));
        if (groups.isEmpty()) {
            return error(100, "invalid parameter: group_id is required");
        }
        Picture pic = picture(p);
        if (noFace(pic)) {
            return error(216402, "face not found");
        }
        List<Map<String, Object>> matches = rank(groups, pic, "uid");
        if (matches.isEmpty()) {
            return error(216618, "no user in group");
        }
        Map<String, Object> best = matches.get(0);
        best.put("scores", Collections.singletonList(best.remove("score")));
        Map<String, Object> r = Http.obj("log_id", LOG_ID.incrementAndGet(), "result_num", 1,
                "result", Collections.singletonList(best));
        if (p.getOrDefault("ext_fields", "").contains("faceliveness")) {
            r.put("ext_info", Http.obj("faceliveness", pic.liveness));
        }
        return r;
    }

    private static Map<String, Object> faceverify(Map<String, String> p) {
        Picture pic = picture(p);
        if (noFace(pic)) {
            return error(216402, "face not found");
        }
        Map<String, Object> face = new LinkedHashMap<>();
        if (p.getOrDefault("face_fields", "").contains("faceliveness")) {
            face.put("faceliveness", pic.liveness);
        }
        return Http.obj("log_id", LOG_ID.incrementAndGet(), "result_num", 1, "result", Collections.singletonList(face));
    }

    /** Kept faces of the comma-separated groups, best score first. */
    private static List<Map<String, Object>> rank(String groups, Picture pic, String userKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (FaceApi.class) {
            for (String g : groups.split(",")) {
                Map<String, Face> grp = GROUPS.get(g.trim());
                if (grp == null) {
                    continue;
                }
                for (Face f : grp.values()) {
                    out.add(Http.obj("group_id", g.trim(), userKey, f.userId, "user_info", f.userInfo,
                            "score", score(pic.vec, f.vec)));
                }
            }
        }
        out.sort((a, b) -> Double.compare((double) b.get("score"), (double) a.get("score")));
        return out;
    }

    private static Map<String, Object> ok(Map<String, Object> result) {
        return Http.obj("error_code", 0, "error_msg", "SUCCESS", "log_id", LOG_ID.incrementAndGet(), "result", result);
    }

    private static Map<String, Object> error(int code, String msg) {
        return Http.obj("error_code", code, "error_msg", msg, "log_id", LOG_ID.incrementAndGet());
    }

    private static Picture picture(Map<String, String> p) {
        String img = p.get("image");
        if (img == null || img.isEmpty()) {
            return null;
        }
        String type = Http.clean(p.get("image_type")).toUpperCase(Locale.ROOT);
        if (!type.isEmpty() && !type.equals("BASE64")) {
            return null; // URL and FACE_TOKEN pictures are not fetched here
        }
        try {
            // A form decoder turns an unescaped '+' into ' '; Base64 never has spaces.
            return analyse(Base64.getMimeDecoder().decode(img.replace(' ', '+')));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Picture analyse(byte[] bytes) {
        BufferedImage img;
        try {
            img = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (img == null || img.getWidth() < 1 || img.getHeight() < 1) {
            return null;
        }
        int w = img.getWidth(), h = img.getHeight();
        double[] sum = new double[256];
        int[] count = new int[256];
        double saturation = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = img.getRGB(x, y), r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
                int bin = (y * 16 / h) * 16 + x * 16 / w;
                sum[bin] += 0.299 * r + 0.587 * g + 0.114 * b;
                count[bin]++;
                int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
                saturation += max == 0 ? 0 : (max - min) / (double) max;
            }
        }
        Picture pic = new Picture();
        double mean = 0;
        for (int i = 0; i < 256; i++) {
            // Pictures smaller than 16 pixels leave bins empty: take the neighbour before.
            pic.vec[i] = count[i] > 0 ? sum[i] / count[i] : i > 0 ? pic.vec[i - 1] : 0;
            mean += pic.vec[i] / 256;
        }
        double var = 0;
        for (double v : pic.vec) {
            var += (v - mean) * (v - mean) / 256;
        }
        pic.deviation = Math.sqrt(var);
        for (int i = 0; i < 256; i++) {
            pic.vec[i] = pic.deviation > 1e-9 ? (pic.vec[i] - mean) / pic.deviation : 0;
        }
        double meanSat = saturation / ((double) w * h);
        pic.liveness = Math.round(Math.min(1, meanSat / 0.05) * 10000) / 10000.0;
        try {
            pic.token = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            pic.token = hex(16);
        }
        return pic;
    }

    private static double score(double[] a, double[] b) {
        double r = 0;
        for (int i = 0; i < 256; i++) {
            r += a[i] * b[i] / 256;
        }
        r = Math.max(0, Math.min(1, r));
        return Math.round(r * r * 10000) / 100.0;
    }

    private static String hex(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
