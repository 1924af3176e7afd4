package com.tortetec.Bean;

/**
 * A row of the download list: its file, its state (0 waiting, 1 downloading, 2 cancelled, 3 done,
 * 4 failed) and its progress in percent.
 */
public class DownloadListItem {
    private final MediaFile mediaFile;
    private int state;
    private int progress;

    public DownloadListItem(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public MediaFile getMediaFile() { return mediaFile; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
}
