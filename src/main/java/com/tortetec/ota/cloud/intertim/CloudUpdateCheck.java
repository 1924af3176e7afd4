/*
 * Runs one update check and reports a single outcome through the inherited callbacks. start
 * chooses a path from the capability the device reports. The legacy path parses a version string
 * and applies the date rule. The newer path queries upgrade parameters for each software type.
 * Both paths store the device details in OtaPreferences and OtaCloudManager before asking
 * CloudOtaHelper whether an upgrade is ready, because those checks read the stored keys.
 */
package com.tortetec.ota.cloud.intertim;

import android.text.TextUtils;

import com.pelveren.cloud.ota.OtaCloudManager;
import com.tortetec.NVTKitModel;
import com.tortetec.ota.OTAUtil;
import com.tortetec.ota.ParseUtils;
import unnamed.OtaPreferences;
import com.tortetec.ota.cloud.OtaDevinfo;

public class CloudUpdateCheck extends BaseCloudOta {

    public CloudUpdateCheck(CloudOtaPassCall ckPassCall,
                     CloudOtaFailedCall ckFailedCall) {
        super(ckPassCall, ckFailedCall);
    }

    @Override
    public void start() {
        // Zero means no OTA support: the check fails, and capacity is not saved.
        int qryFWSupport = NVTKitModel.qryFWSupport();
        // A negative value means the device did not handle the query, so the legacy path runs.
        if (qryFWSupport < 0) {
            odldVerCheck();
        } else if (qryFWSupport > 0) {
            newVerCheck(qryFWSupport);
            // This runs after newVerCheck has already called its callback synchronously.
            OtaCloudManager.getInstance().saveOtaCapacity(qryFWSupport);
        } else {
            callFailed(0);
        }
    }


    //是否需要升级
    private boolean upgrade(int type) {
        boolean isAutoUpload = CloudOtaHelper.getInstance().isAutoDialogUpload(type);

        //本地遗留的固件文件和sum校验
        boolean localExists = CloudOtaHelper.getInstance().localExists(type);

        //确保需要升级
        boolean uprageVersion = CloudOtaHelper.getInstance().isUprageVersion(type);
        // The upgrade is ready only when there is no stored "0" dialog choice for this cloud
        // version, the local file's MD5 matches, and the cloud version is newer.
        return !isAutoUpload && localExists && uprageVersion;
    }


    //老协议版本检测
    private void odldVerCheck() {

        String ver = NVTKitModel.qryFWVersion();
        OtaDevinfo info = null;
        if (ver != null) {
            // In test mode, a fixed version string replaces the device's reply.
            String verEn = OTAUtil.isOTATest ? "HM602-2020-02-10-V1.4" : ver;
            info = ParseUtils.saveLocalOTAData(verEn);
        }

        // Parsed details are stored as type 1; if parsing fails, the check below still uses the
        // values stored earlier.
        if (info != null) {
            OtaCloudManager.getInstance().putNewestDevInfo(info.getCompanyName(),
                    info.getProductName(),
                    info.getLocale());
            OtaCloudManager.getInstance().getNewestDevice().putDevVersion(1, info.getBuildVersion());
            saveDevInfo(info, 1);
        }


        // The legacy path handles only firmware, so capacity 1 is saved and only type 1 is
        // checked; every other outcome fails with 0.
        if (CloudOtaHelper.getInstance().isAvailableDevice()) {
            OtaCloudManager.getInstance().saveOtaCapacity(1);
            if (upgrade(1)) {
                callSuccess(1);
                return;
            }
        }
        callFailed(0);
    }


    /**
     * Writes the keys that CloudOtaHelper reads. Product, company and locale are shared between
     * types, so a later call overwrites them, while the version key is separate for each type.
     */
    private static void saveDevInfo(OtaDevinfo info, int upgradeType) {
        if (info == null) {
            return;
        }
        OtaPreferences.getInstance().putString("dev_productname_key", info.getProductName());
        OtaPreferences.getInstance().putString("dev_version_key_" + upgradeType, info.getBuildVersion());
        OtaPreferences.getInstance().putString("dev_company_key", info.getCompanyName());
        OtaPreferences.getInstance().putString("dev_locale_key", info.getLocale());
    }

    //新协议版本检测
    private void newVerCheck(int capability) {
        switch (capability) {
            case CloudOtaConstant.CAPABITITY_SOFTWARE_EDOG: {

                OtaDevinfo info = NVTKitModel.qryUpgradeParame(2);
                if (info != null) {
                    OtaPreferences.getInstance().putString("version", info.getProductName());
                    // An empty company name falls back to the default company constant.
                    OtaCloudManager.getInstance().putNewestDevInfo(TextUtils.isEmpty(info.getCompanyName()) ? CloudOtaConstant.HFK_COMPANY_NAME : info.getCompanyName(),
                            info.getProductName(),
                            info.getLocale());
                    OtaCloudManager.getInstance().getNewestDevice().putDevVersion(2, info.getBuildVersion());
                    saveDevInfo(info, 2);
                }
            }
            break;
            case CloudOtaConstant.CAPABITITY_SOFTWARE_FW: {

                OtaDevinfo info = NVTKitModel.qryUpgradeParame(1);
                if (info != null) {
                    OtaPreferences.getInstance().putString("version", info.getProductName());
                    OtaCloudManager.getInstance().putNewestDevInfo(TextUtils.isEmpty(info.getCompanyName()) ? CloudOtaConstant.HFK_COMPANY_NAME : info.getCompanyName(), info.getProductName(),
                            info.getLocale());
                    OtaCloudManager.getInstance().getNewestDevice().putDevVersion(1, info.getBuildVersion());
                    saveDevInfo(info, 1);
                }
            }
            break;
            case CloudOtaConstant.CAPABITITY_SOFTWARE_FW_EDOG: {

                // Firmware details are stored first and edog details second, so the shared keys
                // end up with the edog values when both queries succeed.
                OtaDevinfo fwInfo = NVTKitModel.qryUpgradeParame(1);
                //存储fw相关配置
                if (fwInfo != null) {
                    OtaPreferences.getInstance().putString("version", fwInfo.getProductName());
                    OtaCloudManager.getInstance().putNewestDevInfo(TextUtils.isEmpty(fwInfo.getCompanyName()) ? CloudOtaConstant.HFK_COMPANY_NAME : fwInfo.getCompanyName(),
                            fwInfo.getProductName(),
                            fwInfo.getLocale());
                    OtaCloudManager.getInstance().getNewestDevice().putDevVersion(1, fwInfo.getBuildVersion());
                    saveDevInfo(fwInfo, 1);
                }

                OtaDevinfo edogInfo = NVTKitModel.qryUpgradeParame(2);
                //存储edoginfo相关配置
                if (edogInfo != null) {
                    OtaPreferences.getInstance().putString("version", edogInfo.getProductName());
                    OtaCloudManager.getInstance().putNewestDevInfo(TextUtils.isEmpty(edogInfo.getCompanyName()) ? CloudOtaConstant.HFK_COMPANY_NAME : edogInfo.getCompanyName(),
                            edogInfo.getProductName(),
                            edogInfo.getLocale());
                    OtaCloudManager.getInstance().getNewestDevice().putDevVersion(2, edogInfo.getBuildVersion());
                    saveDevInfo(edogInfo, 2);
                }
            }
        }

        // Firmware takes priority: type 2 is checked only when type 1 is not ready, and one
        // callback fires. A capability other than 1, 2 or 3 stores nothing but still reaches these
        // checks.
        if (upgrade(1)) {
            callSuccess(1);
        } else if (upgrade(2)) {
            callSuccess(2);
        } else {
            callFailed(0);
        }
    }


}
