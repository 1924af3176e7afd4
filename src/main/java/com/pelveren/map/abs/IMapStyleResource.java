package com.pelveren.map.abs;

/**
 * Style resource
 *
 */
public interface IMapStyleResource {

    /**
     * The custom Baidu map configuration file path.
     *
     * @return Baidu style assets path
     */
    String getBaiduStylePath();

    /**
     * The custom Google map configuration file id.
     * For details, see the reference {@link com.google.android.gms.maps.model.MapStyleOptions#loadRawResourceStyle(android.content.Context, int)}.
     *
     * @return Google style res id
     */
    int getGoogleStyleId();
}
