/*
 * Extracts per-frame GPS tracks from MP4 files and serves them by frame index. prepare opens the
 * file for random reads. getExtraInfo then reads a table of offsets from the last unrecognized box
 * under moov. For each offset it reads fixed-position bytes through readBigFile, filling parallel
 * latitude, longitude, speed and heading lists plus optional ten-sample and ranking blocks.
 * Getters such as getSpeed and getFormatLatitude clamp a too-large index to the last entry. The
 * open RandomAccessFile and all lists are instance state, so prepare must run before any read and
 * release closes the file and empties the lists.
 */
package com.pelveren.hfk.watermark.process;

import android.text.TextUtils;
import android.util.Log;

import com.adas.parser.tools.GpsSolver;
import com.adas.parser.tools.RMCInfo;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.UnknownBox;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class MP4ExtraParser {

    private static final String TAG = "MP4ExtraParser";
    /**
     * Decimal-degree latitudes, one per frame offset, negated when the frame's hemisphere byte
     * reads 53; getFormatLatitude reads them by index.
     */
    private List<Double> latList = new ArrayList<>();
    //经度
    private List<Double> longtidudeList = new ArrayList<>();
    /**
     * Per-frame speed: the decoded float times 1.852, truncated to int. Frames without a valid
     * status byte get 0.
     */
    private List<Integer> speedInfoList = new ArrayList<>();
    /**
     * Per-frame heading from a byte-reversed 4-byte int, or -1 when the bytes are all ff. Emptied
     * whenever angleInfoAvailable turns false during parsing.
     */
    private List<Integer> angleInfoList = new ArrayList<>();
    /**
     * Set true by prepare. A frame whose angle float is zero or less clears it, and a frame whose
     * time byte is 0x65 sets it again.
     */
    private boolean angleInfoAvailable;
    /**
     * Shared by every readBigFile call. Opened in prepare and closed in release or by the next
     * prepare.
     */
    private RandomAccessFile mRandomAccessFile;
    /**
     * One list of ten Compete records per frame whose time byte is 0x65, so an index here counts
     * only those frames, not all frames.
     */
    private List<List<Compete>> mCompete10HzListList = new ArrayList<>();
    private List<List<RMCInfo10Hz>> mRMCInfo10HzListList = new ArrayList<>();

    /**
     * Status byte text of each frame that had one. Only release clears it, so without release it
     * accumulates across prepare calls.
     */
    private List<String> statusList = new ArrayList<>();

    /**
     * One value per 0x65 frame, parallel to mCompete10HzListList, as is mACRankReadies.
     */
    private List<Integer> mACRankFinishs = new ArrayList<>();
    private List<Integer> mACRankReadies = new ArrayList<>();
    /**
     * Formatted type of the last Compete with a non-zero type; prepare does not reset it.
     */
    private String mCompeteType = "";
    private boolean mGPSInfo10HzAvailable = false;
    /**
     * Turned false after parsing when every status is 56 or every latitude is 0.0; prepare resets
     * it to true.
     */
    private boolean gpsInfoAvailable = true;

    /**
     * Resets the track lists, reopens the file and parses it. Returns true only for a path ending
     * .MP4 or .mp4 whose lat, lng and speed lists all got entries, and angle entries too while
     * angle data is flagged available. On failure the four lists are emptied.
     */
    public boolean prepare(String filePath){
        latList.clear();
        longtidudeList.clear();
        speedInfoList.clear();
        angleInfoList.clear();
        angleInfoAvailable = true;
        gpsInfoAvailable = true;
        if (TextUtils.isEmpty(filePath)) return false;
        try {
            //保存Mp4文件
            closeRandomAccessFile();
            mRandomAccessFile = new RandomAccessFile(filePath, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The extension test is case-sensitive and accepts only these two spellings. Any other
        // path returns false after the file was already opened.
        if (filePath.endsWith(".MP4")||filePath.endsWith(".mp4")) {
            getExtraInfo(filePath);

            int error = 0;
            if (latList.isEmpty() || longtidudeList.isEmpty() || speedInfoList.isEmpty())
                error = 1;
            if(angleInfoAvailable)
                if (angleInfoList.isEmpty())
                    error = 1;
            if (error == 1) {
                latList.clear();
                longtidudeList.clear();
                speedInfoList.clear();
                angleInfoList.clear();
                return false;
            }
        }else return  false;
        return true;
    }

    public boolean isAngleInfoAvailable() {
        return angleInfoAvailable;
    }

    public boolean isGPSInfo10HzAvailable() {
        return mGPSInfo10HzAvailable;
    }

    public boolean isStatusV() {
        return gpsInfoAvailable;
    }

    public void setStatusV(boolean statusV) {
        gpsInfoAvailable = statusV;
    }

    /**
     * A position at or past the end maps to the last list. On an empty list the index becomes -1
     * and get throws; negative positions are not clamped.
     */
    public List<Compete> getCompete(int position) {
        if (position >= mCompete10HzListList.size())
            position = mCompete10HzListList.size()-1;
        return mCompete10HzListList.get(position);
    }

    public String getCompeteType() {
        return mCompeteType;
    }

    /**
     * Clamps the same way as getCompete: past-end positions map to the last list and an empty list
     * throws.
     */
    public List<RMCInfo10Hz> getRMCInfo10Hz(int position) {
        if (position >= mRMCInfo10HzListList.size())
            position = mRMCInfo10HzListList.size()-1;
        return mRMCInfo10HzListList.get(position);
    }

    //取东西经度，格式为度分秒，秒保留两位小数
    public String getFormatLongitude(int position){
        // A position past the end uses the last longitude. Degrees, whole minutes and seconds come
        // from repeated times-60 splits, and hundredths of a second are truncated, not rounded;
        // e.g. -121.5 gives 121, 30, 0 and W 121°30′00.00″.
        double k;
        if(position < longtidudeList.size()){
            k = longtidudeList.get(position);
        }else {
            int size = longtidudeList.size();
            k = longtidudeList.get(size - 1);
        }
        double abs = Math.abs(k);
        int intK =(int) abs;
        int j = (int)((abs - intK)*60);
        double i = ((abs - intK)*60 - j)*60;
        int ii = (int)i;
        if(k < 0){
            return String.format("W %03d°%02d′%02d.%02d″",intK,j,ii, (int)((i - ii)*100));
        }else {
            return String.format("E %03d°%02d′%02d.%02d″",intK,j,ii, (int)((i - ii)*100));
        }

    }
    //取南北纬度到秒
    public String getFormatLatitude(int position){
        // Same split as getFormatLongitude with N or S chosen by sign; e.g. 31.25 gives N
        // 031°15′00.00″.
        double k;
        if(position < latList.size()){
            k = latList.get(position);
        }else {
            int size = latList.size();
            k = latList.get(size - 1);
        }

        double abs = Math.abs(k);
        int a =(int) abs;
        int b = (int)((abs - a)*60);
        double c = ((abs - a)*60 - b)*60;
        int d = (int)c;
        if(k < 0){
            return String.format("S %03d°%02d′%02d.%02d″",a,b,d, (int)((c - d)*100));
        }else {
            return String.format("N %03d°%02d′%02d.%02d″",a,b,d, (int)((c - d)*100));
        }

    }
    //经度
    public List<Double> getLngList(){
        // Returns the internal list itself, so later prepare or release calls change what the
        // caller holds.
        return longtidudeList;
    }

    public List<Double> getLatList(){
        return latList;
    }

    public List<List<Compete>> getCompete10HzListList(){
        return mCompete10HzListList;
    }

    public List<List<RMCInfo10Hz>> getRMCInfo10HzListList(){
        return mRMCInfo10HzListList;
    }

    public List<Integer> getACRandFinishs() {
        return mACRankFinishs;
    }

    public List<Integer> getACRandRedaies() {
        return mACRankReadies;
    }

    /**
     * Past-end positions return the last speed; an empty list makes get(-1) throw.
     */
    public int getSpeed(int position){
        return position < speedInfoList.size()?speedInfoList.get(position):speedInfoList.get(speedInfoList.size()-1);
    }

    /**
     * Returns 0 whenever angle data was flagged unavailable, otherwise clamps like getSpeed.
     */
    public int getAngle(int position){
        if(!angleInfoAvailable)
            return 0;
        return position < angleInfoList.size()?angleInfoList.get(position):angleInfoList.get(angleInfoList.size()-1);
    }

    /**
     * Empties the track lists and statusList, resets both flags and closes the file. The 10Hz and
     * rank lists and mCompeteType are left for the next getExtraInfo to clear.
     */
    public void release(){
        statusList.clear();
        latList.clear();
        longtidudeList.clear();
        speedInfoList.clear();
        angleInfoList.clear();
        angleInfoAvailable = true;
        mGPSInfo10HzAvailable = false;
        closeRandomAccessFile();
    }

    /**
     * Fills every per-frame list from the file. It reads the offset table, then for each offset
     * checks the status byte at 0x29, or failing that at 0x49, to pick one of two fixed layouts.
     * It then decodes position, speed and heading, back-fills gaps and smooths jumps. It returns
     * early, adding nothing, if moov, the box or the table is missing or the count is larger than
     * the box can hold.
     */
    private void getExtraInfo(String filePath){
        List<String> stringList = new ArrayList<>();      //各帧数据的offset列表
        IsoFile isoFile = null;
        try {
            isoFile = new IsoFile(filePath);        //解析MP4的数据部分的信息
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MovieBox moov = isoFile.getMovieBox();      //获取moov盒子
        if(moov == null) {
            closeIsoFile(isoFile);
            return;
        }
        List<UnknownBox> umpHeads = moov.getBoxes(UnknownBox.class);
        if(umpHeads == null || umpHeads.size() == 0) {
            closeIsoFile(isoFile);
            return;
        }
        UnknownBox unk = umpHeads.get(umpHeads.size() - 1);
        byte[] read = unk.getData().array();
        closeIsoFile(isoFile);
        if(read == null || read.length == 0)
            return;
        // The payload is copied at byte 4 of a buffer 7 bytes longer, so the hex string starts
        // with 8 zero digits and hex digit 16 is payload byte 4.
        byte[] data = new byte[read.length + 7];
        System.arraycopy(read, 0, data, 4, read.length);

        String str = bytesToHexString(data);
        if(str == null || str.length() < 24)
            return;

        /**
         * 从moov中最后一个未知盒子读取各帧数据的offset。
         */
        String s = str.substring(16,24);
        long count = Long.parseLong(s,16);
        // Caps the count by the string length; e.g. a 24-byte payload gives 62 digits and
        // (62-16)/16 = 2, so at most two entries, the second ending at digit 48.
        if (count > (str.length() - 16) / 16)
            return;
        int k = (int) count;
        for (int i = 0; i < k; i++) {
            stringList.add(str.substring( 16*i + 24, 16*i + 32));
        }

        // Cleared only after the table is read, so an early return keeps the previous file's 10Hz
        // and rank data.
        mCompete10HzListList.clear();
        mRMCInfo10HzListList.clear();
        mACRankFinishs.clear();
        mACRankReadies.clear();

        // Counts consecutive frames with no valid status; their lat and lng are written later from
        // the next valid frame.
        int lastDataisFFFF = 0;
        //按偏移0x29(或0x49)处的状态字节(41/56)判断该帧是否带GPS数据
        for (int i = 0; i < k; i++) {
            // readBigFile treats positions as 1-based, so start + 0x29 reads file byte start +
            // 0x28.
            long start  = Long.parseLong(stringList.get(i), 16);
            long end = start + 0x29;
            String status = readBigFile(end, end, filePath);
            boolean normalGPS = true;
            // The comparisons work because bytesToHexString emits lowercase two-digit text. The
            // second layout puts every field 0x20 further on. If neither status matches, the frame
            // gets speed 0 and angle 0 now and a position later.
            if(!("41".equals(status) || "56".equals(status))){
                end = start + 0x49;
                status = readBigFile(end, end, filePath);
                if(!("41".equals(status) || "56".equals(status))){
                    speedInfoList.add(0);
                    angleInfoList.add(0);
                    lastDataisFFFF++;
                    continue;
                }
                normalGPS = false;
            }
            statusList.add(status);
            String s_timeMS="";
            String s_longtude_w = "";
            String s_latitude_s = "";
            String s_longtude = "";
            String s_latitude = "";
            String s_speed = "";
            String s_angle = "";
            String s_magAngle = "";

            // First layout: hemisphere bytes at 0x2a and 0x2b, then 4-byte latitude, longitude,
            // speed and angle fields. Only angle and the one-byte time field are reversed, because
            // hexStr2Float already reads little-endian.
            if(normalGPS){
                end = start + 0x2a;
                s_latitude_s = readBigFile(end, end, filePath);
                end = start + 0x2b;
                s_longtude_w = readBigFile(end, end, filePath);
                s_latitude = readBigFile(start + 0x2d, start + 0x30, filePath);
                s_longtude = readBigFile(start + 0x31, start + 0x34, filePath);
                s_speed = readBigFile(start + 0x35, start + 0x38, filePath);
                s_angle = readBigFile(start + 0x39, start + 0x3c, filePath);
                s_angle = reverseHexStr(s_angle);
                end = start + 0x3d;
                s_timeMS = reverseHexStr(readBigFile(end, end, filePath));
                s_magAngle = readBigFile(start + 0x45, start + 0x48, filePath);

                // A time byte of 0x65 marks a frame carrying an extra block of ten samples, ten
                // Compete records and two rank values.
                if (Integer.parseInt(s_timeMS,16) == 0x65) {
                    List<RMCInfo10Hz> rmcInfo10Hzs = new ArrayList<>();
                    // j takes 73, 89, ..., 217: ten 16-byte samples of lat, lng, speed and angle
                    // ending at byte 232, signed by the frame's own hemisphere bytes.
                    for (int j = 73; j <= 232; j+=16) {
                        end = start + j;
                        String s_latitude_s_m = readBigFile(end, end + 3, filePath);
                        String s_longtude_w_m = readBigFile(end+4, end + 7, filePath);
                        String s_speed_m = readBigFile(end+8, end + 11, filePath);
                        String s_angle_m = reverseHexStr(readBigFile(end+12, end + 15, filePath));

                        // Uses the same degree conversion as the main fields; e.g. ff = 3114.5
                        // gives cc = 31, tt = 14, mm ≈ 0.2333, nn ≈ 0.0083, about 31.2417.
                        float ff = hexStr2Float(s_longtude_w_m);
                        double cc = Math.floor((ff/100.0));
                        double tt = (Math.floor(ff)%100);
                        double mm = tt/60;
                        double nn = (ff-Math.floor(ff))/60;
                        double result2;
                        if ("45".equals(s_longtude_w)) {
                            result2 = cc + mm + nn;
                        }else{
                            result2 = -(cc + mm + nn);
                        }
                        float ff1 = hexStr2Float(s_latitude_s_m);
                        double cc1 = Math.floor(ff1/100.0);
                        double tt1 = (Math.floor(ff1)%100);
                        double mm1 = tt1/60;
                        double nn1 = (ff1-Math.floor(ff1))/60;
                        double result=0;
                        if ("53".equals(s_latitude_s)) {
                            result = -(cc1 + mm1 + nn1);
                        }else{
                            result = cc1 + mm1 + nn1;
                        }
                        float v2 = hexStr2Float(s_speed_m)* 1.852f;

                        int sa;
                        // All-ff bytes become -1 before parsing, since Integer.parseInt with radix
                        // 16 rejects values above 7fffffff.
                        if("ffffffff".equalsIgnoreCase(s_angle_m)){
                            sa = -1;
                        }else {
                            sa = Integer.parseInt(s_angle_m, 16);
                        }

                        RMCInfo10Hz rmcInfo10Hz = new RMCInfo10Hz(result,result2, (int) v2,sa);
                        rmcInfo10Hzs.add(rmcInfo10Hz);
                    }
                    mRMCInfo10HzListList.add(rmcInfo10Hzs);
                    List<Compete> competes = new ArrayList<>();
                    // j takes 273, 285, ..., 381: ten 12-byte records. Each has a type byte at j,
                    // a ranking at j+4..j+7 and a timestamp at j+8..j+11 divided by 1000; the last
                    // record ends at byte 392.
                    for (int j = 273; j <= 392; j += 12) {
                        end = start + j;
                        String s_competeType = readBigFile(end, end, filePath);
                        String s_competeRanking = reverseHexStr(readBigFile(end+4, end + 7, filePath));
                        String s_timestamp = reverseHexStr(readBigFile(end+8, end + 11, filePath));
                        Compete compete = new Compete(Integer.parseInt(s_competeType,16),
                                Integer.parseInt(s_timestamp, 16)/1000d, Integer.parseInt(s_competeRanking, 16));
                        competes.add(compete);
                        // Each non-zero type overwrites mCompeteType, so the last one wins. Types
                        // 1 to 3 also mark 10Hz data present, and nothing in this method clears
                        // that flag.
                        if (compete.type!=0)
                            mCompeteType = compete.getTypeFormat();
                        if (compete.type==1||compete.type==2||compete.type==3)
                            mGPSInfo10HzAvailable = true;
                    }
                    // Two little-endian ints follow the records, at bytes 393..396 and 397..400.
                    int acRankFinish = Integer.parseInt(reverseHexStr(readBigFile(start + 393, start + 396, filePath)), 16);
                    mACRankFinishs.add(acRankFinish);
                    int acRankReady = Integer.parseInt(reverseHexStr(readBigFile(start + 397, start + 400, filePath)), 16);
                    mACRankReadies.add(acRankReady);
                    mCompete10HzListList.add(competes);
                }
            }else {
                // Second layout: the same fields as the first, each 0x20 further on, with no extra
                // block.
                end = start + 0x4a;
                s_latitude_s = readBigFile(end, end, filePath);
                end = start + 0x4b;
                s_longtude_w = readBigFile(end, end, filePath);
                s_latitude = readBigFile(start + 0x4d, start + 0x50, filePath);
                s_longtude = readBigFile(start + 0x51, start + 0x54, filePath);
                s_speed = readBigFile(start + 0x55, start + 0x58, filePath);
                s_angle = readBigFile(start + 0x59, start + 0x5c, filePath);
                s_angle = reverseHexStr(s_angle);
                end = start + 0x5d;
                s_timeMS = reverseHexStr(readBigFile(end, end, filePath));
                s_magAngle = readBigFile(start + 0x65, start + 0x68, filePath);
            }

            // Treats the float as degrees times 100 plus minutes. floor(ff/100) gives degrees and
            // floor(ff)%100 whole minutes; the fraction is added as fractional minutes. E.g.
            // 12130.0 gives 121 + 30/60 = 121.5, negated unless the hemisphere byte is 45.
            float ff = hexStr2Float(s_longtude);
            double cc = Math.floor((ff/100.0));
            double tt = (Math.floor(ff)%100);
            double mm = tt/60;
            double nn = (ff-Math.floor(ff))/60;
            double result2;
            if ("45".equals(s_longtude_w)) {
                result2 = cc + mm + nn;
            }else{
                result2 = -(cc + mm + nn);
            }
            float ff1 = hexStr2Float(s_latitude);
            double cc1 = Math.floor(ff1/100.0);
            double tt1 = (Math.floor(ff1)%100);
            double mm1 = tt1/60;
            double nn1 = (ff1-Math.floor(ff1))/60;
            double result=0;
            // Latitude is negated only when the hemisphere byte is 53.
            if ("53".equals(s_latitude_s)) {
                result = -(cc1 + mm1 + nn1);
            }else{
                result = cc1 + mm1 + nn1;
            }
            //之前缺失GPS数据的帧用本帧的数据填充
            if (lastDataisFFFF > 0) {
                for (int j = 0; j < lastDataisFFFF; j++) {
                    latList.add(result);
                    longtidudeList.add(result2);
                }
                lastDataisFFFF = 0;
            }
            latList.add(result);
            longtidudeList.add(result2);
            // Works from the third entry on. If a coordinate moves more than 0.05, a rise copies
            // the new value over every earlier entry and a drop repeats the previous value. E.g.
            // 31.00 then 31.10 sets all earlier entries to 31.10, while 31.10 then 31.00 sets this
            // one to 31.10.
            if (latList.size() > 2) {
                if (Math.abs(latList.get(i-1) - latList.get(i)) > 0.05) {
                    //纬度跳变超过0.05时修正：前一帧较小则用本帧值覆盖之前所有帧，否则用前一帧值覆盖本帧
                    if (latList.get(i-1) < latList.get(i)) {
                        for (int j = 0; j < i; j++) {
                            latList.set(j, latList.get(i));
                        }
                    }else {
                        latList.set(i, latList.get(i - 1));
                    }
                }
                if (Math.abs(longtidudeList.get(i-1) - longtidudeList.get(i)) > 0.05) {
                    if (longtidudeList.get(i-1) < longtidudeList.get(i)) {
                        for (int j = 0; j < i; j++) {
                            longtidudeList.set(j, longtidudeList.get(i));
                        }
                    }else {
                        longtidudeList.set(i, longtidudeList.get(i - 1));
                    }
                }
            }

            // Scaled and truncated, e.g. a float of 10.0 gives 18.
            float v2 = hexStr2Float(s_speed)* 1.852f;
            speedInfoList.add((int)v2);

            int sa;
            if("ffffffff".equalsIgnoreCase(s_angle)){
                sa = -1;
            }else {
                sa = Integer.parseInt(s_angle, 16);
            }

            // An angle float of zero or less (bytes 0x45..0x48, or 0x65..0x68 in the second
            // layout) turns angle data off until a 0x65 frame turns it on again. While it is off
            // the list is emptied, losing earlier entries.
            float af = hexStr2Float(s_magAngle);
            if(Float.compare(af  , 0.0f ) <= 0){
                angleInfoAvailable = false;
            }
            if(Integer.parseInt(s_timeMS,16) == 0x65)
                angleInfoAvailable = true;
            if(angleInfoAvailable){
                angleInfoList.add(sa);
            }else {
                angleInfoList.clear();
            }
        }

        // If every recorded status is 56, or none was recorded, GPS is flagged unavailable.
        // statusList still holds earlier files' entries unless release ran.
        int i = 0;
        for (String status : statusList) {
            if("56".equals(status))
                i++;
        }
        if(i == statusList.size())
            gpsInfoAvailable = false;

        // The same applies if every latitude prints as 0.0, an empty list included; -0.0 prints
        // differently and is not counted.
        i = 0;
        for (Double v : latList) {
            if("0.0".equals(""+String.valueOf(v)))
                i++;
        }
        if(i == latList.size())
            gpsInfoAvailable = false;
    }

    /**
     * Same degree conversion as getExtraInfo, appending to the given list and negating when status
     * is 53.
     */
    private void addLatToList(String status, String strLat, List<Double> latList){
        float ff1 = hexStr2Float(strLat);
        double cc1 = Math.floor(ff1/100.0);
        double tt1 = (Math.floor(ff1)%100);
        double mm1 = tt1/60;
        double nn1 = (ff1-Math.floor(ff1))/60;
        if ("53".equals(status)) {
            latList.add( -(cc1 + mm1 + nn1));
        }else{
            latList.add(cc1 + mm1 + nn1);
        }
    }

    /**
     * Same conversion, positive only when status is 45.
     */
    private void addLngToList(String status, String strLng, List<Double> lngList){
        float ff = hexStr2Float(strLng);
        double cc = Math.floor((ff/100.0));
        double tt = (Math.floor(ff)%100);
        double mm = tt/60;
        double nn = (ff-Math.floor(ff))/60;
        if ("45".equals(status)) {
            lngList.add(cc + mm + nn);
        }else{
            lngList.add(-(cc + mm + nn));
        }
    }

    /**
     * Another reader of the same offset table. With isGPSUART it reads the plain layouts, picked
     * by the bytes at 42 and 43. Otherwise it reads position digits stored as bytes XORed with
     * 0xAA. It appends straight to the lists with no back-fill or jump smoothing.
     */
    private void getVideoInfo(String filePath,boolean isGPSUART){
        List<String> stringList = new ArrayList<>();      //各帧数据的offset列表
        IsoFile isoFile = null;
        try {
            isoFile = new IsoFile(filePath);        //解析MP4的数据部分的信息
        } catch (IOException e) {
            e.printStackTrace();
        }
        MovieBox moov = isoFile.getMovieBox();      //获取moov盒子
        if (moov != null) {
            List<UnknownBox> umpHeads = moov.getBoxes(UnknownBox.class);       //获取moov下的未知盒子
            UnknownBox unk = umpHeads.get(umpHeads.size() - 1);

            byte[] read = unk.getData().array();
            byte[] data = new byte[read.length + 7];
            System.arraycopy(read, 0, data, 4, read.length);
            if (data != null) {

                String str = bytesToHexString(data);
                if (str == null || str.length() < 24)
                    return;
                Log.e("头2",str);
                String s = str.substring(16,24);
                long count = Long.parseLong(s,16);
                if (count > (str.length() - 16) / 16)
                    return;
                int k = (int) count;
                for (int i = 0; i < k; i++) {
                    stringList.add(str.substring( 16*i + 24, 16*i + 32));
                }

                if(isGPSUART){
                    for (int i = 0; i < stringList.size(); i++) {
                        long start  = Long.valueOf(stringList.get(i), 16);
                        Log.e(TAG, "start = " + start);
                        // Positions 42 and 43 match 0x2a and 0x2b in getExtraInfo, since
                        // readBigFile is 1-based.
                        long end = start + 42;
                        String jungle58S = readBigFile(end, end, filePath);
                        end = start + 43;
                        String jungle658W = readBigFile(end, end, filePath);

                        Log.e(TAG, "jungle658S = " + jungle58S + ", jungle658W = " + jungle658W);
                        String status = "";
                        String strLat = "";
                        String strLng = "";
                        boolean normalGPS = false;
                        // The first layout is chosen only when the first byte is 4e or 53 and the
                        // second 45 or 57; otherwise the 0x20-shifted layout is read.
                        if(("4e".equals(jungle58S) || "53".equals(jungle58S)) && ("45".equals(jungle658W) || "57".equals(jungle658W)))
                            normalGPS = true;
                        if(normalGPS){
                            end = start + 42;
                            status = readBigFile(end, end, filePath);
                            end = start + 43;
                            jungle658W = readBigFile(end, end, filePath);
                            strLat = readBigFile(start + 45, start + 48, filePath);
                            strLng = readBigFile(start + 49, start + 52, filePath);
                        }else {
                            end = start + 0x4a;
                            status = readBigFile(end, end, filePath);
                            end = start + 0x4b;
                            jungle658W = readBigFile(end, end, filePath);
                            strLat = readBigFile(start + 0x4d, start + 0x50, filePath);
                            strLng = readBigFile(start + 0x51, start + 0x54, filePath);
                        }

                        float ff = hexStr2Float(strLng);
                        double cc = Math.floor((ff/100));
                        double tt = (Math.floor(ff)%100);
                        double mm = tt/60;
                        double nn = (ff-Math.floor(ff))/60;
                        if ("45".equals(jungle658W)) {
                            longtidudeList.add( cc + mm + nn);
                        }else{
                            longtidudeList.add(-(cc + mm + nn));
                        }
                        float ff1 = hexStr2Float(strLat);
                        double cc1 = Math.floor(ff1/100);
                        double tt1 = (Math.floor(ff1)%100);
                        double mm1 = tt1/60;
                        double nn1 = (ff1-Math.floor(ff1))/60;
                        if ("53".equals(status)) {
                            latList.add( -(cc1 + mm1 + nn1));
                        }else{
                            latList.add(cc1 + mm1 + nn1);
                        }

                        // From the second frame on, a latitude equal to 0 is replaced: an element
                        // with that value is removed from each list and the entries at i-1 are
                        // appended in its place.
                        if(i >= 1){
                            if(0 == latList.get(i)){
                                latList.remove(latList.get(i));
                                longtidudeList.remove(longtidudeList.get(i));
                                longtidudeList.add(longtidudeList.get(i-1));
                                latList.add(latList.get(i-1));
                            }
                        }

                    }
                }else {
                    for (int i = 0; i < stringList.size(); i++) {
                        long start  = Long.valueOf(stringList.get(i), 16);
                        // The hemisphere bytes at 57 and 66 are XORed with 0xAA and compared, as
                        // ints, with 83 for latitude and 87 for longitude.
                        long end = start + 57;
                        String strLat = readBigFile(end, end, filePath);
                        end = start + 66;
                        String strLng = readBigFile(end, end, filePath);

                        int jungle58S = Integer.parseInt(strLat,16);
                        jungle58S = jungle58S ^0xAA;
                        int jungle658W = Integer.parseInt(strLng,16);
                        jungle658W = jungle658W ^0xAA;

                        // Latitude is eight bytes at 58..65. Each is XORed with 0xAA and lowered
                        // by 48, the ASCII code of '0', to give a digit, and a point goes after
                        // the fourth digit. E.g. digits 3,1,1,4,5,0,0,0 give 3114.5000, about
                        // 31.2417.
                        strLat = readBigFile(start + 58, start + 65, filePath);
                        String s1 = strLat.substring(0,2);
                        String s2 = strLat.substring(2,4);
                        String s3 = strLat.substring(4,6);
                        String s4 = strLat.substring(6,8);
                        String s5 = strLat.substring(8,10);
                        String s6 = strLat.substring(10,12);
                        String s7 = strLat.substring(12,14);
                        String s8 = strLat.substring(14,16);

                        int k1 = Integer.parseInt(s1,16);k1 = k1 ^0xAA;
                        int k2 = Integer.parseInt(s2,16);k2 = k2 ^0xAA;
                        int k3 = Integer.parseInt(s3,16);k3 = k3 ^0xAA;
                        int k4 = Integer.parseInt(s4,16);k4 = k4 ^0xAA;
                        int k5 = Integer.parseInt(s5,16);k5 = k5 ^0xAA;
                        int k6 = Integer.parseInt(s6,16);k6 = k6 ^0xAA;
                        int k7 = Integer.parseInt(s7,16);k7 = k7 ^0xAA;
                        int k8 = Integer.parseInt(s8,16);k8 = k8 ^0xAA;

                        String s1j = String.valueOf(k1 - 48) + String.valueOf(k2 - 48);
                        String s1x = String.valueOf(k3 - 48) + String.valueOf(k4 - 48) + String.valueOf(k5 - 48) +
                                String.valueOf(k6 - 48) + String.valueOf(k7 - 48) + String.valueOf(k8 - 48);

                        String s1total = s1j + s1x;
                        String huahuahua_s1j = s1total.substring(0,4);
                        String huahuahua_s3x = s1total.substring(4,s1total.length());
                        String hua_total = huahuahua_s1j + "." + huahuahua_s3x;

                        float hua_ff = Float.valueOf(hua_total);
                        double hua_cc = Math.floor(hua_ff/100);
                        double hua_tt = (Math.floor(hua_ff)%100);
                        double hua_mm = hua_tt/60;
                        double hua_nn = (hua_ff-Math.floor(hua_ff))/60;

                        if (jungle58S == 83) {
                            latList.add(-(hua_cc + hua_mm + hua_nn));
                        }else{
                            latList.add(hua_cc + hua_mm + hua_nn);
                        }

                        // Longitude is nine bytes at 67..75 with the point after the fifth digit;
                        // e.g. 1,2,1,3,0,0,0,0,0 gives 12130.0000, which is 121.5.
                        strLng = readBigFile(start + 67, start + 75, filePath);
                        s1 = strLng.substring(0,2);
                        s2 = strLng.substring(2,4);
                        s3 = strLng.substring(4,6);
                        s4 = strLng.substring(6,8);
                        s5 = strLng.substring(8,10);
                        s6 = strLng.substring(10,12);
                        s7 = strLng.substring(12,14);
                        s8 = strLng.substring(14,16);
                        String s9 = strLng.substring(16,18);

                        k1 = Integer.parseInt(s1,16);k1 = k1 ^0xAA;
                        k2 = Integer.parseInt(s2,16);k2 = k2 ^0xAA;
                        k3 = Integer.parseInt(s3,16);k3 = k3 ^0xAA;
                        k4 = Integer.parseInt(s4,16);k4 = k4 ^0xAA;
                        k5 = Integer.parseInt(s5,16);k5 = k5 ^0xAA;
                        k6 = Integer.parseInt(s6,16);k6 = k6 ^0xAA;
                        k7 = Integer.parseInt(s7,16);k7 = k7 ^0xAA;
                        k8 = Integer.parseInt(s8,16);k8 = k8 ^0xAA;
                        int k9 = Integer.parseInt(s9,16);k9 = k9 ^0xAA;

                        s1j = String.valueOf(k1 - 48) + String.valueOf(k2 - 48) + String.valueOf(k3 - 48);
                        s1x = String.valueOf(k4 - 48) + String.valueOf(k5 - 48) + String.valueOf(k6 - 48) +
                                String.valueOf(k7 - 48) + String.valueOf(k8 - 48) + String.valueOf(k9 - 48);

                        s1total = s1j + s1x;
                        huahuahua_s1j = s1total.substring(0,5);
                        huahuahua_s3x = s1total.substring(5,s1total.length());
                        hua_total = huahuahua_s1j + "." + huahuahua_s3x;

                        hua_ff = Float.valueOf(hua_total);
                        hua_cc = Math.floor(hua_ff/100);
                        hua_tt = (Math.floor(hua_ff)%100);
                        hua_mm = hua_tt/60;
                        hua_nn = (hua_ff-Math.floor(hua_ff))/60;

                        if (jungle658W == 87) {
                            longtidudeList.add(-(hua_cc + hua_mm + hua_nn));
                        }else{
                            longtidudeList.add(hua_cc + hua_mm + hua_nn);
                        }
                    }
                }
            }
        }
    }

    //获取连续的lat log
    private void movParser(String filePath){
        // Fills lat and lng from GpsSolver's RMCInfo records with the same degree formula; E keeps
        // longitude positive and S makes latitude negative. Any exception, a failed cast included,
        // is printed and entries added so far remain.
        ArrayList<RMCInfo> gpsData = null;
        try {
            gpsData = (ArrayList<RMCInfo>) GpsSolver.getInstance().getGpsData(filePath);
            if(gpsData == null)
                return;
            for (RMCInfo info : gpsData) {
                String lat = info.getLat();
                String log = info.getLog();
                float ff = hexStr2Float(lat);
                float ff1 = hexStr2Float(log);
                String eWInd = info.getEWInd();
                String nSInd = info.getNSInd();
                double cc = Math.floor((ff1/100));
                double tt = (Math.floor(ff1)%100);
                double mm = tt/60;
                double nn = (ff1-Math.floor(ff1))/60;
                if ("E".equals(eWInd)) {
                    longtidudeList.add( cc + mm + nn);
                }else{
                    longtidudeList.add(-(cc + mm + nn));
                }
                double cc1 = Math.floor(ff/100);
                double tt1 = (Math.floor(ff)%100);
                double mm1 = tt1/60;
                double nn1 = (ff-Math.floor(ff))/60;
                if ("S".equals(nSInd)) {
                    latList.add( -(cc1 + mm1 + nn1));
                }else{
                    latList.add(cc1 + mm1 + nn1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses the order of two-digit byte pairs, so 0a0b0c0d becomes 0d0c0b0a and parseInt then
     * reads a little-endian value. Empty or odd-length input gives null; a null str throws at the
     * first length() call.
     */
    private  String reverseHexStr(String str){
        StringBuilder sb = new StringBuilder();
        int size = str.length()/2;
        int n = str.length()%2;
        if(TextUtils.isEmpty(str))
            return null;
        if(n != 0)
            return null;

        for (int i = size; i > 0; i--) {
            sb.append(str.substring(2*i - 2,2*i));
        }

        return sb.toString();
    }

    /**
     * Decodes hex text to bytes and reads the first four as a little-endian float. If decoding
     * fails bb stays empty and getFloat throws on b[0]; fewer than four bytes also throw.
     */
    private Float hexStr2Float(String hexStr){
        byte[] bb = new byte[0];
        try {
            bb =  Hex.decodeHex(hexStr.toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
        }
        return getFloat(bb,0);
    }

    /**
     * Builds an int with b[index] as the low byte up to b[index+3] as the high byte, each mask
     * dropping the sign extension of the byte just added. E.g. 00 00 80 3f gives 0x3f800000, which
     * is 1.0f.
     */
    private float getFloat(byte[] b, int index) {
        int l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }

    /**
     * Encodes str with the platform default charset and writes each byte as two uppercase hex
     * digits separated by single spaces, with no trailing space.
     */
    private String str2HexStr(String str)
    {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++)
        {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Writes each byte as two lowercase hex digits, padding values below 0x10 with a 0, e.g.
     * {0x0a, 0xff} gives 0aff; null or empty input gives null. Callers comparing against lowercase
     * text depend on this.
     */
    private String bytesToHexString(byte[] src) {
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

    /**
     * Reads the inclusive range startPos..endPos, with startPos 1-based since seek goes to
     * startPos - 1, and returns it as hex. Bytes not filled, at end of file or on an IOException,
     * stay 0, so the result has 2*(endPos-startPos+1) digits.
     */
    private String readBigFile(long startPos, long endPos, String filePath){
        byte[] content = new byte[(int) (endPos - startPos + 1)];
        try {
            mRandomAccessFile.seek(startPos - 1);
            mRandomAccessFile.read(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytesToHexString(content);
    }

    /**
     * Nulls the field after closing, so a later call returns at once and prepare can reopen.
     */
    private void closeRandomAccessFile() {
        if (mRandomAccessFile == null) return;
        try {
            mRandomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mRandomAccessFile = null;
    }

    /**
     * A close failure is only printed.
     */
    private void closeIsoFile(IsoFile isoFile) {
        try {
            isoFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
