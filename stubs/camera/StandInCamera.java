package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the WiFi camera (a device these machines lack), JDK only. It answers the camera's
 * HTTP commands ({@code /?custom=1&cmd=N[&par=..][&str=..]}, XML replies) on 127.0.0.1 from its own
 * state and from a folder of media files served as the card's CARDV folder, and sends
 * notifications on a TCP channel. Start it with {@code java camera.StandInCamera <folder> [port]};
 * {@link #appAddress()} is the value for the app's camera.address setting.
 */
public class StandInCamera {

    /** Movie sizes: label, width*height, frame rate, megabytes a minute. */
    private static final String[][] MOVIE_SIZES = {
            {"1080P30", "1920*1080", "30", "100"},
            {"720P60", "1280*720", "60", "80"},
            {"720P30", "1280*720", "30", "50"},
            {"WVGA30", "848*480", "30", "25"}};
    private static final String[][] PHOTO_SIZES = {{"0", "12M"}, {"1", "8M"}, {"2", "5M"}};
    private static final int[] PHOTO_KB = {4000, 2700, 1700};
    private static final String[][] CYCLIC = {{"0", "1 min"}, {"1", "2 min"}, {"2", "3 min"}, {"3", "5 min"}, {"4", "10 min"}};
    private static final String[] PIP_STYLES = {"0", "1", "2"};

    private final File root;
    private final HttpServer http;
    private final ServerSocket notifyServer;
    private final List<Socket> listeners = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** The camera's state, open to tests. */
    public volatile int mode = 1;
    public volatile boolean recording;
    public volatile long recordStart;
    public volatile String mic = "1";
    public volatile int movieSize;
    public volatile int photoSize;
    public volatile int cyclic;
    public volatile String pipStyle = "0";
    public volatile boolean pipSupported = true;
    public volatile String battery = "5";
    public volatile String cardStatus = "1";
    public volatile long freeSpace = 8L * 1024 * 1024 * 1024;
    /** Locked files (ATTR 33), as "Movie/NAME": the camera refuses to delete them until unlocked. */
    public final java.util.Set<String> locked = ConcurrentHashMap.newKeySet();
    public volatile int storage = 1;
    public volatile boolean copySupported;
    public volatile boolean copying;
    public volatile int copyProgress;
    private volatile File copyFrom;
    public volatile String otaCapability;
    public volatile String firmware = "HM602-2020-02-10-V1.4";
    /** Upgrade parameters (9952) and upload file names (3026) per firmware type: 1 FW, 2 EDOG. */
    public final Map<String, String> upgradeParams = new ConcurrentHashMap<>(Map.of(
            "1", "{\"companyName\":\"HFK\",\"productName\":\"M52\",\"locale\":\"DF\",\"buildVersion\":\"1.0.3\"}",
            "2", "{\"companyName\":\"HFK\",\"productName\":\"M52\",\"locale\":\"DF\",\"buildVersion\":\"2.0.1\"}"));
    private static final Map<String, String> UPGRADE_FILES = Map.of("1", "FW96660A.bin", "2", "EDOG.bin");
    public volatile String handshake = "1234";
    public volatile String date = "";
    public volatile String time = "";
    /** A slow link: milliseconds of wait after each 8 KB of a file download. */
    public volatile long slowLinkMs;
    /** A faulty link: firmware uploads arrive with their first byte changed. */
    public volatile boolean damageUploads;
    public volatile byte[] uploaded;
    public volatile String uploadedName;

    public StandInCamera(File root, int port) throws IOException {
        this.root = root;
        for (String folder : new String[]{"Movie", "Photo", "EMMC/Movie", "EMMC/Photo"}) new File(root, folder).mkdirs();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-camera");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        notifyServer = new ServerSocket(0, 10, loopback);
    }

    public StandInCamera start() {
        http.start();
        Thread accept = new Thread(() -> {
            while (!notifyServer.isClosed()) {
                try {
                    listeners.add(notifyServer.accept());
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-camera-notify");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        try {
            notifyServer.close();
            for (Socket s : listeners) s.close();
        } catch (IOException ignored) {
        }
    }

    /** host:port for the app's camera.address setting. */
    public String appAddress() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public int notifyPort() {
        return notifyServer.getLocalPort();
    }

    /** Every request line received, in order. */
    public List<String> requests() {
        return requests;
    }

    /** Whether a client listens on the notification channel. */
    public boolean hasListener() {
        return !listeners.isEmpty();
    }

    /** Sends a notification (e.g. "1" recording started) to every listening app. */
    public void notifyApp(String status) {
        byte[] msg = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>3020</Cmd>\n<Status>" + status
                + "</Status>\n</Function>\n").getBytes(StandardCharsets.UTF_8);
        for (Socket s : listeners) {
            try {
                s.getOutputStream().write(msg);
                s.getOutputStream().flush();
            } catch (IOException e) {
                listeners.remove(s);
            }
        }
    }

    /** A folder of the card; {@code "EMMC/Movie"} is one of the internal storage. */
    public File folder(String name) {
        return new File(root, name);
    }

    /** The storage that the file list, file requests and deletes see: 0 internal, 1 card. */
    private File storageRoot() {
        return storage == 0 ? new File(root, "EMMC") : root;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getRawQuery();
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            Map<String, String> q = parseQuery(query);
            if ("POST".equals(ex.getRequestMethod())) {
                upload(ex);
            } else if (path.startsWith("/CARDV/")) {
                fileRequest(ex, path, q.get("cmd"));
            } else if (q.containsKey("cmd")) {
                command(ex, Integer.parseInt(q.get("cmd")), q.get("par"), q.get("str"));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null) return out;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ignored) {
            }
            out.put(key, value);
        }
        return out;
    }

    private static String reply(int cmd, String status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
                + "</Status>\n" + extra + "</Function>\n";
    }

    private static String value(Object v) {
        return "<Value>" + v + "</Value>\n";
    }

    private static String string(Object s) {
        return "<String>" + s + "</String>\n";
    }

    private long recordSeconds() {
        return recording ? (System.currentTimeMillis() - recordStart) / 1000 : 0;
    }

    /** Length of one loop-recording segment, from the cyclic setting ("1 min" ...). */
    private long segmentSeconds() {
        return Long.parseLong(CYCLIC[cyclic][1].split(" ")[0]) * 60;
    }

    private int freePhotos() {
        return (int) (freeSpace / 1024 / PHOTO_KB[photoSize]);
    }

    private void command(HttpExchange ex, int cmd, String par, String str) throws IOException {
        String xml;
        switch (cmd) {
            case 9998:
                xml = reply(cmd, "0", string(handshake));
                break;
            case 3031:
                xml = profile();
                break;
            case 3014:
                xml = status();
                break;
            case 3001:
                mode = Integer.parseInt(par);
                xml = reply(cmd, "0", "");
                break;
            case 2019:
                xml = reply(cmd, "0", "<MovieLiveViewLink>rtsp://" + appAddress() + "/xxx.mov</MovieLiveViewLink>\n"
                        + "<PhotoLiveViewLink>rtsp://" + appAddress() + "/xxx.jpg</PhotoLiveViewLink>\n");
                break;
            case 3030:
                xml = movieSizes();
                break;
            case 3005:
                date = str;
                xml = reply(cmd, "0", "");
                break;
            case 3006:
                time = str;
                xml = reply(cmd, "0", "");
                break;
            case 3019:
                xml = reply(cmd, "0", value(battery));
                break;
            case 3024:
            case 9947:
                xml = reply(cmd, "0", value(cardStatus));
                break;
            case 2009:
                xml = reply(cmd, "0", value(freeSpace / (Long.parseLong(MOVIE_SIZES[movieSize][3]) * 1024 * 1024) * 60));
                break;
            case 2016:
                xml = reply(cmd, "0", value(recordSeconds() % segmentSeconds()));
                break;
            case 2001:
                xml = reply(cmd, record("1".equals(par)), "");
                break;
            case 2017:
                xml = reply(cmd, recording ? addFile("Photo", "JPG", 3000) : "-1", "");
                break;
            case 2007:
                mic = par;
                xml = reply(cmd, "0", "");
                break;
            case 2002:
                xml = reply(cmd, set(par, MOVIE_SIZES.length, v -> movieSize = v), "");
                break;
            case 2003:
                xml = reply(cmd, set(par, CYCLIC.length, v -> cyclic = v), "");
                break;
            case 3028:
                boolean known = Arrays.asList(PIP_STYLES).contains(par);
                if (known) pipStyle = par;
                xml = reply(cmd, known ? "0" : "-1", "");
                break;
            case 1001:
                xml = capture();
                break;
            case 1002:
                xml = reply(cmd, set(par, PHOTO_SIZES.length, v -> photoSize = v), "");
                break;
            case 1003:
                xml = reply(cmd, "0", value(freePhotos()));
                break;
            case 3012:
                xml = reply(cmd, "0", string(firmware));
                break;
            case 3017:
                xml = reply(cmd, "0", value(freeSpace));
                break;
            case 3015:
                xml = fileList();
                break;
            case 4003:
                xml = reply(cmd, delete(str) ? "0" : "-1", "");
                break;
            case 9958:
                locked.remove(local(str));
                xml = reply(cmd, new File(storageRoot(), local(str)).exists() ? "0" : "-1", "");
                break;
            case 9951:
                storage = Integer.parseInt(par);
                xml = reply(cmd, "0", "");
                break;
            case 9952:
                xml = upgradeParams.containsKey(par) ? reply(cmd, "0", string(upgradeParams.get(par))) : reply(cmd, "-1", "");
                break;
            case 3026:
                xml = UPGRADE_FILES.containsKey(str) ? reply(cmd, "0", string("http://" + appAddress() + "/FWUP/" + UPGRADE_FILES.get(str))) : reply(cmd, "-1", "");
                break;
            case 3013:
                xml = reply(cmd, uploaded != null && uploadedName.equals(UPGRADE_FILES.get(par)) && bcc(uploaded).equalsIgnoreCase(str) ? "0" : "-1", "");
                break;
            case 9960:
                File from = str == null ? null : new File(root, "EMMC/" + URLDecoder.decode(str, "UTF-8").replace("/CARDV/", ""));
                boolean found = from != null && from.isFile();
                if (copySupported && found) {
                    copying = true;
                    copyProgress = 0;
                    copyFrom = from;
                }
                xml = reply(cmd, !copySupported ? "9950" : found ? "0" : "9949", "");
                break;
            case 9961:
                if (copying) copyProgress = Math.min(100, copyProgress + 50);
                if (copying && copyProgress == 100) {
                    copying = false;
                    if (copyFrom != null) {
                        File to = new File(root, copyFrom.getParentFile().getName() + "/" + copyFrom.getName());
                        Files.copy(copyFrom.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        freeSpace -= to.length();
                        copyFrom = null;
                    }
                }
                xml = reply(cmd, "0", value(copyProgress));
                break;
            case 9994:
            case 3016:
            case 3035:
            case 3036:
                xml = reply(cmd, "0", "");
                break;
            default:
                xml = reply(cmd, "-256", "");
        }
        send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private interface Setter {
        void set(int v);
    }

    private static String set(String par, int size, Setter setter) {
        int v = Integer.parseInt(par);
        if (v < 0 || v >= size) return "-1";
        setter.set(v);
        return "0";
    }

    private String record(boolean start) throws IOException {
        if (start == recording) return "0";
        if (start) {
            if (!"1".equals(cardStatus)) return "-8";
            if (freeSpace < 100L * 1024 * 1024) return "-11";
            recording = true;
            recordStart = System.currentTimeMillis();
            return "0";
        }
        recording = false;
        return addFile("Movie", "MP4", 20000);
    }

    /** Adds a file to the card as the camera would name it; the Status of the command. */
    private String addFile(String folder, String ext, int size) throws IOException {
        if (freeSpace < size) return "-11";
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.ROOT).format(new Date());
        File file = new File(new File(root, folder), name + "_" + String.format(Locale.ROOT, "%03d",
                new File(root, folder).list().length + 1) + "." + ext);
        Files.write(file.toPath(), new byte[size]);
        freeSpace -= size;
        return "0";
    }

    private String capture() throws IOException {
        if (mode != 0) return reply(1001, "-1", "");
        String status = addFile("Photo", "JPG", PHOTO_KB[photoSize] * 1024);
        File[] photos = new File(root, "Photo").listFiles();
        Arrays.sort(photos);
        File last = photos[photos.length - 1];
        return reply(1001, status, "<File>\n<NAME>" + last.getName() + "</NAME>\n<FPATH>" + fpath(last) + "</FPATH>\n</File>\n"
                + "<FREEPICNUM>" + freePhotos() + "</FREEPICNUM>\n");
    }

    private String status() {
        StringBuilder sb = new StringBuilder();
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("1002", photoSize);
        s.put("2002", movieSize);
        s.put("2003", cyclic);
        s.put("2007", mic);
        s.put("2016", recording ? "1" : "0");
        s.put("3010", "1");
        s.put("3017", "1");
        s.put("9966", "1");
        if (pipSupported) s.put("3028", pipStyle);
        if (copySupported) s.put("9950", copying ? "1" : "0");
        if (otaCapability != null) s.put("3026", otaCapability);
        for (Map.Entry<String, Object> e : s.entrySet()) {
            sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n" + sb + "</Function>\n";
    }

    private static String options(String cmd, String name, String[][] opts) {
        StringBuilder sb = new StringBuilder("<Item>\n<Cmd>" + cmd + "</Cmd>\n<Name>" + name + "</Name>\n<MenuList>\n");
        for (String[] o : opts) {
            sb.append("<Option>\n<Index>").append(o[0]).append("</Index>\n<Id>").append(o[1]).append("</Id>\n</Option>\n");
        }
        return sb.append("</MenuList>\n</Item>\n").toString();
    }

    private String profile() {
        String[][] pip = new String[PIP_STYLES.length][];
        for (int i = 0; i < pip.length; i++) pip[i] = new String[]{PIP_STYLES[i], "PIP " + PIP_STYLES[i]};
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n" + options("1002", "CAPTURESIZE", PHOTO_SIZES)
                + options("2003", "CYCLIC_REC", CYCLIC) + options("3028", "PIP_STYLE", pip) + "</LIST>\n";
    }

    private String movieSizes() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (int i = 0; i < MOVIE_SIZES.length; i++) {
            sb.append("<Item>\n<Name>").append(MOVIE_SIZES[i][0]).append("</Name>\n<Index>").append(i)
                    .append("</Index>\n<Size>").append(MOVIE_SIZES[i][1]).append("</Size>\n<FrameRate>")
                    .append(MOVIE_SIZES[i][2]).append("</FrameRate>\n<Type>1</Type>\n</Item>\n");
        }
        return sb.append("</LIST>\n").toString();
    }

    private String fpath(File f) {
        return "A:\\CARDV\\" + f.getParentFile().getName() + "\\" + f.getName();
    }

    private String local(String fpath) {
        return fpath.replace("A:\\CARDV\\", "").replace("B:\\CARDV\\", "").replace("\\", "/");
    }

    private String fileList() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT);
        for (String folder : new String[]{"Movie", "Photo"}) {
            File[] files = new File(storageRoot(), folder).listFiles();
            if (files == null) continue;
            Arrays.sort(files);
            for (File f : files) {
                sb.append("<ALLFile><File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>").append(fpath(f))
                        .append("</FPATH>\n<SIZE>").append(f.length()).append("</SIZE>\n<TIMECODE>")
                        .append(f.lastModified() / 1000).append("</TIMECODE>\n<TIME>").append(fmt.format(new Date(f.lastModified())))
                        .append("</TIME>\n<ATTR>").append(locked.contains(folder + "/" + f.getName()) ? 33 : 32)
                        .append("</ATTR>\n</File>\n</ALLFile>\n");
            }
        }
        return sb.append("</LIST>\n").toString();
    }

    private boolean delete(String fpath) {
        File f = new File(storageRoot(), local(fpath));
        long size = f.length();
        if (locked.contains(local(fpath)) || !f.isFile() || !f.delete()) return false;
        freeSpace += size;
        return true;
    }

    private void fileRequest(HttpExchange ex, String path, String cmd) throws IOException {
        File f = new File(storageRoot(), URLDecoder.decode(path.substring("/CARDV/".length()), "UTF-8"));
        if (!f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else if ("4001".equals(cmd) || "4002".equals(cmd)) {
            send(ex, 200, "image/jpeg", thumbnail(f));
        } else if ("4005".equals(cmd)) {
            String[] size = MOVIE_SIZES[movieSize][1].split("\\*");
            send(ex, 200, "text/xml", reply(4005, "0", string("Width:" + size[0] + ",Height:" + size[1] + ",FrameRate:"
                    + MOVIE_SIZES[movieSize][2] + ",TrackDuration:" + f.length() / 1000)).getBytes(StandardCharsets.UTF_8));
        } else if ("4003".equals(cmd)) {
            send(ex, 200, "text/xml", reply(4003, delete(fpath(f)) ? "0" : "-1", "").getBytes(StandardCharsets.UTF_8));
        } else {
            download(ex, f, slowLinkMs);
        }
    }

    private static byte[] thumbnail(File f) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(f.getName().hashCode() | 0xFF000000));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Sends the file, or the part a Range header asks for; a Range that can't be read is ignored. */
    public static void download(HttpExchange ex, File f) throws IOException {
        download(ex, f, 0);
    }

    private static void download(HttpExchange ex, File f, long chunkDelayMs) throws IOException {
        long length = f.length();
        long start = 0, end = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int code = 200;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] parts = range.substring(6).split("-", -1);
            start = Long.parseLong(parts[0]);
            if (parts.length > 1 && !parts[1].isEmpty()) end = Math.min(end, Long.parseLong(parts[1]));
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", f.getName().endsWith("JPG") ? "image/jpeg" : "video/mp4");
        ex.sendResponseHeaders(code, end - start + 1);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            long left = end - start + 1;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
                if (chunkDelayMs > 0) sleep(chunkDelayMs);
            }
        }
    }

    /** Firmware upload: keeps the multipart body's file part. */
    private void upload(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int head = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
        int end = text.indexOf("\r\n" + boundary, head);
        int nameAt = text.indexOf("filename=\"") + 10;
        uploadedName = text.substring(nameAt, text.indexOf('"', nameAt));
        uploaded = Arrays.copyOfRange(body, head, end);
        if (damageUploads && uploaded.length > 0) uploaded[0] ^= 1;
        send(ex, 200, "text/xml", reply(3027, "0", "").getBytes(StandardCharsets.UTF_8));
    }

    private static void sleep(long ms) throws IOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new java.io.InterruptedIOException();
        }
    }

    /** XOR of all bytes as two upper-case hex digits: the firmware check of command 3013. */
    public static String bcc(byte[] data) {
        int x = 0;
        for (byte b : data) x ^= b & 0xFF;
        return String.format(Locale.ROOT, "%02X", x);
    }

    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "target/camera");
        StandInCamera camera = new StandInCamera(folder, args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        System.out.println("camera.address=" + camera.appAddress() + " camera.notify.port=" + camera.notifyPort());
        Thread.currentThread().join();
    }
}
