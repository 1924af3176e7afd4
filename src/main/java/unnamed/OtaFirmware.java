/*
 * Stores and reads the metadata of one product firmware version in the shared OtaPreferences
 * store. Each value is keyed by a prefix built from the product name and the version number. Each
 * setter writes one string under the prefix plus a suffix and returns this, so calls can chain,
 * and populateFrom copies every field of an OTAUpdateInfo this way. Getters read the same keys
 * back, so OtaPreferences.init must have run before any call.
 */
package unnamed;

import com.pelveren.cloud.ota.entity.OTAUpdateInfo;

import java.io.File;

public class OtaFirmware {
    public int version;
    public OtaProduct product;
    public String prefix;

    public OtaFirmware(OtaProduct product, int version) {
        this.product = product;
        this.version = version;
        // The prefix is fixed at construction: product name "cam" and version 12 give "cam_12", so
        // the md5 key is "cam_12_md5". Two objects with the same product name and version share
        // all stored values.
        this.prefix = product.getName() + "_" + getVersionCode();
    }

    public OtaFirmware setDownloadUrl(String downloadUrl) {
        OtaPreferences.getInstance().putString(
                prefix + OtaKeys.DOWNLOAD_URL_KEY, downloadUrl);
        return this;
    }

    public String getMd5() {
        // Returns an empty string when no md5 was stored, through the one-argument getString
        // default.
        return OtaPreferences.getInstance().getString(prefix + OtaConstants.MD5_SUFFIX);
    }

    public OtaFirmware setMinVersion(String minVersion) {
        OtaPreferences.getInstance().putString(
                prefix + OtaKeys.MIN_VERSION_KEY, minVersion);
        return this;
    }

    public OtaFirmware setName(String name) {
        OtaPreferences.getInstance().putString(
                prefix + OtaConstants.NAME_SUFFIX, name);
        return this;
    }

    public OtaFirmware setVersion(String version) {
        OtaPreferences.getInstance().putString(
                prefix + OtaConstants.VERSION_SUFFIX, version);
        return this;
    }

    public OtaFirmware setDetailEn(String detail) {
        OtaPreferences.getInstance().putString(
                prefix + OtaConstants.DETAIL_EN_SUFFIX, detail);
        return this;
    }

    public OtaFirmware setDetailZh(String detail) {
        OtaPreferences.getInstance().putString(
                prefix + OtaConstants.DETAIL_ZH_SUFFIX, detail);
        return this;
    }

    public OtaFirmware setDetailTw(String detail) {
        OtaPreferences.getInstance().putString(
                prefix + OtaConstants.DETAIL_TW_SUFFIX, detail);
        return this;
    }

    public int getVersionCode() {
        return version;
    }

    public String getFirmwarePath() {
        // Built from the int version number, not the stored version string: for product "cam" and
        // version 12, with "/" as separator, this yields "Bin/cam/FW_12".
        return OtaConstants.BIN_DIR + product.getName() + File.separator + "FW_" + version;
    }

    public OtaFirmware setMd5(String md5) {
        OtaPreferences.getInstance().putString(
                prefix + OtaConstants.MD5_SUFFIX, md5);
        return this;
    }

    public String getMinVersion() {
        return OtaPreferences.getInstance().getString(prefix + OtaKeys.MIN_VERSION_KEY);
    }

    public String getName() {
        return OtaPreferences.getInstance().getString(prefix + OtaConstants.NAME_SUFFIX);
    }

    public String getVersion() {
        return OtaPreferences.getInstance().getString(prefix + OtaConstants.VERSION_SUFFIX);
    }

    public String getDetailEn() {
        // The detail getters pass EMPTY_STRING explicitly, which matches the default the other
        // getters get from getString.
        return OtaPreferences.getInstance()
                .getString(prefix + OtaConstants.DETAIL_EN_SUFFIX,
                        OtaConstants.EMPTY_STRING);
    }

    public String getDetailZh() {
        return OtaPreferences.getInstance()
                .getString(prefix + OtaConstants.DETAIL_ZH_SUFFIX,
                        OtaConstants.EMPTY_STRING);
    }

    public String getDetailTw() {
        return OtaPreferences.getInstance()
                .getString(prefix + OtaConstants.DETAIL_TW_SUFFIX,
                        OtaConstants.EMPTY_STRING);
    }

    /**
     * Writes in a fixed order, and each write is committed on its own, so a failure partway leaves
     * the earlier fields stored.
     */
    public void populateFrom(OTAUpdateInfo otaUpdateInfo) {
        setMd5(otaUpdateInfo.getMd5());
        setName(otaUpdateInfo.getName());
        setDetailZh(otaUpdateInfo.getDescriptionZHCN());
        setDetailTw(otaUpdateInfo.getDescriptionZHTW());
        setDetailEn(otaUpdateInfo.getDescriptionEN());
        setVersion(otaUpdateInfo.getVersion());
        setMinVersion(otaUpdateInfo.getMinVersion());
        setDownloadUrl(otaUpdateInfo.getDownloadUrl());
    }
}
