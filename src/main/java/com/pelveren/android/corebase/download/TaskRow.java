/*
 * Room entity for one row of the task table, keyed by url and target together. It records a
 * download's tag, temporary-file suffix, bytes done and total size. Task writes these rows as it
 * runs, and XDownload reads them to decide whether to skip, resume or restart a download. Equality
 * and hash use only the key pair, matching how the database tells rows apart.
 */
package com.pelveren.android.corebase.download;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.Objects;

/**
 * Because the key spans url and target, the same url saved to two targets gives two rows.
 */
@Entity(tableName = "task", primaryKeys = {"url", "target"})
public class TaskRow {
    @ColumnInfo(name = "tag")
    private String tag;

    @ColumnInfo(name = "url")
    @NonNull
    private String url;

    @ColumnInfo(name = "target")
    @NonNull
    private String target;

    // Appended to target to form the temporary file's path.
    @ColumnInfo(name = "suffix")
    private String suffix;

    // Bytes written so far; when it equals total, XDownload.buildTask treats the download as
    // complete.
    @ColumnInfo(name = "current")
    private long current;

    @ColumnInfo(name = "total")
    private long total;

    public TaskRow(String tag, String url, String target, String suffix, long current, long total) {
        this.tag = tag;
        this.url = url;
        this.target = target;
        this.suffix = suffix;
        this.current = current;
        this.total = total;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }

    public long getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TaskRow)) return false;
        TaskRow row = (TaskRow) obj;
        return Objects.equals(this.url, row.url) && Objects.equals(this.target, row.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, target);
    }

    @Override
    public String toString() {
        return "TaskRow{" +
                "tag='" + tag + '\'' +
                ", url='" + url + '\'' +
                ", target='" + target + '\'' +
                ", suffix='" + suffix + '\'' +
                ", current=" + current +
                ", total=" + total +
                '}';
    }

    public long getCurrent() {
        return current;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setTarget(@NonNull String target) {
        this.target = target;
    }

    public @NonNull
    String getTarget() {
        return target;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
