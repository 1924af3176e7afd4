package com.tortetec.Bean;

import com.tortetec.util.Util;

/**
 * A camera file chosen for download.
 */
public class MediaFile {
    private String name;
    private String url;
    private String size;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }

    /** Where the download is stored on the phone. */
    public String getFilePath() {
        return Util.newFile(name).getAbsolutePath();
    }
}
