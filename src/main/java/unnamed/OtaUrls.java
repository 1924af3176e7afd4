/*
 * Builds gateway URLs by appending fixed paths to a mutable static base URL, with product name,
 * version, type and locale embedded in the OTA check path.
 */
package unnamed;

public class OtaUrls {
    public static String baseUrl = "https://ota-cloud.example/gateway";

    public static String getAccessTokenUrl() {
        return baseUrl + "/auth/open/getAccessToken";
    }

    public static String getOtaCheckUrl(String productName, String version, String type, String locale) {
        return baseUrl + buildCheckPath(productName, version, type, locale);
    }

    /**
     * Values are inserted without encoding; e.g. ("p1", "1.0", "2", "en") gives
     * "/open/productVersion/otaCheck/productName/p1/version/1.0/type/2/locale/en", and a null
     * prints as "null".
     */
    public static String buildCheckPath(String productName, String version, String type, String locale) {
        return "/open/productVersion/otaCheck" +
                "/productName/" + productName +
                "/version/" + version +
                "/type/" + type +
                "/locale/" + locale;
    }

}
