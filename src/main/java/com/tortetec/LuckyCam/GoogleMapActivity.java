/*
 * Plays a video, either a local file or a remote URL, and for local files reads the GPS samples
 * stored inside the file and draws them as a track on a Google map whose marker follows playback.
 * For a local MP4 or TS file, a worker thread fills the index-aligned latList and longtidudeList
 * in decimal degrees, smooths jumps with matchLatLngData, then posts message 1 to eventHandler.
 * The handler reveals the map and calls getAddress. getAddress decides on another thread whether
 * the first point lies in China, then runs drawLineGoogle on the UI thread; if getMapAsync has not
 * delivered the map yet, the draw is parked in mPendingInChina and done by onMapReady. After
 * drawing, a Timer moves and turns the marker every second, using the playback second as an index
 * into latLngAll. The screen also deletes, shares or downloads (with resume) the video, and can
 * switch to VideoActivity at the current position.
 */
package com.tortetec.LuckyCam;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelveren.android.corebase.share.XShare;
import com.pelveren.map.XMap;
import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XVideoView;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.UnknownBox;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tortetec.CommonDialog;
import com.tortetec.CustomDialogHint;
import com.tortetec.MyApp;
import com.tortetec.NVTKitModel;
import com.tortetec.base.BaseActivity;
import com.tortetec.tsparse.TSParse;
import com.tortetec.util.FileUtils;
import com.tortetec.util.GPSUtil;
import com.tortetec.ota.net.NetUtil;
import com.tortetec.util.RC4;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.BufferedInputStream;
import com.pelveren.map.util.ConvertUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Receives every button tap through onClick and the asynchronously created map through onMapReady.
 * Most state lives in fields shared by the UI thread, the parsing thread and the marker Timer.
 */
public class GoogleMapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {
    /**
     * Latitudes in signed decimal degrees, with south negative. The list stays index-aligned with
     * longtidudeList: every add here has a matching add there, and matchLatLngData and
     * drawLineGoogle read both lists at the same index.
     */
    private List<Double> latList = new ArrayList<>();
    private List<Double> longtidudeList = new ArrayList<>();
    private List<Float> angleList = new ArrayList<>();
    /**
     * Offsets of GPS records read from an MP4's index box, kept as hex strings and parsed later
     * with radix 16; entries are appended and never cleared.
     */
    private List<String> headList = new ArrayList<>();
    private RelativeLayout showMap;
    private String url;
    private ImageView dow;
    private boolean isOnlineFile;
    private ToastComon toastComon;
    /**
     * True only when the launching extra type equals "local"; it decides whether the map fragment
     * is set up, whether GPS is parsed and which action icons show.
     */
    private boolean isLocalFile;
    private String local;
    private String path;
    private ImageView ivShare;
    private ImageView ivDelete;
    private Button goToBaiduMapBtn;
    private ImageView ivDow;
    private String name;
    private String type;
    /**
     * A main-looper handler created only near the end of a successful drawLineGoogle. The replay
     * and timer code reach it only once mPolyLines holds points.
     */
    private Handler mHandler;
    /**
     * Playback position handed over by the previous screen; -1 means start from the beginning, and
     * any other value is sought to once the player is prepared.
     */
    private long currentPosition;
    private String attr;
    private CommonDialog dialog;
    /**
     * Raw byte count from the size extra, used for the free-space and size-limit checks before
     * download. videoSize is replaced by its Formatter text and compared as text after download.
     */
    private long fileSize;
    private String videoSize;
    /**
     * Set when the player reports an error; while the player is not playing, it blocks sharing.
     */
    private boolean isBadFile = false;
    /**
     * Expected plaintext of the probe field: a key is accepted only when decrypting the probe with
     * it yields exactly this text.
     */
    private String PLAINCODE = "luckychip";

    /**
     * Once a key matches, this stays true together with latLongKey for the rest of the activity.
     * Later records then skip the probe and use the text layout; tsParser does not reset it.
     */
    private boolean isEncrypted = false;
    private String latLongKey = "";
    /**
     * Candidate keys, tried in array order; the first whose decryption of the probe equals
     * PLAINCODE is kept in latLongKey.
     */
    private String[] latLongKeys = new String[]{
            "luckychip gps","customer aa gps","customer bb gps","customer cc gps","customer dd gps","customer ee gps","customer ff gps","customer gg gps","customer hh gps","customer ii gps","customer jj gps","customer kk gps",
            "customer ll gps","customer mm gps","customer nn gps","customer oo gps","customer pp gps","customer qq gps","customer rr gps","customer ss gps"};
    /**
     * Dialog id passed to showDialog and matched by case 0 in onCreateDialog.
     */
    public static final int progress_bar_type = 0;
    private DownloadFileFromURL downloadFileFromURL;
    /**
     * Local target of the current download; it is deleted on cancel, on error and when the size
     * check after download fails.
     */
    private File cancleFile;
    private File mFile;
    /**
     * Opened by tsParser and read by getRandomData and both record readers, which seek to absolute
     * offsets. They can only run between tsParser's open and its close.
     */
    private RandomAccessFile randomAccessFile;
    /**
     * Receives message 1 when parsing ends and the delayed finish for online 4K video; onDestroy
     * removes all of its callbacks.
     */
    MyHandler eventHandler = new MyHandler(this);

    private SupportMapFragment mapFragment;

    Polyline mPolylineGoogle;
    PolylineOptions polylineOptionsGoogle;
    Marker markerGoogle;
    Timer timer;
    private ArrayList<LatLng> mPolyLines;
    /**
     * One LatLng per parsed sample, including points near 0,0, so the timer can use the playback
     * second as an index. mPolyLines holds only the points that are drawn.
     */
    private ArrayList<LatLng> latLngAll = new ArrayList<>();
    private GoogleMap mMap;
    private int originDrawableId;
    private int endDrawableId;
    private static final double DISTANCE = 0.00002;
    private static final int TIME_INTERVAL = 150;
    private static final String TAG = "GoogleMapActivity";
    private XVideoView player;
    /**
     * Fixed stride of the record scan in tsParser: record i starts at i times this many bytes.
     */
    private int MRCCOUNT = 188;
    /**
     * Hex text that the first three bytes of a record must equal before any field is read.
     * bytesToHexString emits lowercase, and these digits compare the same either way.
     */
    private String TSFLAG = "474300";

    /**
     * Only remote videos of at least 3840 by 2160 count. The check reads the player's video size,
     * so it is meaningful only once the player is prepared.
     */
    private boolean isONlineHighResolutionVideo() {
        return !isLocalFile && player.getVideoWidth() >= 3840 && player.getVideoHeight() >= 2160;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XMap.initialize(getApplicationContext());
        setContentView(R.layout.activity_google_map);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Watches Wi-Fi state for the whole life of the screen; onDestroy unregisters it.
        registerReceiver(mReceiver, filter);

        // Looked up before initView, which hides it.
        showMap = (RelativeLayout) findViewById(R.id.show_map);

        toastComon = ToastComon.createToastConfig();
        // initView must run first, because initData calls initPlayer and sets visibility on icons
        // that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        // -1 when the caller passed no position.
        currentPosition = getIntent().getLongExtra("currentPosition", -1);
        Log.e(TAG, "currentPosition:" + currentPosition);
        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so this screen needs extras from its caller.
        isOnlineFile = bundle.getBoolean("isLive", false);
        name = bundle.getString("name");
        local = bundle.getString("local");
        url = bundle.getString("url");
        path = bundle.getString("path");
        type = bundle.getString("type");
        attr = bundle.getString("attr");
        videoSize = bundle.getString("size");
        // Only local files get the map fragment, so onMapReady, and with it any drawing, can
        // happen only on this path.
        if ("local".equals(type)) {
            isLocalFile = true;
            //地图控件设置，采用嵌入地图方式
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } else {
            isLocalFile = false;
        }
        // The player is set up for every file, local or remote; GPS parsing below happens only for
        // local files.
        initPlayer();
        // fileSize takes the byte count before videoSize is overwritten with Formatter text.
        // Long.parseLong throws on non-numeric text.
        if (videoSize != null) {
            fileSize = Long.parseLong(videoSize);
        }
        if (!TextUtils.isEmpty(videoSize)) {
            videoSize = Formatter.formatFileSize(MyApp.context, Long.valueOf(videoSize));
        }
        if (isLocalFile) {
            ivShare.setVisibility(View.VISIBLE);

            ivDow.setVisibility(View.GONE);
            if (!isOnlineFile) {
                // Only the upper- or lower-case mp4 suffix matches. Any exception in this worker,
                // such as a failed box parse or a bad number, is swallowed, and no message is
                // posted.
                if (name.endsWith("MP4") || name.endsWith("mp4")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getVideoInfo(true);
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                } else if (name.contains("TS")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Output from an earlier run is removed first, so an existing tspes
                            // file after TSParse.parse means this run produced it. Otherwise
                            // tsParser falls back to reading the video file itself.
                            String tsPath = Util.path + File.separator + "tspes";
                            if (FileUtils.isFileExist(tsPath))
                                FileUtils.deleteFile(tsPath);
                            TSParse.parse(url, tsPath);
                            if (FileUtils.isFileExist(tsPath))
                                tsParser(tsPath);
                            else tsParser("");
                        }
                    }).start();
                }
            }
        } else {
            ivShare.setVisibility(View.GONE);
            findViewById(R.id.tv_play_location).setVisibility(View.GONE);
            ivDow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Length of the file tsParser scans; it sets how many records are read.
     */
    private long mFileSize = 0;
    /** Whether the track waiting for the map starts in China; null while none waits. */
    private Boolean mPendingInChina;
    /**
     * Reads every fixed-size record of the extracted stream (or of the raw file) and decodes
     * latitude and longitude from each record that starts with TSFLAG. With more than two samples,
     * it smooths them and posts message 1. It runs on a worker thread and clears the coordinate
     * lists first, but keeps the key state.
     */
    private void tsParser(String tsPath) {
        latList.clear();
        longtidudeList.clear();
        // An empty path signals that extraction produced no file.
        if ("".equals(tsPath)) {
            mFile = new File(url);
        } else {
            mFile = new File(tsPath);
        }
        mFileSize = mFile.length();
        try {
            // A FileNotFoundException is only logged; the reads below still go through
            // randomAccessFile.
            randomAccessFile = new RandomAccessFile(mFile, "rw");//创捷随机读写类

        } catch (FileNotFoundException e) {
            Log.e(TAG, "tsParser: FileNotFoundException");
            e.printStackTrace();
        }
        if (!isEncrypted) {
            // Probe: 16 bytes at offset 98, cut at the first zero byte, turned back into text and
            // tried against each key. A probe whose first byte is zero becomes null, and the file
            // is read as plain.
            String tmp = getValidString(bytesToHexString(getRandomData(98, 16)));
            String cmp = hexStringToString(tmp);
            Log.e(TAG, "tsParser encryption : " + cmp);
            if (cmp != null) {
                // Stops at the first key that decrypts the probe to PLAINCODE; when none matches,
                // the file is read with the plain layout.
                for (int i = 0; i < latLongKeys.length; i++) {
                    String readStr = RC4.enRC4LuckyCamNext(cmp, latLongKeys[i]);//解码
                    if (PLAINCODE.equals(readStr)) {
                        latLongKey = latLongKeys[i];
                        isEncrypted = true;
                        break;
                    }
                }
            }
        }

        // Integer division drops a trailing partial record. For example, a 1000-byte file with the
        // 188-byte stride gives 5 records, at offsets 0, 188, 376, 564 and 752.
        int maxIndex = (int) (mFileSize / MRCCOUNT);
        Log.e(TAG, "tsParser: " + maxIndex);
        for (int i = 0; i < maxIndex; i++) {
            String[] MRCStr;
            if (isEncrypted) {
                // The encrypted layout stores each coordinate as 20 bytes of text, the plain
                // layout as 4 bytes of a little-endian float; both share the marker and direction
                // offsets.
                MRCStr = readEncryptedMRCTypeString(i * MRCCOUNT);
            } else {
                MRCStr = readMRCTypeString(i * MRCCOUNT);
            }
            // Records without the marker add nothing, so the lists hold one entry per matching
            // record.
            if (TSFLAG.equals(MRCStr[0])) {
                String latStr = MRCStr[11];
                String longStr = MRCStr[12];
                // An encrypted field that begins with a zero byte leaves its slot null: no fix.
                if (latStr == null || longStr == null) continue;
                // Encrypted values are decimal text after RC4, while plain ones are raw float
                // bits. A value that is not a number throws NumberFormatException out of tsParser.
                float la1 = 0;
                float lo1 = 0;
                if (isEncrypted) {
                    la1 = Float.parseFloat(latStr);
                    lo1 = Float.parseFloat(longStr);
                } else {
                    la1 = hexStr2Float(latStr);
                    lo1 = hexStr2Float(longStr);
                }
                String longDirection = MRCStr[9];
                String latDirection = MRCStr[8];

                ////精度(经度)
                double dstart_lat = Math.floor(lo1 / 100); // 截取度
                double dflo1 = Math.floor(lo1) % 100.0 / 60.0;// 截取分
                double dmiao1 = (lo1 - Math.floor(lo1)) / 60;
                // Only the byte "45" gives the east branch; any other value, null included, gives
                // a negative, west longitude.
                if ("45".equals(longDirection)) {
                    // 东经
                    longtidudeList.add(dstart_lat + dflo1 + dmiao1);
                } else {
                    // 西经
                    longtidudeList.add(-(dstart_lat + dflo1 + dmiao1));
                }
                // ////纬度
                double dstart_lon = Math.floor(la1 / 100); // 截取度
                double dfla1 = Math.floor(la1) % 100.0 / 60.0;// 截取分
                double dmiao2 = (la1 - Math.floor(la1)) / 60;
                // Only "53" gives a negative, south latitude; anything else is north.
                if ("53".equals(latDirection)) {
                    // 南纬
                    latList.add(-(dstart_lon + dfla1 + dmiao2));
                } else {
                    // 北纬
                    latList.add(dstart_lon + dfla1 + dmiao2);
                }
            }

        }
        // With two or fewer samples, no message is sent and the map stays hidden. The loop starts
        // at 1 because matchLatLngData compares each point with the one before it.
        if (latList.size() > 2) {
            for (int i = 1; i < latList.size(); i++) {
                matchLatLngData(i);
            }
            eventHandler.obtainMessage(1).sendToTarget();
        }
        // Closed only after every read, since the record readers need it open.
        try {
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the encrypted layout of the record at pos into a 15-slot array. Slot 0 is the hex of
     * the first three bytes. Only when it equals TSFLAG are the other slots filled: 7, 8 and 9
     * from single bytes at pos+34, +35 and +36, and 11 and 12 from decrypted text in the 20 bytes
     * at pos+38 and pos+58. All other slots stay null.
     */
    private String[] readEncryptedMRCTypeString(long pos) {
        String[] reslut = new String[15];

        byte[] cmp = new byte[3];
        byte[] results = new byte[1];
        byte[] results1 = new byte[1];
        byte[] results2 = new byte[1];

        byte[] read = new byte[20];
        byte[] read2 = new byte[20];

        try {
            randomAccessFile.seek(pos);
            randomAccessFile.read(cmp);
            reslut[0] = bytesToHexString(cmp);
            if (TSFLAG.equals(reslut[0])) {
                pos += 34;
                randomAccessFile.seek(pos);
                randomAccessFile.read(results);
                reslut[7] = bytesToHexString(results);

                pos += 1;
                randomAccessFile.seek(pos);
                randomAccessFile.read(results1);
                reslut[8] = bytesToHexString(results1);

                pos += 1;
                randomAccessFile.seek(pos);
                randomAccessFile.read(results2);
                reslut[9] = bytesToHexString(results2);

                pos += 2;
                randomAccessFile.seek(pos);
                randomAccessFile.read(read);
                // The field ends at its first zero byte; the hex up to that point is turned back
                // into UTF-8 text before decryption.
                String tmp = getValidString(bytesToHexString(read));
                String cmp3 = hexStringToString(tmp);
                reslut[11] = cmp3;
                if (cmp3 != null) {
                    // Decrypted with the key that passed the probe; an empty field stays null.
                    reslut[11] = RC4.enRC4LuckyCamNext(cmp3, latLongKey);
                }

                pos += 20;
                randomAccessFile.seek(pos);
                randomAccessFile.read(read2);
                String tmp2 = getValidString(bytesToHexString(read2));
                String cmp4 = hexStringToString(tmp2);
                reslut[12] = cmp4;
                if (cmp4 != null) {
                    reslut[12] = RC4.enRC4LuckyCamNext(cmp4, latLongKey);
                }

                Log.e(TAG, "tsParser readMRCTypeString: " + Arrays.toString(reslut));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reslut;
    }

    /**
     * Plain layout of the same record: the same marker and direction bytes, then two 4-byte raw
     * values at pos+38 and pos+42, kept as hex for hexStr2Float.
     */
    private String[] readMRCTypeString(long pos) {
        String[] reslut = new String[15];

        byte[] cmp = new byte[3];
        byte[] results = new byte[1];
        byte[] results1 = new byte[1];
        byte[] results2 = new byte[1];

        byte[] read = new byte[4];
        byte[] read2 = new byte[4];

        try {
            randomAccessFile.seek(pos);
            randomAccessFile.read(cmp);
            reslut[0] = bytesToHexString(cmp);
            if (TSFLAG.equals(reslut[0])) {
                pos += 34;
                randomAccessFile.seek(pos);
                randomAccessFile.read(results);
                reslut[7] = bytesToHexString(results);

                pos += 1;
                randomAccessFile.seek(pos);
                randomAccessFile.read(results1);
                reslut[8] = bytesToHexString(results1);

                pos += 1;
                randomAccessFile.seek(pos);
                randomAccessFile.read(results2);
                reslut[9] = bytesToHexString(results2);

                pos += 2;
                randomAccessFile.seek(pos);
                randomAccessFile.read(read);
                reslut[11] = bytesToHexString(read);

                pos += 4;
                randomAccessFile.seek(pos);
                randomAccessFile.read(read2);
                reslut[12] = bytesToHexString(read2);

                Log.e(TAG, "readMRCTypeString: " + Arrays.toString(reslut));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reslut;
    }

    //获取指定位置byte
    public byte[] getRandomData(long offset, int length) {
        // Reads length bytes at offset from the open randomAccessFile. After an I/O error, or a
        // short read near the end of the file, the unread tail stays zero.
        byte[] data = new byte[length];

        try {
            randomAccessFile.seek(offset);
            randomAccessFile.read(data);
        } catch (IOException e) {
            e.printStackTrace();
            return data;
        }
        return data;
    }

    /**
     * Gives two lowercase hex digits per byte, high nibble first, so {0x0A, 0xFF} becomes "0aff".
     * A null or empty array gives null, not an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    //根据范围字节进行读取某部分字节
    public static String read(int start, int end, String gpsPath) {
        // Positions are 1-based and inclusive: skip(start - 1) puts the first byte read at
        // zero-based offset start - 1, so read(5, 5, p) returns the hex of the fifth byte. Errors
        // are only logged, and the zero-filled buffer is still returned as hex.
        byte[] b = new byte[end - start + 1];
        try {
            FileInputStream fileInputStream = new FileInputStream(gpsPath);
            BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
            inputStream.skip(start - 1);
            inputStream.read(b, 0, end - start + 1);
            fileInputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesToHexString(b);
    }

    /**
     * Same 1-based, inclusive read as read, but with long positions so offsets past the int range
     * work. Each call opens and closes the file, so getVideoInfo opens it once per field.
     */
    public static String readBigFile(long start, long end, String gpsPath) {
        byte[] b = new byte[(int) (end - start + 1)];
        try {
            FileInputStream fileInputStream = new FileInputStream(gpsPath);
            BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
            inputStream.skip(start - 1);
            inputStream.read(b, 0, (int) (end - start + 1));
            fileInputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bytesToHexString(b);
    }

    /**
     * Finds the GPS index in an MP4's movie box, then reads each indexed record directly from the
     * file with readBigFile. For each record it picks one of two layouts, probes for encryption
     * until a key is found, decodes latitude and longitude and smooths the new point. When a movie
     * box exists, it finally posts message 1 whatever the count.
     */
    private void getVideoInfo(boolean isMp4) {
        IsoFile isoFile = null;
        try {
            // An I/O failure leaves isoFile null, so getMovieBox throws, and the caller's empty
            // catch ends the parse with nothing drawn.
            isoFile = new IsoFile(url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        MovieBox moovBox = isoFile.getMovieBox();
        if (moovBox != null) {
            List<UnknownBox> list = moovBox.getBoxes(UnknownBox.class);
            // The last UnknownBox inside the movie box is read as the GPS index; an empty list
            // throws.
            UnknownBox gpsBox = list.get(list.size() - 1);
            byte[] bytes = gpsBox.getData().array();
            // Four zero bytes in front shift the hex text, so the characters read below line up
            // with data bytes that are four positions earlier.
            byte[] datas = new byte[bytes.length + 7];
            System.arraycopy(bytes, 0, datas, 4, bytes.length);
            String info = bytesToHexString(datas);

            // The entry count is the 32-bit big-endian value in data bytes 4 to 7. Entry j starts
            // at data byte 8 + 8j, and only its first 4 bytes, a file offset, are kept. For
            // example, a count of 00000002 yields offsets from data bytes 8 and 16.
            String packSize = info.substring(16, 24);
            int i = Integer.parseInt(packSize, 16); // 文件Hex格式
            for (int j = 0; j < i; j++) {
                String head = info.substring(24 + j * 16, 24 + 8 + j * 16);
                headList.add(head);
            }
            Log.e(TAG, "位置信息集合:" + headList.toString());
            Log.e(TAG, "GPS位置信息：" + bytesToHexString(datas));
            if (isMp4) {
                for (int k = 0; k < headList.size(); k++) {
                    // Each offset is parsed as hex into a long. The readBigFile positions below
                    // are 1-based, so number + 41 reads the byte at zero-based offset number + 40.
                    long number = Long.valueOf(headList.get(k), 16);
                    long number2 = number + 41;
                    String s1 = readBigFile(number2, number2, url);

                    boolean flag = false;
                    // Layout check: if the byte at number + 41 is "41" or "56", the fields sit at
                    // the base offsets. Otherwise the same test 32 bytes later selects the layout
                    // shifted by 32, and a record matching neither is skipped.
                    if ("41".equals(s1) || "56".equals(s1)) {
                        flag = true;
                    } else {
                        long number3 = number + 73; //适配加密方式,数据集合头后偏移32位
                        String s2 = readBigFile(number3, number3, url);
                        if ("41".equals(s2) || "56".equals(s2)) {
                            flag = false;
                        } else {
                            continue;
                        }
                    }

                    String latDirection = null;
                    String longDirection = null;
                    String latStr = null;
                    String longStr = null;
                    if (flag) {
                        // Probe, tried only while no key is known: bytes number+105 to number+120,
                        // 16 in all, are cut at the first zero, decoded to text and tried against
                        // each key.
                        if (!isEncrypted) {
                            //gps去加密
                            String tmp = getValidString(readBigFile(number + 32 + 73, number + 32 + 88, url));
                            String cmp = hexStringToString(tmp);
                            if (cmp != null) {
                                for (int i1 = 0; i1 < latLongKeys.length; i1++) {
                                    String readStr = RC4.enRC4LuckyCamNext(cmp, latLongKeys[i1]);//解码
                                    if (PLAINCODE.equals(readStr)) {
                                        latLongKey = latLongKeys[i1];
                                        isEncrypted = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Direction bytes are at +42 and +43. Latitude text comes from the 20
                        // bytes +45 to +64 and longitude from +65 to +84, each cut at its first
                        // zero byte and then decrypted. An empty field skips the whole record, so
                        // the two lists stay paired.
                        if (isEncrypted) {
                            number2 = number + 42;
                            latDirection = readBigFile(number2, number2, url);
                            number2 = number + 43;
                            longDirection = readBigFile(number2, number2, url);

                            String tmp = getValidString(readBigFile(number + 45, number + 64, url));
                            latStr = hexStringToString(tmp);
                            if (latStr == null) {
                                continue;
                            }
                            latStr = RC4.enRC4LuckyCamNext(latStr, latLongKey);

                            String tmp2 = getValidString(readBigFile(number + 64 + 1, number + 84, url));
                            longStr = hexStringToString(tmp2);
                            if (longStr == null) {
                                continue;
                            }
                            longStr = RC4.enRC4LuckyCamNext(longStr, latLongKey);
                        } else {
                            // Plain layout: the same direction bytes, then 4 raw bytes each at +45
                            // to +48 and +49 to +52, read later as little-endian floats.
                            number2 = number + 42;
                            latDirection = readBigFile(number2, number2, url);
                            number2 = number + 43;
                            longDirection = readBigFile(number2, number2, url);

                            latStr = readBigFile(number + 45, number + 48, url);
                            longStr = readBigFile(number + 49, number + 52, url);
                        }

                    } else {
                        //gps去加密
                        if (!isEncrypted) {
                            String tmp = getValidString(readBigFile(number + 105 + 32, number + 120 + 32, url));
                            String cmp = hexStringToString(tmp);
                            if (cmp != null) {
                                for (int i1 = 0; i1 < latLongKeys.length; i1++) {
                                    String readStr = RC4.enRC4LuckyCamNext(cmp, latLongKeys[i1]);//解码
                                    if (PLAINCODE.equals(readStr)) {
                                        latLongKey = latLongKeys[i1];
                                        isEncrypted = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Same reads as the branch above with every position 32 bytes later; the
                        // probe here covers +137 to +152.
                        if (isEncrypted) {
                            number2 = number + 42 + 32;
                            latDirection = readBigFile(number2, number2, url);
                            number2 = number + 43 + 32;
                            longDirection = readBigFile(number2, number2, url);

                            String tmp = getValidString(readBigFile(number + 45 + 32, number + 64 + 32, url));
                            latStr = hexStringToString(tmp);
                            if (latStr == null) {
                                continue;
                            }
                            latStr = RC4.enRC4LuckyCamNext(latStr, latLongKey);

                            String tmp2 = getValidString(readBigFile(number + 64 + 1 + 32, number + 84 + 32, url));
                            longStr = hexStringToString(tmp2);
                            if (longStr == null) {
                                continue;
                            }
                            longStr = RC4.enRC4LuckyCamNext(longStr, latLongKey);
                        } else {
                            number2 = number + 42;
                            latDirection = readBigFile(number2 + 32, number2 + 32, url);
                            number2 = number + 43;
                            longDirection = readBigFile(number2 + 32, number2 + 32, url);

                            latStr = readBigFile(number + 45 + 32, number + 48 + 32, url);
                            longStr = readBigFile(number + 49 + 32, number + 52 + 32, url);
                        }
                    }

                    // Encrypted values are parsed as decimal text, plain ones from their raw bits.
                    // A non-numeric value throws, and the caller's catch stops the whole parse.
                    float la1 = 0;
                    float lo1 = 0;
                    if (isEncrypted) {
                        la1 = Float.parseFloat(latStr);
                        lo1 = Float.parseFloat(longStr);
                    } else {
                        la1 = hexStr2Float(latStr);
                        lo1 = hexStr2Float(longStr);
                    }

                    ////精度(经度)
                    double dstart_lat = Math.floor(lo1 / 100); // 截取度
                    double dflo1 = Math.floor(lo1) % 100.0 / 60.0;// 截取分
                    double dmiao1 = (lo1 - Math.floor(lo1)) / 60;
                    if ("45".equals(longDirection)) {
                        // 东经
                        longtidudeList.add(dstart_lat + dflo1 + dmiao1);
                    } else {
                        // 西经
                        longtidudeList.add(-(dstart_lat + dflo1 + dmiao1));
                    }
                    // ////纬度
                    double dstart_lon = Math.floor(la1 / 100); // 截取度
                    double dfla1 = Math.floor(la1) % 100.0 / 60.0;// 截取分
                    double dmiao2 = (la1 - Math.floor(la1)) / 60;
                    if ("53".equals(latDirection)) {
                        // 南纬
                        latList.add(-(dstart_lon + dfla1 + dmiao2));
                    } else {
                        // 北纬
                        latList.add(dstart_lon + dfla1 + dmiao2);
                    }
                    //定位信息漂移数据处理
                    // Skipped records leave the lists shorter than k: smooth the fix just added.
                    matchLatLngData(latList.size() - 1);
                }
            } else {
                //安霸模式解析gps
                for (int k = 0; k < headList.size(); k++) {
                    String headStr = headList.get(k);
                    int i1 = Integer.parseInt(headStr, 16); // 文件Hex格式
                    String read = read(i1 + 57, i1 + 57, url);
                    String read2 = read(i1 + 66, i1 + 66, url);
                    int i2 = Integer.parseInt(read, 16) ^ 0xAA;
                    int i3 = Integer.parseInt(read2, 16) ^ 0xAA;
                    String read3 = read(i1 + 58, i1 + 65, url);
                    String substring = read3.substring(0, 2);
                    String substring1 = read3.substring(2, 4);
                    String substring2 = read3.substring(4, 6);
                    String substring3 = read3.substring(6, 8);
                    String substring4 = read3.substring(8, 10);
                    String substring5 = read3.substring(10, 12);
                    String substring6 = read3.substring(12, 14);
                    String substring7 = read3.substring(14, 16);

                    int p1 = Integer.parseInt(substring, 16) ^ 0xAA;
                    int p2 = Integer.parseInt(substring1, 16) ^ 0xAA;
                    int p3 = Integer.parseInt(substring2, 16) ^ 0xAA;
                    int p4 = Integer.parseInt(substring3, 16) ^ 0xAA;
                    int p5 = Integer.parseInt(substring4, 16) ^ 0xAA;
                    int p6 = Integer.parseInt(substring5, 16) ^ 0xAA;
                    int p7 = Integer.parseInt(substring6, 16) ^ 0xAA;
                    int p8 = Integer.parseInt(substring7, 16) ^ 0xAA;

                    String b1 = String.valueOf(p1 - 48) + String.valueOf(p2 - 48);
                    String b2 = String.valueOf(p3 - 48) + String.valueOf(p4 - 48) + String.valueOf(p5 - 48) + String.valueOf(p6 - 48) + String.valueOf(p7 - 48) + String.valueOf(p8 - 48);
                    String atm = b1 + b2;
                    String la = atm.substring(0, 4) + "." + atm.substring(4, atm.length());
                    Log.e(TAG, "纬度数:" + la);

                    float la1 = Float.valueOf(la);
                    ////纬度
                    double dstart_lon = Math.floor(la1 / 100); // 截取度
                    double dfla1 = Math.floor(la1) % 100.0 / 60.0;// 截取分
                    double dmiao2 = (la1 - Math.floor(la1)) / 60;
                    if (i2 == 83) {
                        // 南纬
                        latList.add(-(dstart_lon + dfla1 + dmiao2));
                    } else {
                        // 北纬
                        latList.add(dstart_lon + dfla1 + dmiao2);
                    }

                    String read4 = read(i1 + 67, i1 + 75, url);
                    String substring8 = read4.substring(0, 2);
                    String substring9 = read4.substring(2, 4);
                    String substring10 = read4.substring(4, 6);
                    String substring11 = read4.substring(6, 8);
                    String substring12 = read4.substring(8, 10);
                    String substring13 = read4.substring(10, 12);
                    String substring14 = read4.substring(12, 14);
                    String substring15 = read4.substring(14, 16);
                    String substring16 = read4.substring(16, 18);

                    int j1 = Integer.parseInt(substring8, 16) ^ 0xAA;
                    int j2 = Integer.parseInt(substring9, 16) ^ 0xAA;
                    int j3 = Integer.parseInt(substring10, 16) ^ 0xAA;
                    int j4 = Integer.parseInt(substring11, 16) ^ 0xAA;
                    int j5 = Integer.parseInt(substring12, 16) ^ 0xAA;
                    int j6 = Integer.parseInt(substring13, 16) ^ 0xAA;
                    int j7 = Integer.parseInt(substring14, 16) ^ 0xAA;
                    int j8 = Integer.parseInt(substring15, 16) ^ 0xAA;
                    int j9 = Integer.parseInt(substring16, 16) ^ 0xAA;

                    String m1 = String.valueOf(j1 - 48) + String.valueOf(j2 - 48) + String.valueOf(j3 - 48);
                    String m2 = String.valueOf(j4 - 48) + String.valueOf(j5 - 48) + String.valueOf(j6 - 48) + String.valueOf(j7 - 48) + String.valueOf(j8 - 48) + String.valueOf(j9 - 48);
                    String lo = m1 + m2;
                    String lo2 = lo.substring(0, 5) + "." + lo.substring(5, lo.length());
                    Log.e(TAG, "经度数:" + lo2);
                    float lo1 = Float.valueOf(lo2);

                    double dstart_lat = Math.floor(lo1 / 100); // 截取度
                    double dflo1 = Math.floor(lo1) % 100.0 / 60.0;// 截取分
                    double dmiao1 = (lo1 - Math.floor(lo1)) / 60;
                    if (i3 == 87) {
                        // 西经
                        longtidudeList.add(-(dstart_lat + dflo1 + dmiao1));
                    } else {
                        // 东经
                        longtidudeList.add(dstart_lat + dflo1 + dmiao1);
                    }

                    matchLatLngData(k);
                }
            }

            // Posted after the loop whatever the count; MyHandler hides the map when no samples
            // were found.
            eventHandler.obtainMessage(1).sendToTarget();
        }
    }

    /**
     * True only when folder + "/" + fileName, after . and .. are collapsed, resolves to a path
     * under folder; "../x.mp4" resolves outside and gives false. A null name or a failing
     * canonical lookup also gives false.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String basePath = new File(folder + "/").getCanonicalPath();
            String targetPath = new File(folder + "/" + fileName).getCanonicalPath();
            // Appending the separator keeps a sibling folder such as /movies2 from passing a check
            // against /movies.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decides off the UI thread whether the given point, the first of the track, lies in China,
     * then draws on the UI thread.
     */
    public void getAddress(final double latitude, final double longitude) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The track starts here: a start in China is drawn in GCJ-02, as Google's map there is.
                final boolean inChina = ConvertUtil.withInChina(latitude, longitude);
                runOnUiThread(() -> drawLineGoogle(inChina));
            }
        }).start();
    }


    /**
     * Hex text of 4 bytes becomes a float through getFloat in little-endian order. Bad hex leaves
     * an empty array, and getFloat then throws on the missing bytes.
     */
    private Float hexStr2Float(String gpsHexStr) {

        byte[] bytes = new byte[0];

        try {
            bytes = Hex.decodeHex(gpsHexStr.toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
        }

        float f = getFloat(bytes, 0);
        return f;
    }

    /**
     * 把16进制字符串转换成字符串
     *
     * @param
     * @return String
     */
    public String hexStringToString(String hexString) {
        // Null or empty input gives null, which the callers treat as a missing field.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Spaces are removed first; an odd trailing digit is dropped by the integer halving.
        hexString = hexString.replace(" ", "");
        int len = hexString.length() / 2;

        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            try {
                // A pair that is not hex is only logged, and that byte stays zero.
                bytes[i] = (byte) (Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16) & 0xFF);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String valueString = hexString;
        try {
            valueString = new String(bytes, "UTF-8");
            new String();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valueString;
    }

    /**
     * Keeps hex byte pairs up to, but not including, the first "00": "41420043" gives "4142", and
     * a leading "00" gives an empty string. It works pair by pair, so an odd-length input throws
     * at its last pair, and null throws at once.
     */
    public String getValidString(String source) {
        int iLength = source.length();
        String str = "";
        for (int i = 0; i < iLength; i += 2) {
            String value = source.substring(i, i + 2);
            if ("00".equals(value)) {
                break;
            }
            str += value;
        }
        return str;
    }

    /**
     * Assembles the 4 bytes from index as a little-endian int and reinterprets its bits: 00 00 80
     * 3f gives 0x3f800000, which is 1.0f. The masks stop the sign extension of the lower bytes
     * from spilling into higher bits.
     */
    public static float getFloat(final byte[] b, int index) {
        int i = (b[index + 0] & 0xff)
                | ((b[index + 1] << 8) & 0xff00)
                | ((b[index + 2] << 16) & 0xff0000) | (b[index + 3] << 24);
        return Float.intBitsToFloat(i);
    }

    /**
     * Download, share and delete start disabled and are enabled by onPrepared (except for online
     * 4K) or onError. The map and the map-switch button stay invisible until parsing finds a
     * track.
     */
    private void initView() {
        player = (XVideoView) findViewById(R.id.view_x_player);
        goToBaiduMapBtn = (Button) findViewById(R.id.gotoBaiduMap_bt);
        ivDelete = (ImageView) findViewById(R.id.movie_delete);
        ivShare = (ImageView) findViewById(R.id.movie_share);
        ivDow = (ImageView) findViewById(R.id.movie_dow);
        findViewById(R.id.movie_dow).setEnabled(false);
        findViewById(R.id.movie_share).setEnabled(false);
        findViewById(R.id.movie_delete).setEnabled(false);
        findViewById(R.id.tv_replay).setOnClickListener(this);
        findViewById(R.id.tv_play_location).setOnClickListener(this);
        findViewById(R.id.tv_play_switch).setOnClickListener(this);
        ivDow.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        goToBaiduMapBtn.setOnClickListener(this);
        showMap.setVisibility(View.INVISIBLE);
        goToBaiduMapBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * The listeners are set before setDataSource and prepareAsync, so the first prepare reaches
     * them; setStartOnPrepared starts playback as soon as the player is ready.
     */
    private void initPlayer() {
        player.init(false, false);
        player.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IXMediaPlayer mp) {
                if (isONlineHighResolutionVideo()) {
                    // Online 4K: shows the notice, disables play and seek, resets the player and
                    // finishes the screen 3 seconds later through eventHandler, whose callbacks
                    // onDestroy clears.
                    findViewById(R.id.tv_super_player_complete).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_replay).setVisibility(View.GONE);
                    //在线4K视频禁用播放控制相关操作
                    findViewById(R.id.video_ctrl_play).setClickable(false);
                    findViewById(R.id.video_ctrl_progress).setEnabled(false);
                    //关闭视频播放
                    player.reset();
                    //延时退出
                    eventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3 * 1000);
                } else {
                    // Resumes at the position handed over by the previous screen.
                    if (currentPosition != -1) {
                        player.seekTo(currentPosition);
                    }
                    findViewById(R.id.movie_share).setEnabled(true);
                    findViewById(R.id.movie_dow).setEnabled(true);
                    findViewById(R.id.movie_delete).setEnabled(true);
                }
            }
        });
        // Enables the buttons even on failure, so delete and download stay reachable; isBadFile
        // then limits sharing. Returning false leaves further error handling to the player.
        player.setOnErrorListener(new IXMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IXMediaPlayer mp, int what, int extra) {
                findViewById(R.id.movie_share).setEnabled(true);
                findViewById(R.id.movie_dow).setEnabled(true);
                findViewById(R.id.movie_delete).setEnabled(true);
                isBadFile = true;
                return false;
            }
        });
        player.setStartOnPrepared(true);
        player.setTitle(name);
        player.setDataSource(url);
        player.prepareAsync();
    }

    @Override
    public void onClick(View v) {
        // Replay resets the player and prepares it again with a listener that only seeks to 0,
        // replacing the one from initPlayer. One second later it moves the marker and camera back
        // to the first drawn point.
        if (v.getId() == R.id.tv_replay) {
            if (player != null) {
                player.reset();
                player.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IXMediaPlayer iMediaPlayer) {
                        player.seekTo(0);
                    }
                });
                player.setDataSource(url);
                player.prepareAsync();
            }
            // mPolyLines holds points only after drawLineGoogle has also created mHandler and
            // markerGoogle, so the delayed post can use them.
            if (mPolyLines != null && !mPolyLines.isEmpty()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        markerGoogle.setPosition(mPolyLines.get(0));
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(mPolyLines.get(0)));
                    }
                }, 1000);
            }
        } else if (v.getId() == R.id.tv_play_location) {
            // Both of these taps only pause playback here.
            player.pause();
        } else if (v.getId() == R.id.tv_play_switch) {
            player.pause();
        } else if (v.getId() == R.id.movie_delete) {
            // Asks for confirmation; the dialog is dismissed before the delete runs.
            CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);
            builder.setMessage(R.string.delete_message);
            builder.setTitle(R.string.delete_title);
            builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    File file = new File(Util.local_movie_path + "/" + name);
                    if (!isOnlineFile) {
                        // A local file is deleted only when its name stays inside the movie
                        // folder; the media scan, the localDelete event and finish run either way.
                        if (isInsideFolder(Util.local_movie_path, name)) {
                            file.delete();
                        }
                        Util.scannerDcimFile(file, GoogleMapActivity.this);
                        EventBus.getDefault().post("localDelete");
                        finish();
                    } else {
                        // Attribute "33" blocks the delete with a toast. Other remote files are
                        // deleted through NVTKitModel on a worker thread after the player is
                        // reset.
                        if ("33".equals(attr)) {
                            toastComon.ToastShow(GoogleMapActivity.this, 0, getString(R.string.file_attr));
                        } else {
                            if (null != player) {
                                player.reset();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String encode = null;
                                    try {
                                        // The path is URL-encoded as ISO-8859-1 before the
                                        // request; an encoding failure leaves it null.
                                        encode = URLEncoder.encode(path, "ISO-8859-1");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Only a non-null result posts "delete" and closes the
                                        // screen; exceptions are swallowed and the screen stays
                                        // open.
                                        if (null != NVTKitModel.delFileFromUrl(encode)) {
                                            EventBus.getDefault().post("delete");
                                            finish();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }).start();
                        }
                    }
                }
            });

            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        } else if (v.getId() == R.id.movie_dow) {
            // A formatted size of zero marks a bad file.
            if ("0 M".equals(videoSize) || "0 B".equals(videoSize)) {
                toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.bad_file));
                return;
            }
            Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(MyApp.context, Long.valueOf(Util.getAvailableInternalMemorySize())));
            Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(MyApp.context, fileSize));
            // Requires more free internal space than the file size; files larger than an int can
            // hold are refused next.
            if (fileSize >= Util.getAvailableInternalMemorySize()) {
                toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.not_enough_space));
                return;
            } else if (fileSize > Integer.MAX_VALUE) {
                toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.large_file));
                return;
            } else {
                long currentTime = System.currentTimeMillis();
                // A second download tap within 4 seconds only shows a toast; lastTimeMillis2
                // starts at 0, so the first tap always passes.
                if (currentTime - lastTimeMillis2 > 1000 * 4) {
                    lastTimeMillis2 = currentTime;
                    // A name that would resolve outside the movie folder is refused as a bad file.
                    if (!isInsideFolder(Util.local_movie_path, name)) {
                        toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.bad_file));
                        return;
                    }
                    if (null != player) {
                        player.pause();
                    }
                    File file = new File(Util.local_movie_path + "/" + name);
                    cancleFile = new File(Util.local_movie_path + "/" + name);
                    // The task starts only when the target does not exist yet; with an existing
                    // file, even a partial one, the tap only pauses playback.
                    if (!file.exists()) {
                        downloadFileFromURL = new DownloadFileFromURL();
                        downloadFileFromURL.execute(url, name);
                    }
                } else {
                    toastComon.ToastShow(this, 0, R.string.qucik_opera);
                }

            }
        } else if (v.getId() == R.id.movie_share) {
            // Sharing is refused only when the player has reported an error and is not playing.
            if (isBadFile && !player.isPlaying()) {
                toastComon.ToastShow(this, 0, R.string.cannot_share);
            } else {
                // The shared path uses the lower-cased name.
                XShare.share(this, Util.local_movie_path + "/" + name.toLowerCase(), "com.tortetec.hfk.fileprovider", getString(R.string.local_share_video));
            }
        } else if (v.getId() == R.id.gotoBaiduMap_bt) {
            long currentTime = System.currentTimeMillis();
            // One-second debounce. lastTimeMillis starts when the activity object is built, so a
            // tap within the first second after the screen opens is also refused.
            if (currentTime - lastTimeMillis > 1000) {
                lastTimeMillis = currentTime;
                goToBaiduMapBtn.setEnabled(true);
                Intent intent = new Intent(this, VideoActivity.class);
                Bundle bundle = getIntent().getExtras();
                intent.putExtras(bundle);
                // The new screen gets the same extras plus the playback position, and this screen
                // finishes.
                intent.putExtra("currentPosition", player.getCurrentPosition());
                startActivity(intent);
                finish();
            } else {
                mToastComon.ToastShow(MyApp.getApp(), 0, R.string.qucik_opera);
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Case 0 builds the 0-to-100 download progress dialog. Its cancel action resumes playback,
        // cancels the task and deletes the partial file.
        switch (id) {
            case 0:
                dialog = new CommonDialog(GoogleMapActivity.this);
                dialog.setMessage(name);
                dialog.setTitle(R.string.dowload_title);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                    @Override
                    public void MyOnclick() {
                        if (null != player) {
                            player.play();
                        }
                        downloadFileFromURL.cancel(true);
                        cancleFile.delete();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return dialog;
            default:
                return null;
        }
    }

    /**
     * Downloads f_url[0] into the local photo or movie folder under the name f_url[1], resuming
     * after the bytes already on disk, and reports progress to the dialog built by onCreateDialog.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first showDialog call builds the dialog through onCreateDialog, which sets the
            // dialog field used by setProgress here.
            showDialog(progress_bar_type);
            dialog.setProgress(0);
        }

        public void deleteFile() {
            if (Util.isContainExactWord(fileName, "JPG")) {
                File file = new File(Util.local_photo_path + "/" + fileName);
                if (file.exists() && isInsideFolder(Util.local_photo_path, fileName)) {
                    file.delete();
                }
            } else {
                File file = new File(Util.local_movie_path + "/" + fileName);
                if (file.exists() && isInsideFolder(Util.local_movie_path, fileName)) {
                    file.delete();
                }
            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            Util.checkLocalFolder();
            try {
                fileName = f_url[1];
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                String path;
                String folder;
                // Names containing the word JPG go to the photo folder and all others to the movie
                // folder. A name that escapes its folder throws FileNotFoundException into the
                // error path.
                if (Util.isContainExactWord(fileName, "JPG")) {
                    folder = Util.local_photo_path;
                } else {
                    folder = Util.local_movie_path;
                }
                if (!isInsideFolder(folder, f_url[1])) {
                    throw new FileNotFoundException(f_url[1]);
                }
                path = folder + "/" + f_url[1];
                File file = new File(path);
                // The file is opened in append mode, and the Range header asks for the bytes after
                // those already present, so an interrupted download resumes. The existing length
                // is read before anything is written.
                OutputStream output = new FileOutputStream(path, true);
                // 断点续传,从已下载的长度开始
                connection.setRequestProperty("Range", "bytes=" + (file.length()) + "-");
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(connection.getInputStream());
                byte data[] = new byte[1024];
                // total starts at the bytes already on disk, while lengthOfFile is the length of
                // this response. With no earlier bytes, 1024 of 2048 shows 50 in the dialog.
                long total = 0 + file.length();
                int progress = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                    // progress uses the full size, earlier bytes plus this response, and only
                    // feeds the log.
                    if (progress < (int) ((total * 100) / (lengthOfFile + file.length()))) {
                        progress = (int) ((total * 100) / (lengthOfFile + file.length()));
                        Log.e(TAG, "progress" + progress);
                    }
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                // On any failure: dismiss the dialog, delete the partial file and cancel the task,
                // so AsyncTask calls onCancelled instead of onPostExecute. The toast is chosen by
                // matching the exception text.
                Log.e(TAG, "Error: " + e.getMessage());
                dialog.dismiss();
                cancleFile.delete();
                downloadFileFromURL.cancel(true);
                if (e.toString().contains("No space left on device")) {
                    toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.not_enough_space));
                } else if (e.toString().contains("thread interrupted")) {
                    toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.dowload_interrupted));
                } else {
                    toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.muti_dowload_excepyion));
                }
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Success means the downloaded length, formatted by Formatter, equals videoSize as
         * formatted in initData. The screen finishes either way; on a mismatch the file is deleted
         * first.
         */
        protected void onPostExecute(String file_url) {
            // 下载后的文件大小与视频大小一致则视为成功
            long length = cancleFile.length();
            String s = Formatter.formatFileSize(MyApp.context, length);
            if (videoSize.equals(s)) {
                toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.toast_download_success));
                EventBus.getDefault().post("success");
                Util.scannerDcimFile(GoogleMapActivity.this, url);
                finish();
            } else {
                cancleFile.delete();
                downloadFileFromURL.cancel(true);
                toastComon.ToastShow(MyApp.context, 0, MyApp.context.getString(R.string.muti_dowload_excepyion));
                finish();
            }
        }
    }

    /**
     * Created while the activity is built, so it handles the parsers' message 1 on the main
     * thread.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // No samples, or a first latitude of exactly 0, hides the map. Otherwise the
                    // map shows and drawing starts from the first point; a missing network only
                    // adds a toast.
                    if (latList.size() == 0 || latList.get(0) == 0) {
                        showMap.setVisibility(View.INVISIBLE);
                        goToBaiduMapBtn.setVisibility(View.INVISIBLE);
                    } else {
                        if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
                            mToastComon.ToastShow(MyApp.getApp(), 1, getString(R.string.network_not_available));
                        }
                        showMap.setVisibility(View.VISIBLE);
                        goToBaiduMapBtn.setVisibility(View.VISIBLE);
                        getAddress(latList.get(0), longtidudeList.get(0));
                    }
                    break;
            }
        }
    }

    /*OnMapReadyCallback*/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e(TAG, "onMapReady: ");
        // mMap must be set before the pending draw, because drawLineGoogle returns early while it
        // is null.
        mMap = googleMap;
        if (mPendingInChina != null) drawLineGoogle(mPendingInChina);
    }

    /**
     * Smooths a jump between points position-1 and position, for latitude and longitude
     * separately, and only once more than two samples exist; position must be at least 1. A change
     * over 0.05 degree counts as a jump. If the value rose, every earlier entry takes the new
     * value; if it fell, the new entry takes the previous value. For example, 30.00 then 30.10
     * rewrites all earlier latitudes to 30.10, while 30.10 then 30.00 sets the new one to 30.10.
     */
    private void matchLatLngData(int position) {
        if (latList.size() > 2) {
            Log.e(TAG, "值" + position + "," + Math.abs(latList.get(position - 1) - latList.get(position)));
            if (Math.abs(latList.get(position - 1) - latList.get(position)) > 0.05) {
                if (latList.get(position - 1) < latList.get(position)) {
                    //这种情况表示上一个值漂移
                    for (int i = 0; i < position; i++) {
                        latList.set(i, latList.get(position));
                    }
                } else {
                    latList.set(position, latList.get(position - 1));
                }
            }
            if (Math.abs(longtidudeList.get(position - 1) - longtidudeList.get(position)) > 0.05) {
                if (longtidudeList.get(position - 1) < longtidudeList.get(position)) {
                    //这种情况表示上一个值漂移
                    for (int i = 0; i < position; i++) {
                        longtidudeList.set(i, longtidudeList.get(position));
                    }
                } else {
                    longtidudeList.set(position, longtidudeList.get(position - 1));
                }
            }
        }
    }

    private void showNoGps() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "File too large for GPS data failed or No Gps Data", Toast.LENGTH_LONG).show();
            }
        });
    }

    /*启动地图定位轨迹*/
    public void moveLooperGoogle() {
        // Starting at once and every second after, a timer thread reads the playback second and,
        // while the player is playing, moves the marker along latLngAll. All marker and map calls
        // are sent to the main thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            /*运行在子线程中，或者自己在子线程中运行，回调在子线程*/
            @Override
            public void run() {
                if (player == null) {
                    return;
                }
                long currentPosition = player.getCurrentPosition();
                final int currentTime = (int) (currentPosition / 1000);
                Log.e(TAG, "现在的时间:" + currentTime + "  --" + latLngAll.size());
                // At 5.4 s, currentTime is 5, so the marker goes from latLngAll[3] to
                // latLngAll[4]. A second of 0 or 1 does nothing, because the start index would be
                // negative.
                if (currentTime < latLngAll.size() && currentTime > 1) {
                    if (player.isPlaying()) {
                        final LatLng startPoint = latLngAll.get(currentTime - 2);
                        final LatLng endPoint = latLngAll.get(currentTime - 1);
                        // A start point within 2 degrees of 0,0 is filtered data, and no move is
                        // made. Only at exactly 0,0 does the marker return to the first drawn
                        // point, and only if both its latitude and longitude differ from that
                        // point.
                        if (Math.abs(startPoint.latitude) <= 2 && Math.abs(startPoint.longitude) <= 2) {
                            //数据有问题,就不做操作
                            if (Math.abs(startPoint.latitude) == 0 && Math.abs(startPoint.longitude) == 0 &&
                                    Math.abs(startPoint.latitude) == 0 && Math.abs(startPoint.longitude) == 0) {
                                if (mPolyLines != null && mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LatLng newEndPosition = mPolyLines.get(0);
                                            LatLng position = markerGoogle.getPosition();
                                            if (newEndPosition != null && position != null) {
                                                if (position.latitude != newEndPosition.latitude && position.longitude != newEndPosition.longitude) {
                                                    markerGoogle.setPosition(newEndPosition);
                                                    mMap.animateCamera(CameraUpdateFactory.newLatLng(newEndPosition));
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            // The start position goes through runOnUiThread and the end through
                            // mHandler; both post to the main queue from this thread, so the start
                            // is applied first.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    markerGoogle.setPosition(startPoint);
                                }
                            });

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Marker rotation runs clockwise from north, while
                                    // getAngleGoogle returns a counter-clockwise angle with north
                                    // at 0, hence 360 minus it.
                                    markerGoogle.setRotation((float) (360 - getAngleGoogle(startPoint, endPoint)));
                                    markerGoogle.setPosition(endPoint);
                                }
                            });
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Turns the parsed lists into map points, converting to GCJ-02 when the track starts in China.
     * It draws start and end markers, a green line of width 10 and a turning marker, then starts
     * the timer. It must run on the main thread.
     */
    private void drawLineGoogle(boolean isInChina) {
        Log.e(TAG, "withinChina4:" + isInChina);
        // Parsing may finish before the map is ready; onMapReady draws the track then.
        if (mMap == null) {
            mPendingInChina = isInChina;
            return;
        }
        // Points within 2 degrees of 0,0 stay in latLngAll, keeping its index equal to the sample
        // index the timer uses, but are left out of the drawn line.
        mPolyLines = new ArrayList<>();
        for (int i = 0; i < latList.size(); i++) {
            if (isInChina) {
                // The whole track uses the China decision made for its first point.
                latLngAll.addAll(GPSUtil.gps84_To_Gcj02(latList.get(i), longtidudeList.get(i)));
            } else {
                latLngAll.add(new LatLng(latList.get(i), longtidudeList.get(i)));
            }
            LatLng latLng = latLngAll.get(i);
            if (Math.abs(latLng.latitude) <= 2 && Math.abs(latLng.longitude) <= 2) {//过滤掉数据不对的数据
                continue;
            }
            mPolyLines.add(latLng);
        }
        // With nothing to draw, the map is hidden and the method stops before any marker, handler
        // or timer is created.
        if (mPolyLines.isEmpty()) {
            showMap.setVisibility(View.INVISIBLE);
            goToBaiduMapBtn.setVisibility(View.INVISIBLE);
            return;
        }
        showMap.setVisibility(View.VISIBLE);
        goToBaiduMapBtn.setVisibility(View.VISIBLE);
        if (Util.isSimplifiedChinese()) {
            originDrawableId = R.drawable.origin_cn;
            endDrawableId = R.drawable.end_cn;
        } else {
            originDrawableId = R.drawable.origin_en;
            endDrawableId = R.drawable.end_en;
        }
        // The camera ends on the start point: it moves to the start, then to the end, zooms to 16,
        // then animates back to the first point.
        LatLng latLng = new LatLng(mPolyLines.get(0).latitude, mPolyLines.get(0).longitude);
        mMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(originDrawableId)));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        LatLng end = new LatLng(mPolyLines.get(mPolyLines.size() - 1).latitude, mPolyLines.get(mPolyLines.size() - 1).longitude);
        mMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(endDrawableId)));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(end));
        mMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        // Created only here, so mHandler exists exactly when a track has been drawn.
        mHandler = new Handler(Looper.getMainLooper());
        polylineOptionsGoogle = new PolylineOptions();
        polylineOptionsGoogle.addAll(mPolyLines);
        polylineOptionsGoogle.width(10);
        polylineOptionsGoogle.color(Color.GREEN);
        mPolylineGoogle = mMap.addPolyline(polylineOptionsGoogle);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(mPolyLines.get(0)));
        // getAngleGoogle(0) throws when the polyline has only one point, which keeps rotation 0.
        markerGoogle = mMap.addMarker(new MarkerOptions()
                .flat(true)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_alarms))
                .position(mPolyLines.get(0))
                .rotation(mPolyLines.size() > 1 ? (float) getAngleGoogle(0) : 0));
        // One timer is started per draw; onDestroy cancels it.
        moveLooperGoogle();
    }

    /*根据点获取图标转的角度*/
    private double getAngleGoogle(int startIndex) {
        // Returns the angle between polyline points startIndex and startIndex+1; throws when the
        // next point does not exist.
        int next = startIndex + 1;
        if (next >= mPolylineGoogle.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mPolylineGoogle.getPoints().get(startIndex);
        LatLng endPoint = mPolylineGoogle.getPoints().get(next);
        return getAngleGoogle(startPoint, endPoint);
    }

    /**
     * 根据两点算取图标转的角度
     */
    private double getAngleGoogle(LatLng fromPoint, LatLng toPoint) {
        // Angle in degrees, counter-clockwise with north at 0. For (0,0) to (1,1), the slope is 1
        // and atan gives 45; no half-turn is added, and 45 - 90 gives -45. A move along a meridian
        // gives 0 northward and 180 southward.
        double slope = getSlopeGoogle(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        // atan covers only -90 to 90, so a half-turn is added when the latitude change and the
        // slope have opposite signs, which happens when longitude decreases.
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    /**
     * 根据点和斜率算取截距
     */
    private double getInterceptionGoogle(double slope, LatLng point) {
        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    /**
     * 算取斜率
     */
    private double getSlopeGoogle(LatLng fromPoint, LatLng toPoint) {
        // Equal longitudes return Double.MAX_VALUE as a flag for a north-south move, which
        // getAngleGoogle checks before using the slope.
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
        return slope;
    }

    /*算取每次偏移后的经度*/
    private double getXMoveDistanceGoogle(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    @Override
    protected void onPause() {
        // Pausing here and playing again in onResume ties playback to the screen being visible.
        super.onPause();
        if (null != player) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != player) {
            Log.e(TAG, "onResume");
            checkScreenOrientation();
            // Playback does not resume for online 4K, which closes itself, or while the download
            // dialog is showing.
            if (!isONlineHighResolutionVideo() && (null ==dialog || !dialog.isShowing()) ) {
                player.play();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Nulling player makes any later timer tick return early, and removing eventHandler's
        // callbacks also drops the pending 4K finish.
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        Log.e(TAG, "ondestroy");
    }

    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        if (player != null) {
            player.onLandscapeOrientation();
        }
        // Landscape hides all three action icons; portrait restores share and delete for local
        // files, or download and delete for remote ones.
        ivDow.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);
    }

    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        if (player != null) {
            player.onPortraitOrientation();
        }
        if (isLocalFile) {
            ivDow.setVisibility(View.GONE);
            ivShare.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDow.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.GONE);
            ivDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {

        // The player may consume the back press; only otherwise does the screen handle it.
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    long lastTimeMillis = System.currentTimeMillis();
    long lastTimeMillis2 = 0;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.e(TAG, "网络状态改变");
                NetworkInfo networkInfo = (NetworkInfo) intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State state = networkInfo.getState();
                // Only a disconnect while a remote file is open calls toWifi(true).
                if (state.equals(NetworkInfo.State.DISCONNECTED) && isOnlineFile) {
                    toWifi(true);
                }
            }
        }
    };
}
