/*
 * Preference key names for the OTA settings; OtaFirmware appends MIN_VERSION_KEY and
 * DOWNLOAD_URL_KEY to its per-firmware prefix.
 */
package unnamed;

/**
 * ota 配置文件中对应的 key 值
 */
public interface OtaKeys {
    String SUPPORT_KEY = "ota_support_key";
    String COMPANY_KEY = "ota_company_key";
    String PRODUCT_KEY = "ota_product_key";
    String LOCALE_KEY = "ota_locale_key";
    String FW_VERSION_KEY = "ota_fw_version_key";

    /**
     * ota 版本 key
     */
    String VERSION_KEY = "ota_version_key";
    String MIN_VERSION_KEY = "ota_min_version_key";
    String DOWNLOAD_URL_KEY = "ota_download_url_key";
    String DOWNLOAD_ROOT_PATH_KEY = "ota_download_root_path_key";
}
