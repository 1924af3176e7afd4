/*
 * Builds camera command URLs, runs blocking HTTP GETs and turns the XML replies into ParseResult
 * objects, strings, maps or bitmaps. Most public commands go through command(), which joins
 * baseUrl, the number and any argument. action() and query() then reduce the parsed reply to one
 * string. One static timeout is shared by every request. A second path keeps a background socket
 * open to the camera's notification port. It splits that stream into Function documents and
 * forwards each Status to the handler set with setEventListener; initNotifySocket and
 * closeNotifySocket start and stop it.
 */
package com.tortetec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The camera's HTTP command client: {@code GET http://<camera>/?custom=1&cmd=N[&par=..][&str=..]}
 * with XML replies. Actions give "success" for Status 0, else the Status; queries give the reply's
 * Value or String; every command gives null when the camera does not answer.
 */
public class WifiCommand {

    private static final String TAG = "WifiCommand";
    /** Port of the camera's notification channel; the setting camera.notify.port changes it. */
    public static final int NOTIFY_PORT = 3333;
    /** The camera's custom commands that have no standard number. */
    public static final int CMD_CHANGE_MEMORY = 9951;
    public static final int CMD_UPGRADE_PARAM = 9952;
    public static final int CMD_GPS_INTERVAL = 9953;
    public static final int CMD_BRC_LEVEL = 9954;
    public static final int CMD_RTSP_AUDIO = 9955;
    public static final int CMD_QUERY_MODE = 9956;
    public static final int CMD_QUERY_STATUS = 9957;
    public static final int CMD_UNLOCK = 9958;

    /**
     * Milliseconds for both the connect and the read of every GET. setWificmdTimeout replaces it
     * for connections opened afterwards, on any thread.
     */
    private static int timeout = 5000;
    /**
     * Read by the notification thread for each message and copied to a local there, so a
     * concurrent removeEventListener cannot clear it between the check and the send.
     */
    private static Handler eventHandler;
    /**
     * The running listener thread and its socket, changed only under the class lock. This lets
     * close interrupt a blocked read and lets a replaced thread see that it is no longer current.
     */
    private static Thread notifyThread;
    private static Socket notifySocket;
    /**
     * Told after each sendSockectHB whether the camera answered.
     */
    private static SocketHBModel hbCallback;

    /**
     * The address may carry a port, since readNotifications strips one. Callers append the command
     * number and then any &par or &str argument.
     */
    public static String baseUrl() {
        return "http://" + Util.getDeciceIP() + "/?custom=1&cmd=";
    }

    /** Raw GET of a camera URL; the body as text, null on any failure. */
    public static String excute(String url) {
        // The body is decoded as UTF-8 whatever charset the reply declares.
        byte[] body = get(url);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /**
     * A status other than 200 and any IOException both give null, so a refused request and a
     * timeout look the same to callers.
     */
    private static byte[] get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop; the whole body is
                // buffered in memory before it is returned.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " failed: " + e);
            return null;
        } finally {
            // Disconnect runs on every path, including the early return for a status other than
            // 200.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Example: command(2002, par("1")) fetches baseUrl() + "2002&par=1". A failed GET gives null
     * from excute, and so null from parse.
     */
    private static ParseResult command(int cmd, String args) {
        return parse(excute(baseUrl() + cmd + args));
    }

    /**
     * Example: a reply with Status 0 gives "success" and Status 3 gives "3". No reply, or a reply
     * without a Status element, gives null.
     */
    private static String action(int cmd, String args) {
        ParseResult r = command(cmd, args);
        if (r == null || r.getStatus() == null) return null;
        return "0".equals(r.getStatus()) ? "success" : r.getStatus();
    }

    /**
     * Falls back to the Status text when the reply has no answer, so a caller can receive a status
     * code where it expects a value.
     */
    private static String query(int cmd, String args) {
        ParseResult r = command(cmd, args);
        if (r == null || r.getStatus() == null) return null;
        String answer = r.getAnswer();
        return answer != null ? answer : r.getStatus();
    }

    /**
     * The value is appended with string conversion and no URL encoding, so it must already be safe
     * in a URL; free text goes through str.
     */
    private static String par(Object p) {
        return "&par=" + p;
    }

    /**
     * URLEncoder turns spaces into + and escapes reserved characters. The catch keeps the raw text
     * if the charset lookup fails, which cannot happen for UTF-8 because every Java platform
     * supports it.
     */
    private static String str(String s) {
        try {
            return "&str=" + URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return "&str=" + s;
        }
    }

    /**
     * true sends &par=1 and false sends &par=0.
     */
    private static String flag(boolean b) {
        return par(b ? 1 : 0);
    }

    /** Parses a camera XML reply; null for no or unreadable input. */
    public static ParseResult parse(String xml) {
        // Blank input returns null before any parser is created, just as a failed GET does.
        if (xml == null || xml.trim().isEmpty()) return null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml.trim()));
            ParseResult result = new ParseResult();
            String lastCmd = null;
            String name = null;
            StringBuilder text = new StringBuilder();
            // Only leaf elements are recorded. A start tag sets name and clears text, and an end
            // tag counts only when it matches that name. name is then cleared, so the end tag of
            // an enclosing element is skipped.
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    text.setLength(0);
                } else if (e == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (e == XmlPullParser.END_TAG) {
                    String end = parser.getName();
                    if (end.equals(name)) {
                        String value = text.toString().trim();
                        // Example: <Function><Cmd>3014</Cmd><Status>0</Status></Function> passes
                        // (Cmd, 3014, 3014) and then (Status, 0, 3014). Each field after a Cmd is
                        // tagged with that command until the next Cmd, and Function itself is
                        // skipped.
                        if ("Cmd".equals(end)) lastCmd = value;
                        result.putField(end, value, lastCmd);
                    }
                    name = null;
                }
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "parse failed: " + e);
            return null;
        }
    }

    public static String mode_change(int mode) { return action(3001, par(mode)); }

    /**
     * Returns a new HashMap copy of all parsed fields, or null when there is no parsed reply.
     */
    public static Map capture() {
        ParseResult r = command(1001, "");
        return r == null ? null : new HashMap<>(r.getFields());
    }

    /**
     * The reply to command 2018 is fetched raw, not parsed, and the whole body is held in memory
     * behind the returned stream.
     */
    public static InputStream takePicOnrecord() {
        byte[] body = get(baseUrl() + 2018);
        return body == null ? null : new ByteArrayInputStream(body);
    }

    public static String movie_rec_trigger_rawenc() { return action(2017, ""); }

    public static String record(String par) { return action(2001, par(par)); }

    public static ParseResult query_movie_size() { return command(3030, ""); }

    public static Map<String, String> query_cur_status() {
        ParseResult r = command(3014, "");
        // The LinkedHashMap copy keeps the iteration order of the ParseResult map.
        return r == null ? null : new LinkedHashMap<>(r.getCmdStatusMap());
    }

    public static String get_battery() { return query(3019, ""); }
    public static String max_record_time() { return query(2009, ""); }
    public static String free_pic_num() { return query(1003, ""); }
    public static String movie_ev(String ev) { return action(2005, par(ev)); }
    public static ParseResult filelist() { return command(3015, ""); }
    /** The path comes URL-encoded from the callers. */
    public static String delete_one(String path) { return action(4003, "&str=" + path); }
    public static String delete_all() { return action(4004, ""); }

    public static Map get_ssid_passphrase() {
        ParseResult r = command(3029, "");
        return r == null ? null : new HashMap<>(r.getFields());
    }

    public static String set_ssid(String ssid) { return action(3003, str(ssid)); }
    public static String set_passphrase(String pwd) { return action(3004, str(pwd)); }
    public static String motion_detect(boolean on) { return action(2006, flag(on)); }
    public static String movie_audio(boolean on) { return action(2007, flag(on)); }
    public static String dateimprint(String p) { return action(2008, par(p)); }
    public static String movie_hdr(int p) { return action(2004, par(p)); }
    public static String poweroff(String p) { return action(3007, par(p)); }
    public static String cyclic_rec(String p) { return action(2003, par(p)); }
    public static String movie_rec_size(String p) { return action(2002, par(p)); }
    public static String capturesize(String p) { return action(1002, par(p)); }
    public static String movie_gsensor_sens(String p) { return action(2011, par(p)); }
    public static String tvformat(String p) { return action(3009, par(p)); }
    public static String sysreset() { return action(3011, ""); }
    public static String format(int storage) { return action(3010, par(storage)); }
    public static String set_auto_recording(boolean on) { return action(2012, flag(on)); }
    public static String disk_free_space(int storage) { return query(3017, par(storage)); }
    public static String version() { return query(3012, ""); }
    /**
     * cmd must be a decimal command number; otherwise Integer.parseInt throws
     * NumberFormatException before any request is made.
     */
    public static String get_card_status(String cmd) { return query(Integer.parseInt(cmd), ""); }

    public static String set_date(String year, String month, String day) {
        // The three parts are joined with - before encoding, and URLEncoder leaves - unchanged.
        return action(3005, str(year + "-" + month + "-" + day));
    }

    public static String set_time(String hour, String minute, String second) {
        // Example: 12, 30 and 05 become 12:30:05, which is sent as &str=12%3A30%3A05 because the
        // colon is encoded.
        return action(3006, str(hour + ":" + minute + ":" + second));
    }

    public static String language(String p) { return action(3008, par(p)); }
    public static String movie_recording_time() { return query(2016, ""); }

    public static String movie_file_info(String fileUrl) {
        // This command goes to the file's own URL, so fileUrl must not carry a query string of its
        // own. Only the reply's answer is returned.
        ParseResult r = parse(excute(fileUrl + "?custom=1&cmd=4005"));
        return r == null ? null : r.getAnswer();
    }

    /**
     * The reply is discarded, so the caller learns nothing about success.
     */
    public static void reconnect_wifi() { action(3018, ""); }
    public static String remove_user() { return action(3023, ""); }

    /** Menu profile (3031): command number to its options, option value to label, in order. */
    public static TreeMap get_pofile() {
        // Parsed by its own loop instead of parse, so that each Index can be paired with the Id
        // that follows it under the current Cmd.
        String xml = excute(baseUrl() + 3031);
        if (xml == null) return null;
        // Keys are command numbers held as strings, so the TreeMap orders them as text: "10" would
        // sort before "9".
        TreeMap<String, LinkedHashMap<String, String>> profile = new TreeMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml.trim()));
            String cmd = null, index = null, name = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (e == XmlPullParser.TEXT && name != null) {
                    String text = parser.getText().trim();
                    // Whitespace between tags is skipped; continue still runs parser.next() in the
                    // loop update.
                    if (text.isEmpty()) continue;
                    if ("Cmd".equals(name)) {
                        cmd = text;
                        // A repeated Cmd replaces its earlier option map with an empty one.
                        profile.put(cmd, new LinkedHashMap<>());
                    } else if ("Index".equals(name)) {
                        index = text;
                    } else if ("Id".equals(name) && cmd != null && index != null) {
                        // Example: <Cmd>2002</Cmd> followed by <Index>0</Index><Id>A</Id> adds 0
                        // -> A under 2002. An Id seen before any Cmd and Index is ignored.
                        profile.get(cmd).put(index, text);
                    }
                } else if (e == XmlPullParser.END_TAG) {
                    // Clearing name at each end tag keeps text that follows a closing tag from
                    // being credited to that element.
                    name = null;
                }
            }
        } catch (Exception e) {
            // Any parse error discards the partial profile and returns null.
            Log.e(TAG, "3031 parse failed: " + e);
            return null;
        }
        return profile;
    }

    public static String heartbeat() { return query(3016, ""); }
    public static String save_menuinfo() { return action(3021, ""); }
    public static String get_updatefw_path() { return query(3026, ""); }
    public static String fwupdate() { return action(3013, ""); }
    public static String get_hw_cap() { return query(3022, ""); }

    /**
     * Both image fetches append a fixed command to the file's URL and decode the raw bytes.
     * BitmapFactory returns null when the bytes are not an image, so null means either no reply or
     * no image.
     */
    public static Bitmap getScreenImageFromURL(String fileUrl) {
        byte[] body = get(fileUrl + "?custom=1&cmd=4002");
        return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
    }

    public static Bitmap getThumbnailImageFromURL(String fileUrl) {
        byte[] body = get(fileUrl + "?custom=1&cmd=4001");
        return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
    }

    public static String set_station_mode(boolean on) { return action(3032, flag(on)); }

    public static String send_hotspot_ssid_pwd(String ssid, String pwd) {
        // The SSID and the password are joined with a colon and encoded together, so the colon is
        // sent as %3A.
        return action(3033, str(ssid + ":" + pwd));
    }

    /** Live-view links (2019): MovieLiveViewLink and PhotoLiveViewLink. */
    public static Map get_liveView_FMT() {
        ParseResult r = command(2019, "");
        // Unlike action, a reply whose Status is not 0 also gives null here, so callers only see
        // the fields of a successful reply.
        if (r == null || !"0".equals(r.getStatus())) return null;
        return new HashMap<>(r.getFields());
    }

    public static void setVideoBlockLevel(int level) {
        Log.e(TAG, "video block level " + level);
    }

    public static void setWificmdTimeout(int millis) {
        timeout = millis;
    }

    public static String qryMode() { return query(CMD_QUERY_MODE, ""); }
    public static String qryStatus() { return query(CMD_QUERY_STATUS, ""); }

    /** A camera command by number; its reply's Value or String. */
    public static String customCommand(String cmd) { return query(Integer.parseInt(cmd), ""); }

    public static void setHBCallback(SocketHBModel callback) {
        hbCallback = callback;
    }

    public static String devAPPSessionOpen() { return action(3035, ""); }
    public static String devAPPSessionClose() { return action(3036, ""); }

    /**
     * Runs the heartbeat request on the calling thread, so it blocks for up to the timeout. The
     * callback gets true for any reply that carries a Status, even a non-zero one.
     */
    public static void sendSockectHB() {
        String reply = heartbeat();
        if (hbCallback != null) hbCallback.onHeartbeat(reply != null);
    }

    /** Upgrade parameters of firmware type 1 or 2, as JSON in the reply's String. */
    public static ParseResult upgradeParame(int type) { return command(CMD_UPGRADE_PARAM, par(type)); }

    public static String setMovieBRCLevel(int level) { return action(CMD_BRC_LEVEL, par(level)); }
    public static String setMoviePipStyle(String style) { return action(3028, par(style)); }
    public static String qryGps(String interval) { return action(CMD_GPS_INTERVAL, str(interval)); }
    public static String setRTSPAudio(int level) { return action(CMD_RTSP_AUDIO, par(level)); }

    /** Switches storage (0 eMMC, 1 card); the Status itself, "0" when done. */
    public static String change_memory_status(int storage) {
        ParseResult r = command(CMD_CHANGE_MEMORY, par(storage));
        return r == null ? null : r.getStatus();
    }

    /**
     * The path is appended exactly as given, like in delete_one.
     */
    public static String unlock(String path) { return action(CMD_UNLOCK, "&str=" + path); }

    /**
     * Only one handler is kept; a second call replaces the first.
     */
    public static void setEventListener(Handler handler) {
        eventHandler = handler;
    }

    public static void removeEventListener() {
        eventHandler = null;
    }

    /**
     * Listens on the camera's notification channel; each notification's Status is posted to the
     * event handler as the message's obj.
     */
    public static synchronized void initNotifySocket() {
        // While a listener thread is alive this returns at once under the class lock, so repeated
        // calls keep a single connection.
        if (notifyThread != null && notifyThread.isAlive()) return;
        notifyThread = new Thread(WifiCommand::readNotifications, "camera-notify");
        // A daemon thread does not hold up shutdown of the VM.
        notifyThread.setDaemon(true);
        notifyThread.start();
    }

    /**
     * Closing the socket makes the listener's blocked read throw, which ends its loop. Clearing
     * notifyThread tells a listener that is still connecting that it was cancelled, and lets
     * initNotifySocket start a fresh one.
     */
    public static synchronized void closeNotifySocket() {
        try {
            if (notifySocket != null) notifySocket.close();
        } catch (IOException ignored) {
        }
        notifySocket = null;
        notifyThread = null;
    }

    private static void readNotifications() {
        // Drops any :port suffix from the HTTP address, because the notification channel uses its
        // own port.
        String host = Util.getDeciceIP().split(":")[0];
        // Integer.getInteger reads a system property and falls back to NOTIFY_PORT when the
        // property is absent or not a number.
        int port = Integer.getInteger("camera.notify.port", NOTIFY_PORT);
        try (Socket socket = new Socket(host, port)) {
            synchronized (WifiCommand.class) {
                // If closeNotifySocket or a newer initNotifySocket ran while this thread was
                // connecting, it returns here, and try-with-resources closes its socket.
                if (notifyThread != Thread.currentThread()) return;
                notifySocket = socket;
            }
            InputStream in = socket.getInputStream();
            StringBuilder pending = new StringBuilder();
            byte[] buf = new byte[1024];
            int n;
            // read returns -1 when the camera closes the connection, which ends the loop normally.
            while ((n = in.read(buf)) > 0) {
                pending.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                int end;
                // Notifications are framed by </Function>, and one read may hold part of one or
                // several. Complete ones are cut off and the rest stays pending. Example: pending
                // x<Function><Status>5</Status></Function><Fu yields one document and keeps <Fu.
                while ((end = pending.indexOf("</Function>")) >= 0) {
                    String xml = pending.substring(0, end + "</Function>".length());
                    pending.delete(0, end + "</Function>".length());
                    // Text before the first < is dropped so the parser starts at a tag; Math.max
                    // keeps the whole string when it has no <.
                    ParseResult r = parse(xml.substring(Math.max(0, xml.indexOf("<"))));
                    Handler handler = eventHandler;
                    if (r != null && r.getStatus() != null && handler != null) {
                        // The message's what is 1 and its obj is the Status string.
                        handler.sendMessage(Message.obtain(handler, 1, r.getStatus()));
                    }
                }
            }
        } catch (IOException e) {
            // Any socket error ends the thread, including the one closeNotifySocket causes; it
            // does not reconnect by itself.
            Log.e(TAG, "notify channel closed: " + e);
        }
    }

}
