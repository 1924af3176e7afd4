/*
 * Shared constants: an intent key, capability values where 0x003 combines firmware 0x001 and edog
 * 0x002, a default locale code and a fallback company name.
 */
package com.tortetec.ota.cloud.intertim;

public class CloudOtaConstant {

    public static final String INTENT_TYPE_KEY = "intent_soft_type";
    public static final int CAPABITITY_SOFTWARE_FW = 0x001;
    public static final int CAPABITITY_SOFTWARE_EDOG = 0x002;
    public static final int CAPABITITY_SOFTWARE_FW_EDOG = 0x003;
    public static final String LOCALE_DEF = "DF";
    public static final String HFK_COMPANY_NAME = "HFK";

}
