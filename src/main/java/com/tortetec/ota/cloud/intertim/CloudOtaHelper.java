/*
 * Singleton helper for over-the-air updates. It decides whether the device supports updates,
 * whether a checked firmware file is already on disk, and whether the cloud version is newer than
 * the stored one. It also remembers a dialog choice for each cloud version. Its state lives in
 * OtaPreferences and in OtaCloudManager's newest device, so the keys written by CloudUpdateCheck
 * must exist before these checks mean anything.
 */
package com.tortetec.ota.cloud.intertim;

import android.text.TextUtils;

import com.pelveren.cloud.ota.IDevice;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.tortetec.NVTKitModel;
import com.tortetec.ota.ParseUtils;
import unnamed.OtaPreferences;
import unnamed.OtaUtils;

import java.io.File;

public class CloudOtaHelper {

    private static CloudOtaHelper cloudOtaHelper = new CloudOtaHelper();

    private CloudOtaHelper() {
    }

    public static CloudOtaHelper getInstance() {
        return cloudOtaHelper;
    }

    /**
     * 更新检查
     */
    public void checkAndUpdateLocal(BaseCloudOta.CloudOtaPassCall<Integer> ckPassCall,
                                    BaseCloudOta.CloudOtaFailedCall ckFailedCall) {
        // Builds a new checker for each request; the update type reaches the pass callback.
        new CloudUpdateCheck(ckPassCall, ckFailedCall).start();
    }

    public void putAutoDialogUpload(int type, boolean idUpload) {
        IDevice dev = OtaCloudManager.getInstance().getNewestDevice();
        // The key includes the cloud version, so a stored choice covers only that release and a
        // newer one starts unset.
        String devDialogKey = OtaPreferences.getInstance().getString("dev_company_key") + "_"
                + OtaPreferences.getInstance().getString("dev_productname_key") + "_"
                + OtaPreferences.getInstance().getString("dev_locale_key") + "_"
                + type + "_"
                + dev.getCloudVersion(type);


        OtaPreferences.getInstance().putString(devDialogKey, idUpload ? "1" : "0");
    }

    public boolean isAutoDialogUpload(int type) {
        IDevice dev = OtaCloudManager.getInstance().getNewestDevice();
        String devDialogKey = OtaPreferences.getInstance().getString("dev_company_key") + "_"
                + OtaPreferences.getInstance().getString("dev_productname_key") + "_"
                + OtaPreferences.getInstance().getString("dev_locale_key") + "_"
                + type + "_"
                + dev.getCloudVersion(type);
        // True only after putAutoDialogUpload(type, false); an unset key reads as empty and gives
        // false.
        return OtaPreferences.getInstance().getString(devDialogKey, "").equalsIgnoreCase("0");
    }


    //设备是否支持ota
    public boolean checkOtaSupport() {


        //qryFWSupport 有如下情况
        //<0设备没有处理此命令
        //0不支持
        //0x01fw支持
        //0x02edog支持
        //0x03fw和edog均支持
        int qryFWSupport = NVTKitModel.qryFWSupport();
        // A negative value means the device ignored the query, so the date rule decides and 1 or 0
        // is saved; otherwise the raw capability is saved.
        if (qryFWSupport < 0) {
            boolean b = isAvailableDevice();
            OtaCloudManager.getInstance().saveOtaCapacity(b ? 1 : 0);
            return b ? true : false;
        } else {
            OtaCloudManager.getInstance().saveOtaCapacity(qryFWSupport);
            return qryFWSupport > 0 ? true : false;
        }
    }

    //检查设备可用性
    public boolean isAvailableDevice() {
        String date = OtaPreferences.getInstance().getString("date", "");
        if (!TextUtils.isEmpty(date)) {
            String lowerCase = OtaPreferences.getInstance().getString("dev_productname_key").toLowerCase();

            // Each listed product name has its own cutoff timestamp, and any other name uses the
            // default cutoff.
            Long dateLong = 0L;
            if (lowerCase.equalsIgnoreCase("HM501")) {
                dateLong = Long.parseLong(ParseUtils.getTimeStamp("20201215"));
            } else if (lowerCase.equalsIgnoreCase("HM602")) {
                dateLong = Long.parseLong(ParseUtils.getTimeStamp("20201215"));
            } else if (lowerCase.equalsIgnoreCase("HM701")) {
                dateLong = Long.parseLong(ParseUtils.getTimeStamp("20201215"));
            } else if (lowerCase.equalsIgnoreCase("HM701P")) {
                dateLong = Long.parseLong(ParseUtils.getTimeStamp("20200213"));
            } else if (lowerCase.equalsIgnoreCase("HM801")) {
                dateLong = Long.parseLong(ParseUtils.getTimeStamp("20220101"));
            } else if (lowerCase.equalsIgnoreCase("HM801P")) {
                dateLong = Long.parseLong(ParseUtils.getTimeStamp("20220101"));
            } else if (lowerCase.equalsIgnoreCase("M52")) {
                dateLong = Long.parseLong(ParseUtils.getTimeStamp("20230305"));
            } else {
                dateLong = Long.parseLong(ParseUtils.getTimeStamp("20200212"));
            }

            Long date1 = Long.parseLong(date);
            // A stored date equal to the cutoff passes, but one product name is rejected whatever
            // its date.
            boolean isAvailableDevice = date1 >= dateLong;
            return isAvailableDevice && !lowerCase.equalsIgnoreCase("HM601");
        }
        return false;
    }


    //本地文件检测，如果存在校验sum
    public boolean localExists(int type) {
        IDevice devInfo = OtaCloudManager.getInstance().getNewestDevice();
        // md5 holds the firmware path for this type and sum holds the expected checksum; both must
        // be non-empty.
        String md5 = devInfo.getBinFilePath(type);
        String sum = devInfo.getBinMd5(type);
        if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(sum)) {
            File f = new File(md5);
            if (f.exists()) {
                String str = null;
                try {
                    // The computed MD5 must match sum, ignoring case; an empty hash or an
                    // exception gives false.
                    str = OtaUtils.md5File(md5);
                    if (TextUtils.isEmpty(str)) {
                        return false;
                    }
                    return sum.equalsIgnoreCase(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    public boolean isUprageVersion(int type) {
        IDevice devInfo = OtaCloudManager.getInstance().getNewestDevice();
        String toServer = devInfo.getCloudVersion(type);
        // This is the version saved by saveDevInfo for this type.
        String locVerion = OtaPreferences.getInstance().getString("dev_version_key_" + type);
        return CloudOtaHelper.isNewVersion(toServer, locVerion);
    }


    /**
     * Returns true when the first argument is newer. Spaces are removed, both strings are split on
     * dots and the parts are compared as integers: "1.5" against "1.4" gives true.
     */
    public static boolean isNewVersion(String toServer, String locVerion) {
        String[] loc = toServer.replace(" ", "").split("\\.");
        String[] cloud = locVerion.replace(" ", "").split("\\.");
        boolean needUpdate = false;
        for (int i = 0; i < loc.length; i++) {

            // When the second string has no more parts, any later non-zero part of the first wins:
            // "1.4.1" against "1.4" gives true, and "1.4.0" gives false.
            if (cloud.length - 1 < i) {
                for (int j = i; j < loc.length; j++) {
                    String locVer = loc[j].trim();
                    locVer = TextUtils.isEmpty(locVer) ? "0" : locVer;
                    if (Integer.parseInt(locVer) > 0) {
                        return true;
                    }
                }
                return false;
            }


            String locVer = loc[i].trim();

            String cloVer = cloud[i].trim();
            // Empty parts count as zero; non-numeric parts make parseInt throw
            // NumberFormatException.
            locVer = TextUtils.isEmpty(locVer) ? "0" : locVer;
            cloVer = TextUtils.isEmpty(cloVer) ? "0" : cloVer;
            int iLoc = Integer.parseInt(locVer);
            int iCloud = Integer.parseInt(cloVer);
            if (iLoc != iCloud) {
                needUpdate = iLoc > iCloud;
                break;
            }
        }
        // Equal strings, or a first string that runs out first, give false.
        return needUpdate;
    }

}
