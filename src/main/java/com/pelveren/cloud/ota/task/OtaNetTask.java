/*
 * Queries the cloud for an OTA package for one device type and downloads it when it qualifies.
 * queryOtaVersion copies the product name, locale and stored version from the newest device into
 * fields. It then chains a token request into a signed version-check request. fetchUpdateInfo
 * hands a valid reply to handleUpdateInfo, which checks it against those same fields and starts
 * the download. Only queryOtaVersion sets the fields, so the other methods depend on it having run
 * first.
 */
package com.pelveren.cloud.ota.task;

import android.text.TextUtils;

import com.ads.util.sign.SignUtil;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.net.Get;
import com.pelveren.android.base.net.Post;
import com.pelveren.android.base.net.XHttp;
import com.pelveren.android.corebase.download.TaskListener;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.cloud.ota.entity.OTAUpdateInfo;
import com.pelveren.cloud.ota.entity.Result;
import com.pelveren.cloud.ota.entity.TokenBody;
import com.pelveren.cloud.ota.entity.TokenData;
import com.pelveren.util.FileUtils2;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import unnamed.OtaDevice;
import unnamed.OtaException;
import unnamed.OtaUrls;
import unnamed.OtaUtils;

public class OtaNetTask {

    private String productName;

    private String buildVersion;

    private String locale;

    /**
     * Device type this task queries; it is sent as a string in the check URL and signed path, and
     * compared with the type in the reply.
     */
    private int type;

    private XHttp http;

    /**
     * Each task owns its own HTTP client, limited to 3 concurrent requests and with its connect
     * timeout set to 10.
     */
    public OtaNetTask(int type) {
        this.http = new XHttp.Builder()
                .maxRequests(3)
                .connectTimeout(10)
                .build();
        this.type = type;
    }

    public void queryOtaVersion() {
        Logger.t("OTAManager").e("task getOTAVersion --  " + type);
        // Returns without sending any request when the cloud manager is not initialised.
        if (!OtaCloudManager.getInstance().isInit()) {
            Logger.t("OTAManager").e("getOTAVersion  : module uninit ");
            return;
        }

        OtaDevice device = (OtaDevice) OtaCloudManager.getInstance().getNewestDevice();
        this.productName = device.getDeviceInfo().getProductName();
        this.locale = device.getDeviceInfo().getLocale();
        this.buildVersion = device.getStoredVersion(type);

        // Aborts when the company, the product name or the stored version for this type is empty;
        // passing this check is what lets handleUpdateInfo call methods on productName without a
        // null test.
        if (TextUtils.isEmpty(device.getDeviceInfo().getCompany())
                || TextUtils.isEmpty(productName) || TextUtils.isEmpty(buildVersion)) {
            Logger.t("OTAManager").e(
                    "getOTAVersion  isEmpty  : " + type
                            + " devName:" + device.getDeviceInfo().getCompany()
                            + " productName:" + productName
                            + " buildVersion:" + buildVersion);
            return;
        }

        Observable<Result<TokenData>> tokenResultObservable = requestToken(OtaCloudManager.getInstance().getAppid(), OtaCloudManager.getInstance().getAppKey());
        // concatMap runs the version check only after a token arrives; if requestToken throws, the
        // check is skipped and the error reaches doOnError and the error callback.
        tokenResultObservable.concatMap(new Function<Result<TokenData>, ObservableSource<Result<OTAUpdateInfo>>>() {
                    @Override
                    public ObservableSource<Result<OTAUpdateInfo>> apply(Result<TokenData> result) {
                        return fetchUpdateInfo(result.getData().getToken());
                    }
                })
                .doOnError(throwable ->
                        Logger.t("OTAManager").e("getOTAVersion throwable: %s", throwable.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Logger.t("OTAManager").e("getOTAVersion over: ");
                }, Throwable::printStackTrace);
    }

    /**
     * Strips the dots and parses the rest, so "1.2.3" gives 123; null or non-numeric input gives
     * 0.
     */
    private long parseVersion(String version) {
        long parseLong;
        try {
            parseLong = Long.parseLong(version.replace(".", ""));
        } catch (Exception exception) {
            parseLong = 0;
        }
        return parseLong;
    }

    /**
     * Posts the app id and key as JSON and parses the reply into Result<TokenData>; a null reply,
     * a code other than 200 or missing data throws OtaException, which ends the chain.
     */
    private Observable<Result<TokenData>> requestToken(String appId, String accessKey) {
        TokenBody body = new TokenBody(appId, accessKey);
        String url = OtaUrls.getAccessTokenUrl();
        return ((Post) http.post(url).json(body.toJson().toString()))
                .build().map(data -> {
                    TypeToken<Result<TokenData>> typeToken = new TokenResultType();
                    String data1 = data.toString();
                    Result<TokenData> result_token = (new GsonBuilder().setPrettyPrinting().create()).fromJson(data1, typeToken.getType());
                    if (result_token == null || result_token.getCode() != 200 || result_token.getData() == null) {
                        throw new OtaException("getToken error ");
                    } else {
                        return result_token;
                    }
                });
    }

    private Observable<Result<OTAUpdateInfo>> fetchUpdateInfo(String token) {
        // The URL uses the fields set by queryOtaVersion, and buildHeaders signs the path built
        // from the same four values.
        String url = OtaUrls.getOtaCheckUrl(productName, buildVersion, String.valueOf(type), locale);
        return ((Get) http.get(url)
                .header(buildHeaders(token)))
                .build().map(data -> {
                    TypeToken<Result<OTAUpdateInfo>> typeToken = new UpdateInfoResultType();
                    String data1 = data.toString();
                    Result<OTAUpdateInfo> result_update_info = (new GsonBuilder().setPrettyPrinting().create()).fromJson(data1, typeToken.getType());
                    Logger.t("OTAManager").e(" getNewVersion: %s", data1);
                    // Same validation as the token reply; only a valid reply reaches
                    // handleUpdateInfo, which runs as a side effect of this map.
                    if (result_update_info == null || result_update_info.getCode() != 200 || result_update_info.getData() == null) {
                        throw new OtaException("getNewVersion error ");
                    } else {
                        //下载更新包
                        handleUpdateInfo(result_update_info);
                        return result_update_info;
                    }
                });
    }

    private Map<String, String> buildHeaders(String token) {
        Map<String, String> params = new HashMap<>();
        // The timestamp is in whole seconds, and the nonce falls in 100000 to 999999, so it always
        // has six digits.
        long timestamp = System.currentTimeMillis() / 1000;
        String nonce = String.valueOf(100000 + (new Random()).nextInt(900000));
        params.put("timestamp", String.valueOf(timestamp));
        params.put("nonce", nonce);
        params.put("mode", "simple");
        // Only timestamp, nonce and mode are in the map when it is signed; signature, Content-Type
        // and Authorization are added afterwards and are not part of the signed data.
        String sign = SignUtil.signature(OtaUrls.buildCheckPath(productName, buildVersion, String.valueOf(type), locale), params);
        params.put("signature", sign);
        params.put("Content-Type", "application/json");
        params.put("Authorization", token);
        return params;
    }

    /**
     * Both tests must pass: the offered version must be newer than the stored one, and the stored
     * version is then checked against minVersion with the flag set to true.
     */
    private boolean isUpgradable(String newerVersion, String minVersion) {
        if (OtaUtils.isVersionNewer(newerVersion, buildVersion, false)) {
            return OtaUtils.isVersionNewer(buildVersion, minVersion, true);
        }
        return false;
    }

    public void handleUpdateInfo(Result<OTAUpdateInfo> info) {
        Logger.t("OTAManager").e("download ota result: %s", info.getData().toString());
        OTAUpdateInfo updateInfo = info.getData();
        // Rejects a reply with any empty required field, or whose product name, type or locale
        // differs, ignoring case, from this task's values.
        if (TextUtils.isEmpty(updateInfo.getMd5()) ||
                TextUtils.isEmpty(updateInfo.getVersion()) ||
                TextUtils.isEmpty(updateInfo.getProductName()) ||
                TextUtils.isEmpty(updateInfo.getDownloadUrl()) ||
                TextUtils.isEmpty(updateInfo.getName()) ||
                TextUtils.isEmpty(updateInfo.getType()) ||
                TextUtils.isEmpty(updateInfo.getLocale()) ||
                !productName.equalsIgnoreCase(updateInfo.getProductName()) ||
                !String.valueOf(type).equalsIgnoreCase(updateInfo.getType()) ||
                !locale.equalsIgnoreCase(updateInfo.getLocale())
        ) {
            return;
        }
        //若满足下载条件，则下载
        if (!isUpgradable(updateInfo.getVersion(), updateInfo.getMinVersion())) {
            return;
        }
        OtaDevice device = (OtaDevice) OtaCloudManager.getInstance().getNewestDevice();
        // The update info is stored on the device before the file check, so it is recorded even
        // when a matching file already exists and no download starts.
        device.setUpdateInfo(type, updateInfo);
        //检测路径是否有文件存在
        String binFilePath = device.getBinFilePath(type);
        File file = new File(binFilePath);
        // An existing file whose MD5 cannot be computed counts as a mismatch and is deleted, so
        // the download writes to an empty path.
        if (file.exists()) {
            String md5 = OtaUtils.md5File(binFilePath);
            if (TextUtils.isEmpty(md5) || !updateInfo.getMd5().equalsIgnoreCase(md5)) {
                //若md5不一致，则删除原有文件重新下载。
                file.delete();
            } else {
                //若md5一致，则不需要重新下载。
                return;
            }
        }
        //创建下载文件路径
        String binFileDir = device.getDownloadDir(type);
        // Creates the download directory before the task starts writing to binFilePath.
        FileUtils2.makeDirs(binFileDir);
        //开始下载
        XDownload.getInstance()
                .buildTask(
                        updateInfo.getName(),
                        updateInfo.getDownloadUrl(),
                        binFilePath, new TaskListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onProgress(long currentLength, long totalLength) {
                                // The percentage uses integer division, so 250 of 1000 gives 25%;
                                // a total of 0 logs 0% instead of dividing by zero.
                                Logger.t("OTAManager").e(" download: %s", totalLength == 0 ?
                                        "0%" : currentLength * 100 / totalLength + "%");
                            }

                            @Override
                            public void onPause() {
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onSuccess() {
                                Logger.t("OTAManager").e(" download: %s", "下载完成");
                            }

                            @Override
                            public void onFailure(Throwable msg) {
                                Logger.t("OTAManager").e("download error: %s", msg.toString());
                            }
                        }).start();
    }
}
