/*
 * Keeps the OTA module's process-wide state in an eagerly created singleton. init stores the
 * context, app id and key, prepares OtaPreferences and sets the default bin directory; most other
 * calls log and do nothing until it has succeeded. Device identity, per-device capability flags
 * and a custom download path are persisted in OtaPreferences. checkUpdate signals the update flow
 * through a local broadcast, and start launches UpdateService.
 */
package com.pelveren.cloud.ota;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.cloud.ota.entity.DeviceInfo;
import com.pelveren.cloud.ota.service.UpdateService;

import unnamed.OtaDevice;
import unnamed.OtaPreferences;
import unnamed.OtaUrls;
import unnamed.OtaUtils;

/**
 * Modular entry class
 */
public class OtaCloudManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static OtaCloudManager instance = new OtaCloudManager();

    /**
     * Default download directory set by init; getRootPath prefers a stored path over it.
     */
    private String rootPath;

    private Context context;

    /**
     * Device set through putNewestDevInfo in this process; while null, getNewestDevice builds one
     * from the stored keys.
     */
    private OtaDevice newestDevice;

    /**
     * Set only at the end of a successful init and never cleared, so init does its work at most
     * once.
     */
    private boolean initialized;

    private String appid;

    private String appKey;

    private OtaCloudManager() {
        this.initialized = false;
    }

    public static OtaCloudManager getInstance() {
        return instance;
    }

    /**
     * Wraps the three keys in a DeviceInfo and an OtaDevice; nothing is stored.
     */
    private IDevice createDevice(String companyKey, String productKey, String localeKey) {
        return new OtaDevice(new DeviceInfo(companyKey, productKey, localeKey));
    }

    public void checkUpdate() {
        if (!checkInitialized()) {
            return;
        }
        Intent intent = new Intent();
        // LocalBroadcastManager keeps the broadcast inside the app; only receivers registered for
        // this action string get it.
        intent.setAction("ACTION_LOAD_UPDATE");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppid() {
        return appid;
    }

    /**
     * New Device Information
     */
    public IDevice getNewestDevice() {
        // Sources in order: the in-memory device, then one built from the saved keys if
        // initialized, else null. The stored fallback builds a new object on each call and is not
        // cached.
        if (newestDevice != null) {
            return newestDevice;
        }
        if (this.initialized) {
            return createDevice(
                    OtaPreferences.getInstance().getString("ota_company_key"),
                    OtaPreferences.getInstance().getString("ota_product_key"),
                    OtaPreferences.getInstance().getString("ota_locale_key"));
        }
        Log.e("OTA", "The module is uninit the device info is empty ");
        return null;
    }

    /**
     * Get Capacity
     */
    public int getOtaCapacity() {
        if (!checkInitialized()) {
            return 0;
        }
        OtaDevice device = (OtaDevice) getNewestDevice();

        // The key is the device key plus a suffix, so flags saved for one device are not read for
        // another.
        return OtaPreferences.getInstance().getInt(device.deviceKey() + "_ota_support_key");
    }

    /**
     * Get Bin file storage path
     */
    public String getRootPath() {
        if (!checkInitialized()) {
            // Before init the field has not been assigned yet, so this returns null.
            return this.rootPath;
        }
        // After init, a path saved by setBinRootPath wins over the external files directory.
        return OtaPreferences.getInstance().getString("ota_download_root_path_key", this.rootPath);
    }

    /**
     * Initialize module
     */
    public void init(Context context, String appid, String appKey) {
        // A second call returns at once, even with other arguments, so the first context, id and
        // key stay in effect.
        if (this.initialized) {
            return;
        }

        if (context == null || appid == null || appKey == null) {
            Log.e("OTA", "The init parameter cannot be null");
            return;
        }
        this.appid = appid;
        this.appKey = appKey;
        this.context = context;
        // Preferences are prepared before the flag is set, since other methods read them as soon
        // as initialized is true.
        OtaPreferences.getInstance().init(context);

        this.rootPath = context.getExternalFilesDir("ota").getAbsolutePath();
        this.initialized = true;
    }

    /**
     * Determine the OTA capacity level
     *
     * @param capacity Specific capacity
     * @return whether the saved capacity contains the given capacity
     */
    public boolean isCapacityByType(int capacity) {
        if (!checkInitialized()) {
            return false;
        }
        return OtaUtils.hasFlag(getInstance().getOtaCapacity(), capacity);
    }

    public boolean isInit() {
        return initialized;
    }

    /**
     * set device info
     */
    public OtaCloudManager putNewestDevInfo(String companyKey, String productKey, String localeKey) {
        // Null keys are only logged and the method goes on: when initialized, empty strings are
        // stored for them, while the in-memory device keeps the raw values.
        if (companyKey == null || productKey == null || localeKey == null) {
            Log.e("OTA", "The parameter cannot be null");
        }
        if (this.isInit()) {
            OtaPreferences.getInstance().putString("ota_company_key", TextUtils.isEmpty(companyKey) ? "" : companyKey);
            OtaPreferences.getInstance().putString("ota_product_key", TextUtils.isEmpty(productKey) ? "" : productKey);
            OtaPreferences.getInstance().putString("ota_locale_key", TextUtils.isEmpty(localeKey) ? "" : localeKey);
        } else {
            Log.e("OTA", "Data saving failed because SPUtil was not initialized");
        }
        // The in-memory device is replaced even when saving failed, so getNewestDevice returns it
        // for the rest of the process.
        this.newestDevice = new OtaDevice(new DeviceInfo(companyKey, productKey, localeKey));
        return this;
    }

    /**
     * Save capacity information. Distinguished by device
     */
    public OtaCloudManager saveOtaCapacity(int supportType) {
        if (!checkInitialized()) {
            return this;
        }
        // Saved under the same device-specific key that getOtaCapacity reads.
        OtaPreferences.getInstance().putInt(((OtaDevice) getNewestDevice()).deviceKey()
                + "_ota_support_key", supportType);
        return this;
    }

    /**
     * Set the bin file directory. Default path: the app's external files directory "ota".
     */
    public OtaCloudManager setBinRootPath(String path) {
        if (!checkInitialized()) {
            return this;
        }
        // An empty path is rejected and leaves any earlier saved path in place.
        if (!TextUtils.isEmpty(path)) {
            OtaPreferences.getInstance().putString("ota_download_root_path_key", path);
        } else {
            Log.e("OTA", "The OTA directory must not be empty.");
        }
        return this;
    }

    /**
     * @param otaUrl http or https base url of the OTA service
     * @return this.
     */
    public OtaCloudManager setOtaUrl(String otaUrl) {
        // Only the scheme is checked; init is not required, and a valid URL replaces
        // OtaUrls.baseUrl directly.
        if (URLUtil.isHttpsUrl(otaUrl) || URLUtil.isHttpUrl(otaUrl)) {
            OtaUrls.baseUrl = otaUrl;
        } else {
            Log.e("OTA", "The setOtaUrl is  invalid ");
        }
        return this;

    }

    public void start() {
        if (!initialized) {
            Log.e("OTA", " start OTA The context must not be Null");
            return;
        }
        // Starts UpdateService with the context that was passed to init.
        context.startService(new Intent(context, UpdateService.class));
    }

    /**
     * Logs on each failed check, so callers just return a neutral value.
     */
    private boolean checkInitialized() {
        if (!initialized) {
            Log.e("OTA", "The module is uninit ");
        }
        return initialized;
    }

}
