/*
 * Holds one album entry as plain mutable fields with no checks or defaults beyond Java's: strings
 * are null, isChoose is false and lastModified is 0 until a setter runs. Only isImageDownload
 * derives anything, and it works from the name alone.
 */
package com.tortetec.album;

/**
 * A file of the camera or phone album.
 */
public class ListItem {
    private String url;
    private String name;
    private String fpath;
    private String time;
    private String size;
    private String timeCode;
    private String attr;
    private boolean isChoose;
    private long lastModified;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFpath() { return fpath; }
    public void setFpath(String fpath) { this.fpath = fpath; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getTimeCode() { return timeCode; }
    public void setTimeCode(String timeCode) { this.timeCode = timeCode; }
    public String getAttr() { return attr; }
    public void setAttr(String attr) { this.attr = attr; }
    public boolean getIsChoose() { return isChoose; }
    public void setIsChoose(boolean isChoose) { this.isChoose = isChoose; }
    public long getLastModified() { return lastModified; }
    public void setLastModified(long lastModified) { this.lastModified = lastModified; }

    /** Photos are shown from their downloaded image. */
    public boolean isImageDownload() {
        // Upper-casing first makes the test ignore case, so "clip.jpg" and "CLIP.JPG" count while
        // "clip.jpeg" and a null name do not.
        return name != null && name.toUpperCase().endsWith(".JPG");
    }
}
