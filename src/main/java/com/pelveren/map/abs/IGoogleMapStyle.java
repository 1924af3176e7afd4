package com.pelveren.map.abs;

/**
 * Style given as a raw resource id rather than a file path.
 */
public interface IGoogleMapStyle extends IMapStyle {

    /**
     * Load map style raw resource id.
     *
     * @return custom map style raw resource id
     */
    int loadStyleRawId();
}
