package com.tortetec.Bean;

/**
 * A download started by the xUtils download screens.
 */
public class DownloadBean {
}
