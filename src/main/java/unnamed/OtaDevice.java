/*
 * Implements IDevice for one device described by a DeviceInfo. It keeps an OtaFirmware state per
 * firmware type, created lazily on first access and filled by setUpdateInfo. The path, MD5, cloud
 * version and description getters all read that state. The local firmware version is stored in
 * OtaPreferences under a key built from company, product name, locale and type, but only once
 * OtaCloudManager reports it is initialised.
 */
package unnamed;

import android.text.TextUtils;

import com.pelveren.cloud.ota.IDevice;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.cloud.ota.entity.DeviceInfo;
import com.pelveren.cloud.ota.entity.OTAUpdateInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OtaDevice implements IDevice {
    public DeviceInfo deviceInfo;
    /**
     * Keyed by firmware type number, with one state per type seen so far.
     */
    public Map<Integer, OtaFirmware> typeStates = new HashMap();

    // Returns the per-type state, creating it on first access.
    private OtaFirmware getTypeState(int type) {
        OtaFirmware state = typeStates.get(type);
        if (state == null) {
            // New states take the product name from deviceInfo, so deviceInfo must be non-null
            // before any per-type call.
            state = new OtaFirmware(new OtaProduct(deviceInfo.getProductName()), type);
            typeStates.put(type, state);
        }
        return state;
    }

    @Override
    public String getBinFilePath(int type) {
        String binName = getTypeState(type).getName();
        // With no bin name the method returns an empty string rather than the bare directory.
        if (TextUtils.isEmpty(binName)) {
            return "";
        }
        return getDownloadDir(type) + File.separator + binName;
    }

    @Override
    public String getBinMd5(int type) {
        return getTypeState(type).getMd5();
    }

    @Override
    public String getCloudVersion(int type) {
        return  getTypeState(type).getVersion();
    }

    @Override
    public String getDescEN(int type) {
        return getTypeState(type).getDetailEn();
    }

    @Override
    public String getDescZHCN(int type) {
        return getTypeState(type).getDetailZh();
    }

    @Override
    public String getDescZHTW(int type) {
        return getTypeState(type).getDetailTw();
    }

    public OtaDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String deviceKey() {
        // E.g. company "a", product "p1" and locale "en" give "a_p1_en".
        return deviceInfo.getCompany() + "_" + deviceInfo.getProductName() + "_" + deviceInfo.getLocale();
    }

    @Override
    public void putDevVersion(int type, String version) {
        if (!OtaCloudManager.getInstance().isInit()) {
            return;
        }
        // Silently ignored before initialisation; with the example key and type 2 it stores under
        // "a_p1_en_2ota_version_key", with no separator before the suffix.
        OtaPreferences.getInstance().putString(deviceKey() + "_" + type + "ota_version_key", version);
    }



    public String getDownloadDir(int type) {
        return OtaCloudManager.getInstance().getRootPath() + File.separator + getTypeState(type).getFirmwarePath();
    }

    public String getStoredVersion(int type) {
        if (!OtaCloudManager.getInstance().isInit()) {
            return "";
        }
        // Must build the same key as putDevVersion to find the stored value; returns "" before
        // initialisation.
        return OtaPreferences.getInstance().getString(deviceKey() + "_" + type + "ota_version_key");
    }

    public void setUpdateInfo(int type,OTAUpdateInfo updateInfo) {
        getTypeState(type).populateFrom(updateInfo);
    }
}
