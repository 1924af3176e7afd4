/*
 * Holds a device's vendor, product name and locale as plain mutable fields, which the OTA check
 * reads to build its request and to match the server's reply.
 */
package com.pelveren.cloud.ota.entity;

/**
 * 设备信息
 */
public class DeviceInfo {

    //厂商
    public String company;
    //产品名称
    public String productName;
    //地区
    public String locale;

    /**
     * No argument is checked here; callers that need non-empty values, such as the update query,
     * test them themselves.
     */
    public DeviceInfo(String company, String productName, String locale) {
        this.company = company;
        this.productName = productName;
        this.locale = locale;
    }

    public String getCompany() {
        return company;
    }

    public String getLocale() {
        return locale;
    }

    public String getProductName() {
        return productName;
    }


    public void setCompany(String company) {
        this.company = company;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
