/*
 * Carries four text fields that describe a camera to the upgrade flow. ParseUtils.saveLocalOTAData
 * fills them from a firmware version string, and toString prints all four.
 */
package com.tortetec.ota.cloud;

/**
 * The camera's upgrade parameters, read from its JSON answer.
 */
public class OtaDevinfo {
    private String companyName;
    private String productName;
    private String locale;
    private String buildVersion;

    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public String getBuildVersion() { return buildVersion; }
    public void setBuildVersion(String buildVersion) { this.buildVersion = buildVersion; }

    /**
     * String concatenation turns each null field into the word "null", so this never throws on an
     * unset field.
     */
    @Override
    public String toString() {
        return "OtaDevinfo{companyName=" + companyName + ", productName=" + productName + ", locale=" + locale + ", buildVersion=" + buildVersion + "}";
    }
}
