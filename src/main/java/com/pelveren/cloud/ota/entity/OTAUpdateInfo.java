/*
 * Holds the fields of an update-check answer, readable only through getters. The private fields
 * have no setters and no constructor, so they stay null unless set reflectively, as a JSON mapper
 * does. toString prints the identifying fields.
 */
package com.pelveren.cloud.ota.entity;

/**
 * The cloud's answer to an update check.
 */
public class OTAUpdateInfo {
    private String md5;
    private String version;
    private String productName;
    private String downloadUrl;
    private String name;
    private String type;
    private String locale;
    private String minVersion;
    private String descriptionZHCN;
    private String descriptionZHTW;
    private String descriptionEN;

    public String getMd5() { return md5; }
    public String getVersion() { return version; }
    public String getProductName() { return productName; }
    public String getDownloadUrl() { return downloadUrl; }
    public String getName() { return name; }
    public String getType() { return type; }
    public String getLocale() { return locale; }
    public String getMinVersion() { return minVersion; }
    public String getDescriptionZHCN() { return descriptionZHCN; }
    public String getDescriptionZHTW() { return descriptionZHTW; }
    public String getDescriptionEN() { return descriptionEN; }

    @Override
    public String toString() {
        // The three localized descriptions are left out of this text.
        return "OTAUpdateInfo{productName=" + productName + ", version=" + version + ", type=" + type + ", locale=" + locale
                + ", name=" + name + ", md5=" + md5 + ", downloadUrl=" + downloadUrl + ", minVersion=" + minVersion + "}";
    }
}
