package com.pelveren.cloud.ota;

/**
 * A camera known to the OTA service, with what the cloud offers for each firmware type.
 */
public interface IDevice {
    String getBinFilePath(int type);

    String getBinMd5(int type);

    String getCloudVersion(int type);

    String getDescEN(int type);

    String getDescZHCN(int type);

    String getDescZHTW(int type);

    void putDevVersion(int type, String version);
}
