package com.tortetec.Bean;

/**
 * A file being copied from the camera's eMMC to its card, with its progress in percent.
 */
public class CopyFileInfo {
    private final String name;
    private final String url;
    private int schedule;

    public CopyFileInfo(String name, String url, int schedule) {
        this.name = name;
        this.url = url;
        this.schedule = schedule;
    }

    public String getName() { return name; }
    public String getUrl() { return url; }
    public int getSchedule() { return schedule; }
    public void setSchedule(int schedule) { this.schedule = schedule; }

    @Override
    public String toString() {
        return "CopyFileInfo{name=" + name + ", url=" + url + ", schedule=" + schedule + "}";
    }
}
