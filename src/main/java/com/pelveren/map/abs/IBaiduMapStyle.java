package com.pelveren.map.abs;

/**
 * Style given as a file path; XBaiduMap applies it only when that file exists.
 */
public interface IBaiduMapStyle extends IMapStyle {

    /**
     * Load map json file asset path
     *
     * @return custom map style file path
     */
    String loadStylePath();

}
