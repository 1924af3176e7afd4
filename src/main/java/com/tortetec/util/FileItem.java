package com.tortetec.util;

/**
 * One File entry of the camera's 3015 list.
 */
public class FileItem {
    public String NAME;
    public String FPATH;
    public String SIZE;
    public String TIME;
    public String TIMECODE;
    public String ATTR;
}
