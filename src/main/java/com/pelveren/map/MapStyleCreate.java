/*
 * Turns a map type constant into a style object that reads its value from the given resource.
 */
package com.pelveren.map;

import com.pelveren.map.abs.IBaiduMapStyle;
import com.pelveren.map.abs.IGoogleMapStyle;
import com.pelveren.map.abs.IMapStyle;
import com.pelveren.map.abs.IMapStyleResource;

public class MapStyleCreate {

    /**
     * 获取当前的地图样式
     *
     * @param mapType 地图样式 {@link XMap.MapType}
     * @param resource 地图资源 {@link IMapStyleResource}
     *
     * @return {@link IBaiduMapStyle} or {@link IGoogleMapStyle}
     */
    public static IMapStyle createStyle(int mapType, IMapStyleResource resource) {
        // Returns null for a null resource or an unknown map type; the returned lambdas call the
        // resource each time they are read, so later changes in it are seen.
        if (resource == null) {
            return null;
        }

        switch (mapType) {
            case XMap.MapType.BAIDU -> {
                return (IBaiduMapStyle) () -> resource.getBaiduStylePath();
            }
            case XMap.MapType.GOOGLE -> {
                return (IGoogleMapStyle) () -> resource.getGoogleStyleId();
            }
            default -> {
                return null;
            }
        }
    }
}
