/*
 * Stand-in for the app's backend servers (management/REST API, portal, update server),
 * used by the tests and the start command. Clients use it as an HTTP proxy; routes by path only.
 * Run from the project root: java stubs/backend/StubBackend.java [port]  (default 8089).
 * Data files are read from stubs/backend/ (override: -Dstub.dir=...).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

public class StubBackend {
    private static final Path DIR = Paths.get(System.getProperty("stub.dir", "stubs/backend"));
    private static final SecureRandom RND = new SecureRandom();
    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    private static final Map<String, String> REGIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> QR = new ConcurrentHashMap<>();
    private static final Properties SETTINGS = new Properties();
    private static String menus = "{}";
    private static int port = -1;

    public static void main(String[] args) throws Exception {
        System.out.println("StubBackend listening on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
        Thread.currentThread().join();
    }

    public static synchronized int start(int p) {
        if (port >= 0) return port;
        try {
            for (String line : Files.readAllLines(DIR.resolve("users.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+");
                if (f.length < 3) continue;
                PASSWORDS.put(f[0], f[1]);
                REGIONS.put(f[0], f[2]);
            }
            menus = new String(Files.readAllBytes(DIR.resolve("menus.json")), StandardCharsets.UTF_8).trim();
            try (InputStreamReader r = new InputStreamReader(new FileInputStream(DIR.resolve("settings.properties").toFile()), StandardCharsets.UTF_8)) {
                SETTINGS.load(r);
            }
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
            s.createContext("/", StubBackend::handle);
            s.setExecutor(Executors.newCachedThreadPool(rn -> {
                Thread w = new Thread(rn, "stub-backend");
                w.setDaemon(true);
                return w;
            }));
            Thread t = new Thread(s::start); // dispatcher inherits daemon status, so tests' JVMs can exit
            t.setDaemon(true);
            t.start();
            t.join();
            port = s.getAddress().getPort();
            return port;
        } catch (Exception e) {
            throw new IllegalStateException("StubBackend failed to start", e);
        }
    }

    public static String lastCode(String phone) {
        return CODES.get(phone);
    }

    public static boolean approved(String qrToken) {
        return QR.containsKey(qrToken);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            boolean authed = auth != null && auth.startsWith("Bearer ") && TOKENS.containsKey(auth.substring(7).trim());
            String acc = q.get("account");
            boolean known = acc != null && PASSWORDS.containsKey(acc);
            if (path.equals("/rest/authenticate")) {
                boolean ok = known && (PASSWORDS.get(acc).equals(q.get("password")) || codeOk(acc, q.get("password")));
                json(ex, ok ? login(acc) : err(1, "Bad credentials"));
            } else if (path.equals("/rest/authenticateByCode")) {
                boolean ok = known && (codeOk(acc, q.get("verCode"))
                        || Arrays.asList(SETTINGS.getProperty("fixedCodes", "").split(",")).contains(q.get("verCode")));
                json(ex, ok ? login(acc) : err(1, "Bad credentials"));
            } else if (path.equals("/rest/sendCode")) {
                String phone = q.get("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    json(ex, err(1, "手机号格式错误"));
                    return;
                }
                String code = String.format("%06d", RND.nextInt(1000000));
                CODES.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                json(ex, "{\"code\":0,\"message\":\"ok\"}");
            } else if (path.equals("/rest/resetPassword")) {
                boolean ok = known && codeOk(acc, q.get("verCode")) && !q.getOrDefault("password", "").isEmpty();
                if (ok) PASSWORDS.put(acc, q.get("password"));
                json(ex, ok ? "{\"code\":0,\"message\":\"ok\"}" : err(2, "验证码错误"));
            } else if (path.equals("/rest/workbench/footmenus")) {
                json(ex, authed ? "{\"code\":0,\"message\":\"ok\",\"data\":" + menus + "}" : err(401, "token invalid"));
            } else if (path.equals("/rest/authQR")) {
                if (authed && q.get("token") != null) QR.put(q.get("token"), Boolean.TRUE);
                json(ex, authed ? "{\"code\":0,\"message\":\"ok\"}" : err(401, "token invalid"));
            } else if (path.equals("/rest/workbench/apply/token")) {
                json(ex, authed ? "{\"code\":0,\"message\":\"ok\",\"data\":{\"token\":\"" + token() + "\"}}" : err(401, "token invalid"));
            } else if (path.equals("/appserives/Services.aspx")) {
                json(ex, "{\"code\":0,\"message\":\"ok\",\"data\":{\"versionCode\":" + SETTINGS.getProperty("version.code", "1")
                        + ",\"versionName\":\"" + SETTINGS.getProperty("version.name", "1.0")
                        + "\",\"url\":\"" + SETTINGS.getProperty("version.url", "") + "\"}}");
            } else if (path.startsWith("/download/")) {
                byte[] b = new byte[4096];
                for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + 7);
                send(ex, 200, "application/vnd.android.package-archive", b);
            } else if (path.matches("/icons/\\d+_(on|off)\\.png")) {
                BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setColor(path.endsWith("_on.png") ? new Color(0x1E88E5) : new Color(0x9E9E9E));
                g.fillOval(4, 4, 40, 40);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                send(ex, 200, "image/png", out.toByteArray());
            } else {
                send(ex, 404, "application/json; charset=utf-8", err(404, "not found").getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", err(500, "internal error").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static boolean codeOk(String acc, String code) {
        return code != null && code.equals(CODES.get(acc));
    }

    private static String login(String acc) {
        String t = token();
        TOKENS.put(t, acc);
        return "{\"code\":0,\"message\":\"ok\",\"data\":{\"accessToken\":{\"token\":\"" + t + "\",\"exp\":"
                + (System.currentTimeMillis() + 3600000L) + "},\"refreshToken\":{\"token\":\"" + token()
                + "\"}},\"_extend\":{\"region\":\"" + REGIONS.get(acc) + "\"}}";
    }

    private static String token() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        return String.format("%032x", new java.math.BigInteger(1, b));
    }

    private static String err(int code, String msg) {
        return "{\"code\":" + code + ",\"message\":\"" + msg + "\"}";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
