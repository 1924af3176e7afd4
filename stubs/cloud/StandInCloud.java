package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import camera.StandInCamera;

/**
 * Stand-in for the OTA cloud (a server these machines can't reach), JDK only. It issues tokens for
 * the app id and key it was given, checks each update query's token and signature (lower-case MD5
 * hex of the query path with {@code ?mode=..&nonce=..&timestamp=..}), answers from a folder of
 * offers, and serves their firmware files with Content-Length and Range. An offer is the folder
 * {@code <product>/<type>/<locale>/} holding {@code offer.properties} (version, minVersion, name)
 * and the firmware file of that name. Start it with {@code java cloud.StandInCloud <folder> [port]};
 * {@link #baseUrl()} is the value for the app's ota.url setting.
 */
public class StandInCloud {
    private static final Pattern CHECK = Pattern.compile(
            "/open/productVersion/otaCheck/productName/([^/]+)/version/([^/]+)/type/([^/]+)/locale/([^/]+)");

    private final File root;
    private final String appId;
    private final String appKey;
    private final HttpServer http;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public StandInCloud(File root, String appId, String appKey, int port) throws IOException {
        this.root = root;
        this.appId = appId;
        this.appKey = appKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-cloud");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    public StandInCloud start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The app's ota.url setting for this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/gateway";
    }

    /** Puts a firmware file on offer for a product, type and locale. */
    public void offer(String product, String type, String locale, String version, String minVersion, String name,
                      byte[] firmware) throws IOException {
        File dir = new File(root, product + "/" + type + "/" + locale);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), firmware);
        Properties p = new Properties();
        p.setProperty("version", version);
        p.setProperty("minVersion", minVersion);
        p.setProperty("name", name);
        try (OutputStream out = Files.newOutputStream(new File(dir, "offer.properties").toPath())) {
            p.store(out, null);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/gateway/auth/open/getAccessToken")) {
                token(ex);
            } else if (path.startsWith("/gateway/open/")) {
                check(ex, path.substring("/gateway".length()));
            } else if (path.startsWith("/files/") && new File(root, path.substring(7)).isFile()) {
                StandInCamera.download(ex, new File(root, path.substring(7)));
            } else {
                send(ex, 404, "");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "");
        } finally {
            ex.close();
        }
    }

    private void token(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String key = field(body, "accessKey");
        if (appId.equals(field(body, "appId")) && appKey.equals(key == null ? field(body, "appKey") : key)) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(ex, 200, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"token\":\"" + token + "\"}}");
        } else {
            send(ex, 200, "{\"code\":401,\"msg\":\"unknown app\",\"data\":null}");
        }
    }

    private void check(HttpExchange ex, String path) throws IOException {
        Matcher m = CHECK.matcher(path);
        String signed = path + "?mode=" + header(ex, "mode") + "&nonce=" + header(ex, "nonce") + "&timestamp=" + header(ex, "timestamp");
        if (!tokens.contains(header(ex, "Authorization")) || !md5(signed.getBytes(StandardCharsets.UTF_8)).equals(header(ex, "signature"))) {
            send(ex, 200, "{\"code\":403,\"msg\":\"refused\",\"data\":null}");
            return;
        }
        File dir = m.matches() ? new File(root, m.group(1) + "/" + m.group(3) + "/" + m.group(4)) : null;
        if (dir == null || !new File(dir, "offer.properties").isFile()) {
            send(ex, 200, "{\"code\":404,\"msg\":\"no version\",\"data\":null}");
            return;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "offer.properties"))) {
            p.load(in);
        }
        String name = p.getProperty("name");
        String file = m.group(1) + "/" + m.group(3) + "/" + m.group(4) + "/" + name;
        send(ex, 200, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"productName\":\"" + m.group(1) + "\",\"version\":\""
                + p.getProperty("version") + "\",\"minVersion\":\"" + p.getProperty("minVersion") + "\",\"type\":\""
                + m.group(3) + "\",\"locale\":\"" + m.group(4) + "\",\"name\":\"" + name + "\",\"md5\":\""
                + md5(Files.readAllBytes(new File(root, file).toPath())) + "\",\"downloadUrl\":\"http://127.0.0.1:"
                + http.getAddress().getPort() + "/files/" + file + "\",\"descriptionZHCN\":\"" + name
                + "\",\"descriptionZHTW\":\"" + name + "\",\"descriptionEN\":\"" + name + "\"}}");
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String header(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b & 0xFF));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        StandInCamera.send(ex, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "target/cloud");
        folder.mkdirs();
        StandInCloud cloud = new StandInCloud(folder, "YOUR_OTA_APP_ID", "YOUR_OTA_APP_SECRET",
                args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        System.out.println("ota.url=" + cloud.baseUrl());
        Thread.currentThread().join();
    }
}
