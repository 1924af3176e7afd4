/*
 * Reads the telemetry a recorder keeps inside an MP4 file and serves it second by second to
 * watermark and map code. prepare opens the path twice. IsoFile is used once to copy the last
 * unknown box under moov, which holds a count and a table of file offsets, one per second. A
 * RandomAccessFile stays open so that getExtraInfo can read fixed-offset fields at each of those
 * offsets through readDataFromFile. getExtraInfo fills the per-second lists (position, speed,
 * heading, 10 Hz samples, race data, ranks) and the availability flags, then bundles each second
 * into a WaterMarkDate. prepare must run before the getters, which clamp their index to the list
 * bounds, and release closes the file.
 */
package com.tortetec.watermark.hfk.util;

import android.text.TextUtils;
import android.util.Log;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.UnknownBox;
import com.tortetec.watermark.hfk.WaterMarkDate;
import com.tortetec.watermark.hfk.process.Compete;
import com.tortetec.watermark.hfk.process.RMCInfo10Hz;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class MP4ExtraParser {

    private static final String TAG = "MP4ExtraParser";
    //纬度
    private List<Double> latList = new ArrayList<Double>();
    //经度
    private List<Double> longtidudeList = new ArrayList<Double>();
    //速度
    private List<Integer> speedInfoList = new ArrayList<Integer>();
    //指南针角度
    private List<Integer> angleInfoList = new ArrayList<Integer>();
    /**
     * Most negative and most positive 10 Hz gyro samples seen in the current parse; both restart
     * at 0, so a file whose samples are all positive leaves mGyroAngleLeftMax at 0.
     */
    private Float mGyroAngleLeftMax = 0f;
    private Float mGyroAngleRightMax = 0f;
    private String mCompeteType = ""; // 比赛类型格式化
    //GPS状态
    private List<String> statusList = new ArrayList<String>();
    //水印 十赫兹
    private List<List<Compete>> mCompete10HzListList = new ArrayList<>();
    /**
     * One list of ten RMCInfo10Hz samples for each second whose serial is above 100, taken from
     * bytes 73 to 232 of that second's record.
     */
    private List<List<RMCInfo10Hz>> mRMCInfo10HzListList = new ArrayList<>();
    /**
     * Ten gyro samples for each such second, taken from bytes 233 to 272 and also used to update
     * the two extremes above.
     */
    private List<List<Float>> mGyroAngle10hzListList = new ArrayList<>();
    /**
     * Little-endian ranks read from bytes 393 to 396 of each second with serial above 100.
     */
    private List<Integer> mACRankFinishs = new ArrayList<Integer>();
    /**
     * Little-endian ranks read from bytes 397 to 400 of the same seconds.
     */
    private List<Integer> mACRankReadies = new ArrayList<Integer>();
    // 水印日期
    private List<WaterMarkDate> mWaterMarkDateList = new ArrayList<>();
    /**
     * prepare sets this true; a second whose compete field reads as zero or negative clears it,
     * and a later second with serial 101 or 102 sets it again, so the final value depends on the
     * order of the seconds.
     */
    private boolean mGPSAngleInfoAvailable;
    /**
     * Set when a second has serial 100, 101 or 102; prepare and release leave it as it is.
     */
    private boolean newDvrInfoAvailable = false;
    private boolean mCompeteInfoAvailable = false;
    /**
     * Set by any second with serial above 100; release clears it.
     */
    private boolean mGPSInfo10HzAvailable = false;
    /**
     * Set by serial 100 or 102; isMapWatermarkAvailable reads it only when the file has no switch
     * bits.
     */
    private boolean mMapAvailable = false;
    /**
     * Cleared after parsing when every status is hex "56" or every latitude is exactly 0.0.
     */
    private boolean gpsInfoAvailable = true;
    /**
     * Opened read-only by prepare and shared by every readDataFromFile call; release closes it.
     */
    private RandomAccessFile mRandomAccessFile;
    // 前置功能 0：不加水印 1：加水印
    private boolean mVideoClip = false;          // 视频剪辑(查看已保存的视频)
    private boolean mMapTrack = false;            // 地图轨迹
    private boolean mSpeedWatermark = false;      // 速度水印
    private boolean mLongLatitudeWatermark = false; // 经纬度水印
    private boolean mCompassWatermark = false;    // 指南针水印
    private boolean mRaceWatermark = false;       // 赛道圈时水印
    private boolean mObliqueAngleWatermark = false; // 倾斜角
    private boolean mMapWatermark = false;          // 地图水印
    private boolean m10HzGPS = false;              // 十赫兹定位
    /**
     * Set from switch bit 9; when true, speeds are multiplied by 1.15078 instead of 1.852.
     */
    private boolean mph = false;

    public boolean isMph() {return mph;}

    /**
     * Switch bits in read order, lowest bit of each byte first. An empty list means the file
     * carried no switch block, which sends each is...Available method down its fallback branch.
     */
    private List<Integer> mFunctionList = new ArrayList<>();


    /**
     * Clears the base lists, opens the path read-only and parses it. It returns true only when
     * latitude, longitude and speed each have an entry and, if heading is still marked available,
     * heading has one too. The file is opened before the extension check, so a path without .mp4
     * or .MP4 stays open until the next prepare or release.
     */
    public boolean prepare(String path) {
        Log.e(TAG, "prepare start: " + path);
        latList.clear();
        longtidudeList.clear();
        speedInfoList.clear();
        angleInfoList.clear();
        mGPSAngleInfoAvailable = true;
        gpsInfoAvailable = true;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Closes the file left from any earlier call before the new one is opened.
        closeRandomAccessFile();
        try {
            mRandomAccessFile = new RandomAccessFile(path, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (!path.endsWith(".MP4") && !path.endsWith(".mp4")) {
            return false;
        }
        getExtraInfo(path);
        // speedInfoList and angleInfoList get a zero even for unreadable seconds, so a file with
        // no readable second fails here through the empty latitude list.
        if (latList.isEmpty() || longtidudeList.isEmpty() || speedInfoList.isEmpty() || (mGPSAngleInfoAvailable && angleInfoList.isEmpty())) {
            latList.clear();
            longtidudeList.clear();
            speedInfoList.clear();
            angleInfoList.clear();
            return false;
        }
        return true;
    }

    /**
     * 判断是否有新功能开关协议
     */
    public boolean isFunctionSwitch() {
        return mFunctionList.size() > 0;
    }

    /**
     * 功能栏
     */
    public boolean isFunctionBarAvailable() {
        // With a switch block the bar is always on; without one it follows newDvrInfoAvailable.
        if (isFunctionSwitch()) {
            return true;
        } else {
            return newDvrInfoAvailable;
        }
    }

    /**
     * 查看已保存的视频
     */
    public boolean isVideoClipAvailable() {
        // Without a switch block this falls back through isFunctionBarAvailable to
        // newDvrInfoAvailable.
        if (isFunctionSwitch()) {
            return mVideoClip;
        } else {
            return isFunctionBarAvailable();
        }
    }

    /**
     * 地图轨迹
     */
    public boolean isMapTrackAvailable() {
        if (isFunctionSwitch()) {
            return mMapTrack && isGPSInfoAvailable();
        } else {
            return isGPSInfoAvailable();
        }
    }

    /**
     * 水印
     */
    public boolean isWaterMarkAvailable() {
        if (isFunctionSwitch()) {
            // Any one of the six watermark bits enables it (speed, position, compass, race, tilt,
            // map); the video clip, map track, 10 Hz and mph bits do not count.
            boolean isFrontWaterMark = (mSpeedWatermark || mLongLatitudeWatermark || mCompassWatermark || mRaceWatermark || mObliqueAngleWatermark || mMapWatermark) ? true : false;
            return isFrontWaterMark && isGPSInfoAvailable();
        } else {
            return isGPSInfoAvailable();
        }
    }

    /**
     * 速度水印
     */
    public boolean isSpeedWatermarkAvailable() {
        if (isFunctionSwitch()) {
            return mSpeedWatermark && isGPSInfoAvailable();
        } else {
            return isGPSInfoAvailable();
        }
    }

    /**
     * 经纬度水印
     */
    public boolean isLongLatitudeWatermarkAvailable() {
        if (isFunctionSwitch()) {
            return mLongLatitudeWatermark && isGPSInfoAvailable();
        } else {
            return isGPSInfoAvailable();
        }
    }

    /**
     * 指南针水印
     */
    public boolean isCompassWatermarkAvailable() {
        if (isFunctionSwitch()) {
            // Depends on the heading flag, not on gpsInfoAvailable.
            return mCompassWatermark && mGPSAngleInfoAvailable;
        } else {
            return mGPSAngleInfoAvailable;
        }
    }

    /**
     * 赛道水印
     */
    public boolean isRaceWatermarkAvailable() {
        if (isFunctionSwitch()) {
            return mRaceWatermark && mCompeteInfoAvailable;
        } else {
            return mCompeteInfoAvailable;
        }
    }

    /**
     * 倾斜角度水印
     */
    public boolean isObliqueAngleWatermarkAvailable() {
        if (isFunctionSwitch()) {
            // Tilt counts as present when either gyro extreme is nonzero, that is, when at least
            // one 10 Hz sample was not 0.
            return mObliqueAngleWatermark && (Math.abs(mGyroAngleLeftMax) > 0 || Math.abs(mGyroAngleRightMax) > 0);
        } else {
            return Math.abs(mGyroAngleLeftMax) > 0 || Math.abs(mGyroAngleRightMax) > 0;
        }
    }

    /**
     * 地图水印
     */
    public boolean isMapWatermarkAvailable() {

        if (isFunctionSwitch()) {
            // Needs at least two longitudes, so a one-second track gives no map watermark.
            return mMapWatermark && longtidudeList.size() > 1;
        } else {
            return mMapAvailable && longtidudeList.size() > 1;
        }
    }

    /**
     * 十赫兹定位
     */
    public boolean is10HzGPSAvailable() {
        if (isFunctionSwitch()) {
            // The switch bit alone is not enough; a second with serial above 100 must also have
            // been parsed.
            return m10HzGPS && mGPSInfo10HzAvailable;
        } else {
            return mGPSInfo10HzAvailable;
        }
    }

    private boolean isGPSInfoAvailable() {
        return gpsInfoAvailable;
    }

    public List<Compete> getCompete(int sec) {
        // Clamps sec into 0..size-1, so -3 reads entry 0 and, with 5 entries, sec 9 reads entry 4.
        // An empty list makes the index -1 and get throws, so callers need race data to have been
        // parsed.
        int def = Math.max(sec, 0);
        def = (def >= mCompete10HzListList.size() ? mCompete10HzListList.size() - 1 : def);
        return mCompete10HzListList.get(def);
    }

    public String getCompeteType() {
        return mCompeteType;
    }

    public List<RMCInfo10Hz> getRMCInfo10Hz(int sec) {
        // Same clamping as getCompete, over the 10 Hz position lists.
        int def = Math.max(sec, 0);
        def = (def >= mRMCInfo10HzListList.size() ? mRMCInfo10HzListList.size() - 1 : def);
        return mRMCInfo10HzListList.get(def);
    }

    public List<Float> getGyroAngle10Hz(int sec) {
        // Same clamping as getCompete, over the gyro sample lists.
        int def = Math.max(sec, 0);
        def = (def >= mGyroAngle10hzListList.size() ? mGyroAngle10hzListList.size() - 1 : def);
        return mGyroAngle10hzListList.get(def);
    }

    public Float getGyroAngleLeftMax() {
        return mGyroAngleLeftMax;
    }

    public Float getGyroAngleRightMax() {
        return mGyroAngleRightMax;
    }

    public String getFormatLongitude(int sec) {
        // Splits decimal degrees by truncating at each stage into whole degrees, minutes, seconds
        // and hundredths of a second. For example, -122.25 gives 122, 15, 0 and 0, and so "W
        // 122°15′00.00″"; the sign only picks the letter.
        int def = Math.max(sec, 0);
        double longtitude;
        if (def < longtidudeList.size()) {
            longtitude = longtidudeList.get(def);
        } else {
            longtitude = longtidudeList.get(longtidudeList.size() - 1);

        }
        int longtitudev = (int) Math.abs(longtitude);
        double longtitude_v = (Math.abs(longtitude) - longtitudev) * 60;
        int longtitude_vv = (int) longtitude_v;
        double longtitude_vvv = (longtitude_v - longtitude_vv) * 60;
        int longtitude_vvvv = (int) longtitude_vvv;
        double longtitude_vvvvv = (longtitude_vvv - longtitude_vvvv) * 100;
        if (longtitude < 0)
            return String.format("W %3d°%02d′%02d.%02d″", longtitudev, longtitude_vv, longtitude_vvvv, (int) longtitude_vvvvv);
        else
            return String.format("E %3d°%02d′%02d.%02d″", longtitudev, longtitude_vv, longtitude_vvvv, (int) longtitude_vvvvv);
    }

    public String getFormatLatitude(int sec) {
        // Same method as getFormatLongitude. %3d pads to width three, so 31.5 gives "N
        // 31°30′00.00″".
        int def = Math.max(sec, 0);
        double latitude;
        if (def < latList.size()) {
            latitude = latList.get(def);
        } else {
            latitude = latList.get(latList.size() - 1);
        }
        int latitudev = (int) Math.abs(latitude);
        double latitude_v = (Math.abs(latitude) - latitudev) * 60;
        int latitude_vv = (int) latitude_v;
        double latitude_vvv = (latitude_v - latitude_vv) * 60;
        int latitude_vvvv = (int) latitude_vvv;
        double latitude_vvvvv = (latitude_vvv - latitude_vvvv) * 100;
        if (latitude < 0)
            return String.format("S %3d°%02d′%02d.%02d″", latitudev, latitude_vv, latitude_vvvv, (int) latitude_vvvvv);
        else
            return String.format("N %3d°%02d′%02d.%02d″", latitudev, latitude_vv, latitude_vvvv, (int) latitude_vvvvv);
    }

    public List<Double> getLngList() {
        return longtidudeList;
    }

    public List<Double> getLatList() {
        return latList;
    }

    public List<List<Compete>> getCompete10HzListList() {
        return mCompete10HzListList;
    }

    public List<List<RMCInfo10Hz>> getRMCInfo10HzListList() {
        return mRMCInfo10HzListList;
    }

    public List<Integer> getACRandFinishs() {
        return mACRankFinishs;
    }

    public Integer getACRandFinishs(int sec) {
        // Same clamping as getCompete; autounboxing means a missing entry throws rather than
        // returning null.
        int def = Math.max(sec, 0);
        int a;
        if (def < mACRankFinishs.size()) {
            a = mACRankFinishs.get(def);
        } else {
            a = mACRankFinishs.get(mACRankFinishs.size() - 1);
        }
        return a;
    }

    public List<Integer> getACRandReadies() {
        return mACRankReadies;
    }

    public Integer getACRandReadies(int sec) {
        // Same clamping as getCompete over the ready ranks.
        int def = Math.max(sec, 0);
        int a;
        if (def < mACRankReadies.size()) {
            a = mACRankReadies.get(def);
        } else {
            a = mACRankReadies.get(mACRankReadies.size() - 1);
        }
        return a;
    }

    public List<WaterMarkDate> getWaterMarkDateList() {
        return mWaterMarkDateList;
    }

    public int getSpeed(int sec) {
        // Clamps like getCompete. Values were truncated to int after the unit factor was applied,
        // and unreadable seconds hold 0.
        int def = Math.max(sec, 0);
        int speed;
        if (def < speedInfoList.size()) {
            speed = speedInfoList.get(def);
        } else {
            speed = speedInfoList.get(speedInfoList.size() - 1);
        }
        return speed;
    }

    public int getAngle(int sec) {
        // Returns 0 for every second while the heading flag is off; otherwise it clamps like
        // getSpeed. A heading stored as all ff bytes reads back as -1.
        int def = Math.max(sec, 0);
        if (!mGPSAngleInfoAvailable)
            return 0;
        int angle;
        if (def < angleInfoList.size()) {
            angle = angleInfoList.get(def);
        } else {
            angle = angleInfoList.get(angleInfoList.size() - 1);
        }
        return angle;
    }

    /**
     * Clears the position, speed, heading and status lists and closes the file; the 10 Hz, race,
     * rank, switch and watermark lists are only reset by the next parse.
     */
    public void release() {
        statusList.clear();
        latList.clear();
        longtidudeList.clear();
        speedInfoList.clear();
        angleInfoList.clear();
        mGPSAngleInfoAvailable = true;
        mCompeteInfoAvailable = false;
        mGPSInfo10HzAvailable = false;
        closeRandomAccessFile();
    }

    private void closeRandomAccessFile() {
        if (mRandomAccessFile != null) {
            try {
                // A close failure is only logged, and the field still refers to the closed file.
                mRandomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void closeIsoFile(IsoFile isoFile) {
        try {
            // Errors from closing the box parser are logged and ignored.
            isoFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取GPS额外信息
     */
    private void getExtraInfo(String filePath) {
        List<String> dataInfoHex = new ArrayList<>();
        IsoFile isoFile;
        try {
            // IsoFile parses the box tree on its own; it is closed on each return path below, once
            // the box data has been copied out.
            isoFile = new IsoFile(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MovieBox moov = isoFile.getMovieBox();
        if (moov == null) {
            closeIsoFile(isoFile);
            return;
        }
        List<UnknownBox> unknownBoxes1 = moov.getBoxes(UnknownBox.class);

        if ((unknownBoxes1 == null || unknownBoxes1.size() == 0)) {
            closeIsoFile(isoFile);
            return;
        }
        // The last unknown box under moov is taken as the telemetry box.
        UnknownBox unknownBox1 = unknownBoxes1.get(unknownBoxes1.size() - 1);
        ByteBuffer data1 = unknownBox1.getData();
        byte[] array1 = data1.array();
        closeIsoFile(isoFile);
        if (array1 != null && array1.length != 0) {
            //读取GPS数据
            byte[] bytes = new byte[array1.length + 7];
            // Copies the box data four bytes in, with three zero bytes after it, so hex positions
            // count from this padded buffer: hex chars 16..23 are data bytes 4..7.
            System.arraycopy(array1, 0, bytes, 4, array1.length);
            String hexData = bytesToHexString(bytes);
            if (hexData == null || hexData.length() < 24) {
                return;
            }
            //获取数据条数
            String index = hexData.substring(16, 24);
            // Caps the declared count by the number of table slots the string can hold. An 88-char
            // string allows (88-16)/16 = 4 entries, and the last of them ends at char 32+3*16 =
            // 80.
            int maxEntries = Math.max(0, (hexData.length() - 16) / 16);
            // The count is read big-endian as unsigned hex, so 00000003 gives 3 before the cap is
            // applied.
            int index1 = (int) Math.min(Long.parseLong(index, 16), (long) maxEntries);

            for (int i = 0; i < index1; i++) {
                // Entry i is the first four bytes of an 8-byte slot at data byte 8+8i (hex char
                // 24+16i); the other four bytes are not read.
                dataInfoHex.add(hexData.substring(24 + i * 16, 32 + i * 16));
            }
            // These lists are reset only after the header has passed the checks above.
            mCompete10HzListList.clear();
            mRMCInfo10HzListList.clear();
            mACRankFinishs.clear();
            mACRankReadies.clear();
            mGyroAngle10hzListList.clear();
            mWaterMarkDateList.clear();
            mFunctionList.clear();
            // mph starts false, so seconds handled before the switch block is read are scaled by
            // 1.852.
            mph = false;
            mGyroAngleLeftMax = 0f;
            mGyroAngleRightMax = 0f;
            // Counts unreadable seconds that are waiting for the next readable position; those
            // seconds later repeat that position.
            int current = 0;
            for (int i = 0; i < index1; i++) {
                //对应秒的起始坐标
                String s1 = dataInfoHex.get(i);
                // Offsets are used as 1-based, because readDataFromFile seeks to start - 1;
                // offset+41 reads file byte offset+40.
                long longValue = Long.parseLong(s1, 16);
                //判断是否是可读GPS
                String gpsStatus;
                boolean newDvr;
                // The status byte at +41 marks the new layout. Failing that, the byte at +73 marks
                // the old one, whose fields sit 32 bytes later. A second with neither gets speed 0
                // and heading 0 now and its position later.
                gpsStatus = readBigFile(longValue + 41, longValue + 41, filePath);

                if (!"41".equals(gpsStatus) && !"56".equals(gpsStatus)) {
                    gpsStatus = readBigFile(longValue + 73, longValue + 73, filePath);
                    newDvr = false;
                    if (!"41".equals(gpsStatus) && !"56".equals(gpsStatus)) {
                        current++;
                        speedInfoList.add(0);
                        angleInfoList.add(0);
                        continue;
                    }
                } else {
                    newDvr = true;
                }
                // Only readable seconds add a status, so statusList can be shorter than
                // speedInfoList.
                statusList.add(gpsStatus);
                String msing, lsing, latv, lngv, statev, anglev, serialNumber;
                String compete, readies, finishs;
                int serialNumberF = 0;
                if (newDvr) {
                    msing = readBigFile(longValue + 42, longValue + 42, filePath);
                    lsing = readBigFile(longValue + 43, longValue + 43, filePath);
                    latv = readBigFile(longValue + 45, longValue + 48, filePath);
                    lngv = readBigFile(longValue + 49, longValue + 52, filePath);
                    statev = readBigFile(longValue + 53, longValue + 56, filePath);
                    // Heading is stored little-endian, so its hex is reversed before parsing, as
                    // in 78563412 becoming 12345678.
                    anglev = reverseHexStr(readBigFile(longValue + 57, longValue + 60, filePath));
                    serialNumber = reverseHexStr(readBigFile(longValue + 61, longValue + 61, filePath));
                    compete = readBigFile(longValue + 69, longValue + 72, filePath);
                    // The serial decides what follows: above 100 adds the 10 Hz block, above 102
                    // the switch bits, and 100, 101 and 102 set the flags further down.
                    serialNumberF = Integer.parseInt(serialNumber, 16);
                    Log.e(TAG, "getExtraInfo newDvr: " + serialNumber + " : " + serialNumberF);
                    // Only serial numbers above 100 carry the 10 Hz block. The 10 Hz, gyro, race
                    // and rank lists therefore gain entries only for those seconds (and for the
                    // unreadable seconds before one, as latList does), so they are not
                    // index-aligned with latList when seconds of a lower serial are mixed in.
                    if (serialNumberF > 100) {
                        // 增加10赫兹数据解析
                        mGPSInfo10HzAvailable = true; // 开启等待10赫兹GPS
                        List<Float> gyroAngleList = new ArrayList<Float>();
                        // Ten 4-byte floats at 233, 237, … 269; the last one ends at 272.
                        for (int j = 233; j <= 233 + 39; j = j + 4) {
                            Float gyroAngle10hz = hexStr2Float(readBigFile(longValue + j, longValue + j + 3, filePath));
                            if (gyroAngle10hz > mGyroAngleRightMax) mGyroAngleRightMax = gyroAngle10hz;
                            if (gyroAngle10hz < mGyroAngleLeftMax) mGyroAngleLeftMax = gyroAngle10hz;
                            gyroAngleList.add(gyroAngle10hz);
                        }
                        mGyroAngle10hzListList.add(gyroAngleList);
                        List<Compete> competeList = new ArrayList<>();
                        // Ten 12-byte records at 273, 285, … 381, ending at 392. Each holds a type
                        // byte at j, a little-endian rank at j+4 and a little-endian value at j+8
                        // that is divided by 1000, so 1500 becomes 1.5.
                        for (int j = 273; j <= 392; j = j + 12) {
                            // 类型
                            String typeStr = readBigFile(longValue + j, longValue + j, filePath);
                            // 名次
                            String nameStr = readBigFile(longValue + j + 4, longValue + j + 7, filePath);
                            String comStr = readBigFile(longValue + j + 8, longValue + j + 11, filePath);

                            Compete compete1 = new Compete(Integer.parseInt(typeStr, 16), Integer.parseInt(reverseHexStr(comStr), 16) / 1000.0, Integer.parseInt(reverseHexStr(nameStr), 16));
                            competeList.add(compete1);

                            // The last nonzero type met anywhere in the file decides mCompeteType.
                            if (compete1.type != 0) {
                                mCompeteType = compete1.getTypeFormat();
                            }
                            // Only types 1, 2 and 3 mark race data as present.
                            if (compete1.type == 1 || compete1.type == 2 || compete1.type == 3) {
                                mCompeteInfoAvailable = true;
                            }
                        }
                        // 完赛名次
                        finishs = readBigFile(longValue + 393, longValue + 396, filePath);
                        int finish = Integer.parseInt(reverseHexStr(finishs), 16);
                        mACRankFinishs.add(finish);
                        // 预赛名次
                        readies = readBigFile(longValue + 397, longValue + 400, filePath);
                        int ready = Integer.parseInt(reverseHexStr(readies), 16);
                        mACRankReadies.add(ready);
                        mCompete10HzListList.add(competeList);
                        // 前置功能开关 0：不加水印 1：加水印
                        if (serialNumberF > 102 && mFunctionList.size() == 0) {
                            // Sixteen bytes at 401..416 give 128 bits, and index 8k+b is bit b of
                            // byte k, lowest bit first. A first byte of 0x05 therefore sets
                            // indices 0 and 2, the video clip and speed watermark switches.
                            for (int f = 401; f <= 401 + 15; f++) {
                                String result = readBigFile(longValue + f, longValue + f, filePath);
                                int intValue = Integer.parseInt(result, 16);
                                int[] ints = intToBooleanArray(intValue);
                                for (int i1 = 0; i1 < 8; i1++) {
                                    mFunctionList.add(ints[i1]);
                                }
                            }
                            // Only indices 0 to 9 are mapped, which are all eight bits of the
                            // first byte and the two lowest bits of the second; the rest stay in
                            // the list with no flag.
                            for (int i1 = 0; i1 < mFunctionList.size(); i1++) {
                                switch (i1) {
                                    case 0:
                                        // 视频剪辑
                                        mVideoClip = mFunctionList.get(i1) == 0 ? false : true;
                                        break;
                                    case 1:
                                        // 地图轨迹
                                        mMapTrack = mFunctionList.get(i1) == 0 ? false : true;
                                        break;
                                    case 2:
                                        // 速度水印
                                        mSpeedWatermark = mFunctionList.get(i1) == 0 ? false : true;
                                        break;
                                    case 3:
                                        // 经纬度水印
                                        mLongLatitudeWatermark = mFunctionList.get(i1) == 0 ? false : true;
                                        break;
                                    case 4:
                                        //指南针水印
                                        mCompassWatermark = mFunctionList.get(i1) == 0 ? false : true;
                                        break;
                                    case 5:
                                        // 赛道圈时水印
                                        mRaceWatermark = mFunctionList.get(i1) == 0 ? false : true;
                                        break;
                                    case 6:
                                        // 倾斜角
                                        mObliqueAngleWatermark = mFunctionList.get(i1) == 0 ? false : true;
                                        break;
                                    case 7:
                                        // 地图水印
                                        mMapWatermark = mFunctionList.get(i1) == 0 ? false : true;
                                        break;
                                    case 8:
                                        // 十赫兹定位
                                        m10HzGPS = mFunctionList.get(i1) == 0 ? false : true;
                                        break;
                                    case 9:
                                        //mph 英里 公里
                                        mph = mFunctionList.get(i1) == 0 ? false : true;
                                        System.err.println("");
                                        break;
                                }
                            }
                        }

                        // This runs after the switch block, so an mph bit read in this same second
                        // already applies to these speeds.
                        List<RMCInfo10Hz> lngRMCInfo10HzList = new ArrayList<>();
                        // Ten 16-byte samples at 73, 89, … 217. Each holds a float latitude, a
                        // float longitude, a float speed and a little-endian course.
                        for (int j = 73; j <= 73 + 159; j = j + 16) {
                            String blatv = readBigFile(longValue + j, longValue + j + 3, filePath);
                            String blngv = readBigFile(longValue + j + 4, longValue + j + 7, filePath);
                            String bspeed = readBigFile(longValue + j + 8, longValue + j + 11, filePath);
                            String bcourse = reverseHexStr(readBigFile(longValue + j + 12, longValue + j + 15, filePath));

                            double lat = hexStr2Float(blatv);
                            // Coordinates are stored as degrees*100 plus minutes, so 3130.5 gives
                            // 31 + 30/60 + 0.5/60 = 31.5083.
                            double rmcLat = Math.floor(lat / 100);
                            double rmcLat2 = Math.floor(lat) % 100 / 60;
                            double rmcLat3 = (lat - Math.floor(lat)) / 60;
                            // All ten samples take their sign from the bytes read at +42 and +43:
                            // hex "53" negates latitude and "57" negates longitude.
                            rmcLat = ("53".equals(msing)) ? -(rmcLat + rmcLat2 + rmcLat3) : rmcLat + rmcLat2 + rmcLat3;

                            double lng = hexStr2Float(blngv);
                            double rmcLng = Math.floor(lng / 100);
                            double rmcLng2 = Math.floor(lng) % 100 / 60;
                            double rmcLng3 = (lng - Math.floor(lng)) / 60;
                            rmcLng = ("57".equals(lsing)) ? -(rmcLng + rmcLng2 + rmcLng3) : rmcLng + rmcLng2 + rmcLng3;

                            float rmcSpeed = hexStr2Float(bspeed);
                            rmcSpeed = rmcSpeed * (mph ? 1.15078f : 1.852f);

                            // An all-ff course becomes -1; any other value is parsed as an int.
                            int rmcCourse = "ffffffff".equalsIgnoreCase(bcourse) ? -1 : Integer.parseInt(bcourse, 16);
                            RMCInfo10Hz rmcInfo10Hz = new RMCInfo10Hz(rmcLat, rmcLng, (int) rmcSpeed, rmcCourse);
                            lngRMCInfo10HzList.add(rmcInfo10Hz);
                        }
                        mRMCInfo10HzListList.add(lngRMCInfo10HzList);
                    }
                } else {
                    // Old-layout fields are the new-layout ones moved 32 bytes later; this layout
                    // has no 10 Hz, race or switch blocks.
                    msing = readBigFile(longValue + 74, longValue + 74, filePath);
                    lsing = readBigFile(longValue + 75, longValue + 75, filePath);
                    latv = readBigFile(longValue + 77, longValue + 80, filePath);
                    lngv = readBigFile(longValue + 81, longValue + 84, filePath);
                    statev = readBigFile(longValue + 85, longValue + 88, filePath);
                    anglev = reverseHexStr(readBigFile(longValue + 89, longValue + 92, filePath));
                    serialNumber = readBigFile(longValue + 93, longValue + 93, filePath);
                    compete = readBigFile(longValue + 101, longValue + 104, filePath);
                    // The old-layout serial is not reversed, which makes no difference for a
                    // single byte.
                    serialNumberF = Integer.parseInt(serialNumber, 16);
                }


                double lng = hexStr2Float(lngv);
                // Same degree-minute conversion as the 10 Hz samples: 11215.0 gives 112 + 15/60 =
                // 112.25.
                double longtitude = Math.floor(lng / 100);
                double longtitude2 = Math.floor(lng) % 100 / 60;
                double longtitude3 = (lng - Math.floor(lng)) / 60;

                if (!"57".equals(lsing)) {
                    longtitude = longtitude + longtitude2 + longtitude3;
                } else {
                    longtitude = -(longtitude + longtitude2 + longtitude3);
                }

                double lat = hexStr2Float(latv);
                double latitude = Math.floor(lat / 100);
                double latitude2 = Math.floor(lat) % 100 / 60;
                double latitude3 = (lat - Math.floor(lat)) / 60;

                if ("53".equals(msing)) {
                    latitude = -(latitude + latitude2 + latitude3);
                } else {
                    latitude = latitude + latitude2 + latitude3;
                }
                // Fills the seconds skipped since the last readable one with this second's
                // position, so after second i latList holds i+1 entries and lines up with
                // speedInfoList.
                if (current > 0) {
                    for (int j = 0; j < current; j++) {
                        latList.add(latitude);
                        longtidudeList.add(longtitude);
                        // The 10 Hz lists take this second's entries too, so they stay paired
                        // with latList by second.
                        if (newDvr && serialNumberF > 100) {
                            // This second's 10 Hz entries are already at the end of each list, so
                            // these copies repeat them, and the same list objects are shared
                            // rather than duplicated.
                            mRMCInfo10HzListList.add(mRMCInfo10HzListList.get(mRMCInfo10HzListList.size() - 1));
                            mCompete10HzListList.add(mCompete10HzListList.get(mCompete10HzListList.size() - 1));
                            mACRankReadies.add(mACRankReadies.get(mACRankReadies.size() - 1));
                            mACRankFinishs.add(mACRankFinishs.get(mACRankFinishs.size() - 1));
                            mGyroAngle10hzListList.add(mGyroAngle10hzListList.get(mGyroAngle10hzListList.size() - 1));
                        }
                    }
                    current = 0;
                }
                latList.add(latitude);
                longtidudeList.add(longtitude);
                // Smooths jumps larger than 0.05 degrees between entries i-1 and i; it only starts
                // at i = 2, so entries 0 and 1 are never compared with each other.
                if (latList.size() > 2) {
                    if (Math.abs(latList.get(i - 1) - latList.get(i)) > 0.05) {
                        if (latList.get(i - 1) < latList.get(i)) {
                            // An upward jump rewrites every earlier entry with the new one, and a
                            // downward jump replaces the new entry with the previous one. [0.0,
                            // 0.0, 31.5] becomes all 31.5, while [31.5, 31.5, 0.0] ends with 31.5.
                            for (int ii = 0; ii < i; ii++) {
                                latList.set(ii, latList.get(i));
                            }
                        } else {
                            latList.set(i, latList.get(i - 1));
                        }
                    }
                    if (Math.abs(longtidudeList.get(i - 1) - longtidudeList.get(i)) > 0.05) {
                        if (longtidudeList.get(i - 1) < longtidudeList.get(i)) {
                            for (int ii = 0; ii < i; ii++) {
                                longtidudeList.set(ii, longtidudeList.get(i));
                            }
                        } else {
                            longtidudeList.set(i, longtidudeList.get(i - 1));
                        }
                    }
                }

                // Speed is the stored float times 1.852, or times 1.15078 when mph is set,
                // truncated to int.
                float v = hexStr2Float(statev);
                v = v * (mph ? 1.15078f : 1.852f);
                speedInfoList.add((int) v);

                // An all-ff heading is kept as -1.
                int angle = "ffffffff".equalsIgnoreCase(anglev) ? -1 : Integer.parseInt(anglev, 16);

                int angles = angle;
                float hexStr2Float = hexStr2Float(compete);
                // A zero or negative value in the compete field clears the heading flag; NaN
                // compares above 0 and leaves the flag unchanged.
                if (Float.compare(hexStr2Float, 0) <= 0)
                {
                    mGPSAngleInfoAvailable = false;
                }

                // These checks run after the clear above, so serial 101 or 102 turns heading back
                // on in the same second.
                if (serialNumberF == 100) {
                    newDvrInfoAvailable = true;
                    mMapAvailable = true;
                }
                if (serialNumberF == 101) {
                    newDvrInfoAvailable = true;
                    mGPSAngleInfoAvailable = true;
                }
                if (serialNumberF == 102) {
                    newDvrInfoAvailable = true;
                    mGPSAngleInfoAvailable = true;
                    mMapAvailable = true;
                }

                if (mGPSAngleInfoAvailable) {
                    // Both branches store the same number, so the heading goes in as read while
                    // the flag is on at this second, and 0 otherwise.
                    if (angles != 0) {
                        angleInfoList.add(angles);
                    } else {
                        angleInfoList.add(0);
                    }
                } else {
                    angleInfoList.add(0);
                }
            }
            int unusable = 0;
            for (int i = 0; i < statusList.size(); i++) {
                if ("56".equals(statusList.get(i))) {
                    unusable++;
                }
            }
            // An empty statusList also counts as all unusable, since 0 equals 0.
            if (unusable == statusList.size()) {
                gpsInfoAvailable = false;
            }

            // The same rule applies to latitudes that are exactly 0.0. prepare sets
            // gpsInfoAvailable back to true.
            int unusableLat = 0;
            for (int i = 0; i < latList.size(); i++) {
                // The string test matches only positive zero; -0.0 prints as "-0.0" and is not
                // counted.
                if ("0.0".equals(latList.get(i) + "")) {
                    unusableLat++;
                }
            }
            if (unusableLat == latList.size()) {
                gpsInfoAvailable = false;
            }
            // With 10 Hz data each second i takes entry i from every list. If any list is shorter
            // than latList, that second throws inside the try and is left out, so
            // mWaterMarkDateList can be shorter than latList.
            for (int i = 0; i < latList.size(); i++) {
                try {
                    // Picks the 10 Hz constructor as soon as the RMC and race lists are both
                    // non-empty; the rank and gyro lists are not checked here.
                    WaterMarkDate waterMarkDate = mRMCInfo10HzListList.size() > 0 && mCompete10HzListList.size() > 0 ? new WaterMarkDate(latList.get(i), longtidudeList.get(i), speedInfoList.get(i), angleInfoList.get(i), mRMCInfo10HzListList.get(i), mCompete10HzListList.get(i), mACRankReadies.get(i), mACRankFinishs.get(i), mGyroAngle10hzListList.get(i), mGyroAngleLeftMax, mGyroAngleRightMax) : new WaterMarkDate(latList.get(i), longtidudeList.get(i), speedInfoList.get(i), angleInfoList.get(i));
                    mWaterMarkDateList.add(waterMarkDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Reads the first four bytes little-endian: {0x01, 0, 0, 0} gives 1 and {0, 0x01, 0, 0} gives
     * 256; any further bytes are ignored.
     */
    public static int bytesToInt(byte[] bytes) {
        if (bytes.length < 4) {
            throw new IllegalArgumentException("Byte array length must be at least 4 to convert to int");
        }
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = i * 8;
            value += (bytes[i] & 0xFF) << shift; // & 0xFF 是为了将字节转换为无符号整数
        }
        return value;
    }

    /**
     * Reverses the byte order two hex digits at a time; an empty string or one of odd length gives
     * null.
     */
    private String reverseHexStr(String hexStr) {
        StringBuilder sb = new StringBuilder();
        int len = hexStr.length() / 2, l = hexStr.length() % 2;
        if (TextUtils.isEmpty(hexStr)) {
            return null;
        }
        if (l != 0) {
            return null;
        }
        for (int i = len; i > 0; i--) {
            sb.append(hexStr.substring(i * 2 - 2, i * 2));
        }
        return sb.toString();
    }

    /**
     * Decodes the hex into bytes and reads them as a little-endian float, so the string must hold
     * at least four bytes.
     */
    private Float hexStr2Float(String s) {
        byte[] bytes = new byte[0];
        try {
            bytes = Hex.decodeHex(s.toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
        }
        return getFloat(bytes, 0);
    }

    /**
     * Builds the bit pattern with b[index+3] as the high byte: bytes 00 00 80 3f give 0x3f800000,
     * which is 1.0f.
     */
    private float getFloat(byte[] b, int index) {
        int l = b[index + 3] << 24 | 0xFFFFFF & ((b[index + 2] & 0xff) << 16 | (b[index + 1] & 0xff) << 8 | (b[index + 0] & 0xff));
        float[] f = {Float.intBitsToFloat(l)};
        return f[0];
    }

    /**
     * Appends the decimal value of each hex byte with no separator, so "0a10" gives "1016"; the
     * string must have an even length.
     */
    public static String hexToString(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i += 2) {
            sb.append(Integer.parseInt(str.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    /**
     * Writes two lowercase hex digits per byte, so {0x0a, 0xff} gives "0aff"; null or empty input
     * gives null, which callers such as getExtraInfo check for.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src != null && src.length > 0) {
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
        return null;
    }

    /**
     * Reads the inclusive 1-based range start..end as lowercase hex; (45, 48) gives eight hex
     * digits.
     */
    private String readBigFile(long start, long end, String filePath) {
        byte[] bytes = readDataFromFile(start, end);
        return bytesToHexString(bytes);
    }

    /**
     * Reads endOffset - startOffset + 1 bytes after seeking to startOffset - 1, and needs prepare
     * to have opened the file. Bytes that are not read, such as those past the end of the file,
     * stay 0, and an IOException is logged and leaves zeros as well.
     */
    public byte[] readDataFromFile(long startOffset, long endOffset) {

        int readNum = (int) (endOffset - startOffset + 1);
        byte[] buffer = new byte[readNum];
        try {
            mRandomAccessFile.seek(startOffset - 1);
            mRandomAccessFile.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    @Override
    public String toString() {
        // Lists the flags, the gyro extremes and the file handle, not the per-second data.
        return "MP4ExtraParser{" +
                ", mGyroAngleLeftMax=" + mGyroAngleLeftMax +
                ", mGyroAngleRightMax=" + mGyroAngleRightMax +
                ", mCompeteType='" + mCompeteType + '\'' +
                ", mGPSAngleInfoAvailable=" + mGPSAngleInfoAvailable +
                ", newDvrInfoAvailable=" + newDvrInfoAvailable +
                ", mCompeteInfoAvailable=" + mCompeteInfoAvailable +
                ", mGPSInfo10HzAvailable=" + mGPSInfo10HzAvailable +
                ", mMapAvailable=" + mMapAvailable +
                ", gpsInfoAvailable=" + gpsInfoAvailable +
                ", mRandomAccessFile=" + mRandomAccessFile +
                ", mVideoClip=" + mVideoClip +
                ", mMapTrack=" + mMapTrack +
                ", mSpeedWatermark=" + mSpeedWatermark +
                ", mLongLatitudeWatermark=" + mLongLatitudeWatermark +
                ", mCompassWatermark=" + mCompassWatermark +
                ", mRaceWatermark=" + mRaceWatermark +
                ", mObliqueAngleWatermark=" + mObliqueAngleWatermark +
                ", mMapWatermark=" + mMapWatermark +
                ", m10HzGPS=" + m10HzGPS +
                '}';
    }

    /**
     * Returns all 32 bits with bits[i] holding bit i, lowest first: 5 gives 1, 0, 1 followed by
     * zeros.
     */
    public static int[] intToBooleanArray(int a) {
        int[] bits = new int[32];
        for (int i = 31; i >= 0; i--) {
            bits[i] = (a >> i) & 1;
        }
        return bits;
    }

}
