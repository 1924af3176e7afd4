package com.tortetec.util;

import com.tortetec.WifiCommand;

/**
 * GET of a camera URL as text.
 */
public class CmdData {
    /** The body, or null when the camera does not answer. */
    public static String HttpConectGet(String url) {
        return WifiCommand.excute(url);
    }
}
