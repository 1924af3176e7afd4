/*
 * Runs one resumable HTTP download and keeps its progress in a Room table. XDownload builds a Task
 * through Builder, which prepares a Download aimed at the target, or at target plus a temporary
 * suffix, with an optional byte range. start, pause and cancel then drive a state machine, and
 * progressListener finishes each transition as the downloader reports start, progress and error.
 * Each transition writes the row keyed by url and target and posts the matching TaskListener
 * callback to the main thread. The http client and database are held weakly and cleared once the
 * task reaches FINISH or CANCELED, and no method here leaves either state.
 */
package com.pelveren.android.corebase.download;

import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.net.Download;
import com.pelveren.android.base.net.ProgressListener;
import com.pelveren.android.base.net.XHttp;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Objects;

public class Task implements Serializable {

    /**
     * Codes stored in state; start() accepts only READY and PAUSED, and no method here moves a
     * task out of FINISH or CANCELED.
     */
    public interface State {
        int READY = 0, EXECUTING = 1, PAUSED = 2, CANCELED = 3, FINISH = 4, ERROR = 5;
    }

    private final String tag, url;
    private final String target, tmpSuffix;
    private final boolean autoRename;


    /**
     * Read and written both in the synchronized control methods and in progressListener, which is
     * not synchronized, so it is volatile for visibility.
     */
    private volatile int state;                     // 任务状态
    private final WeakReference<XHttp> httpRef;         // 请求引用
    private final WeakReference<TaskDB> dbRef;          // 数据库引用
    /**
     * startOffset is the byte count already on disk when the current Download began; current is
     * startOffset plus the bytes read in this run; total is the full size, 0 when unknown.
     */
    private long startOffset = 0L, current = 0L, total = 0L;
    private TaskListener listener = null;           // 外部回调
    private Download download = null;               // 下载器
    /**
     * paused and canceled tell onError whether an interruption came from pause() or cancel()
     * rather than being a real failure.
     */
    private volatile boolean paused = false;        // 暂停
    private volatile boolean canceled = false;      // 取消
    /**
     * Set on every cancel call; decides whether cancelling also deletes the files and the database
     * row.
     */
    private volatile boolean clearRecord = true;  // 取消时是否删除

    /**
     * Receives the downloader's events; attached in the constructor and again in startDownload for
     * each resumed Download.
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onStart() {
            // EXECUTING is set before the insert so that a pause or cancel arriving next is
            // accepted; the insert is ignored when a row for this url and target already exists,
            // as on a resume.
            state = State.EXECUTING;
            insertRecord();
            notifyStart();
        }

        @Override
        public void onProgress(long read, long length, boolean done) {
            // Keeps the largest size seen, so a reported length smaller than the stored total,
            // such as 600 against 1000, leaves total at 1000.
            if (total < length) total = length;
            // read counts only this run's bytes; after resuming from 400, a read of 100 gives
            // current 500.
            current = startOffset + read;
            if (done) {
                state = State.FINISH;
                updateRecord();
                // In this case the data went to target plus tmpSuffix (see startDownload and
                // Builder.build), so it moves to the final name only once complete; a failed
                // rename is only logged.
                if (!TextUtils.isEmpty(tmpSuffix) && !autoRename) {
                    boolean ok = new File(target + tmpSuffix).renameTo(new File(target));
                    Logger.t("TaskManager").i("rename file %s", ok ? "ok" : "fail");
                }
                // After the refs are cleared the task can no longer write its row or build a new
                // Download.
                detachDownload();
                clearRefs();
                notifySuccess();
            } else {
                notifyProgress();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // pause() sets paused before cancelling the Download, so an error that follows is
            // treated as a pause: progress is saved and start() can resume the task.
            if (paused) {
                updateRecord();
                detachDownload();
                state = State.PAUSED;
                notifyPause();
            } else if (canceled) {
                state = State.CANCELED;
                if (clearRecord) {
                    deleteFiles();
                    deleteRecord();
                } else {
                    updateRecord();
                }
                detachDownload();
                clearRefs();
                notifyCancel();
            } else {
                // A real failure keeps the http and database refs, but start() accepts only READY
                // or PAUSED, so an ERROR task can only be cancelled.
                state = State.ERROR;
                updateRecord();
                detachDownload();
                notifyFailure(throwable);
            }
        }
    };

    private Task(Builder builder) {
        this.tag = builder.tag;
        this.url = builder.url;
        this.target = builder.target;
        this.current = builder.current;
        // The resume point from the Builder becomes the base that onProgress adds read to.
        this.startOffset = this.current;
        this.total = builder.total;
        this.tmpSuffix = builder.tmpSuffix;
        this.autoRename = builder.autoRename;
        this.listener = builder.listener;
        this.download = builder.download;
        // Builder.build attaches no listener, so events reach this task only from here on.
        this.download.listener(progressListener);
        this.httpRef = builder.httpRef;
        this.dbRef = builder.dbRef;
        this.state = State.READY;
    }


    /**
     * Returns false in any state but READY and PAUSED. A paused task lost its Download in pause(),
     * so startDownload builds a new one that resumes at current before it is started.
     */
    public synchronized boolean start() {
        if (state == State.READY || state == State.PAUSED) {
            paused = false;
            if (state == State.PAUSED) {
                startDownload();
            }
            if (download != null)
                download.start();
            return true;
        }
        return false;
    }

    public synchronized void pause() {
        // Only a running task can pause; the state turns PAUSED later, in onError.
        if (state != State.EXECUTING) return;
        paused = true;
        if (download != null) {
            download.cancal();
            // Dropped here so that start() from PAUSED builds a fresh Download.
            download = null;
        }
    }

    public synchronized void cancel(boolean clearRecord) {
        this.clearRecord = clearRecord;
        switch (state) {
            // READY has no transfer and no row yet, so it is cancelled at once without touching
            // any files.
            case State.READY:
                state = State.CANCELED;
                canceled = true;
                detachDownload();
                clearRefs();
                notifyCancel();
                break;
            // PAUSED and ERROR have no live Download, so all cleanup happens here, including the
            // file and row deletion when clearRecord is true.
            case State.PAUSED:
            case State.ERROR: {
                state = State.CANCELED;
                canceled = true;
                if (clearRecord) {
                    deleteFiles();
                    deleteRecord();
                }
                clearRefs();
                notifyCancel();
                break;
            }
            // Only flags the cancel and stops the transfer; onError sets CANCELED and does the
            // cleanup. FINISH and CANCELED fall through untouched.
            case State.EXECUTING:
                canceled = true;
                if (download != null) {
                    download.cancal();
                }
                break;
        }
    }

    public void setListener(TaskListener listener) {
        // While EXECUTING the listener cannot be swapped, and the call is silently ignored.
        if (state == State.EXECUTING) return;
        this.listener = listener;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getTarget() {
        return target;
    }

    public long getCurrent() {
        return current;
    }

    public String getTmpSuffix() {
        return tmpSuffix;
    }

    public TaskListener getListener() {
        return listener;
    }

    public long getTotal() {
        return total;
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Task)) return false;
        Task task = (Task) obj;
        // Identity is url plus target, the same pair that keys TaskRow, so two tasks writing the
        // same file compare equal.
        return Objects.equals(this.url, task.url) && Objects.equals(this.target, task.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, target);
    }

    @Override
    public String toString() {
        return "Task{" +
                "url='" + url + '\'' +
                ", target='" + target + '\'' +
                ", current=" + current +
                ", total=" + total +
                ", state=" + state +
                '}';
    }

    /**
     * Rebuilds the Download from the current fields: the same storage choice as Builder.build,
     * plus progressListener, plus a range from current when both current and total are known. For
     * example, current 400 and total 1000 ask for bytes 400 to 999. It needs httpRef still set,
     * which holds because refs are cleared only in FINISH and CANCELED, and start() rejects both.
     */
    private void startDownload() {
        //断点续传
        startOffset = current;
        download = httpRef
                .get()
                .download(url)
                .async(true)
                .autoRename(autoRename)
                .listener(progressListener);
        if (!TextUtils.isEmpty(tmpSuffix) && !autoRename) {
            download.storage(target + tmpSuffix);
        } else {
            download.storage(target);
        }
        if (current > 0 && total > 0) {
            download.range(new Download.Range(current, total - 1L));
        }
    }

    /**
     * Each notify method checks listener before posting and reads it again on the main thread,
     * because it may have been cleared in between.
     */
    private void notifyStart() {
        if (listener != null) {
            TaskExecutor.runOnMain(() -> {
                TaskListener callback = listener;
                if (callback != null) // 这里再做一次检查：避免极端情况
                {
                    callback.onStart();
                }
            });
        }
    }

    private void notifyProgress() {
        if (listener != null) {
            TaskExecutor.runOnMain(() -> {
                TaskListener callback = listener;
                if (callback != null) // 这里再做一次检查：避免极端情况
                {
                    callback.onProgress(current, total);
                }
            });
        }
    }

    private void notifyCancel() {
        if (listener != null) {
            TaskExecutor.runOnMain(() -> {
                TaskListener callback = listener;
                if (callback != null) // 这里再做一次检查：避免极端情况
                {
                    callback.onCancel();
                    // Cleared after a cancel so no later callback reaches the old listener;
                    // notifySuccess does the same.
                    listener = null;
                }
            });
        }
    }

    private void notifySuccess() {
        if (listener != null) {
            TaskExecutor.runOnMain(() -> {
                TaskListener callback = listener;
                if (callback != null) // 这里再做一次检查：避免极端情况
                {
                    callback.onSuccess();
                }
                listener = null;
            });
        }
    }

    private void notifyFailure(Throwable t) {
        if (listener != null) {
            TaskExecutor.runOnMain(() -> {
                TaskListener callback = listener;
                if (callback != null) // 这里再做一次检查：避免极端情况
                {
                    callback.onFailure(t);
                }
            });
        }
    }

    private void notifyPause() {
        if (listener != null) {
            TaskExecutor.runOnMain(() -> {
                TaskListener callback = listener;
                if (callback != null) // 这里再做一次检查：避免极端情况
                {
                    callback.onPause();
                }
            });
        }
    }

    /**
     * Unhooks and drops the Download so that late events from it no longer reach progressListener.
     */
    private void detachDownload() {
        if (download != null) {
            download.listener(null);
            download = null;
        }
    }

    // 解除引用，方便GC。
    private void clearRefs() {
        httpRef.clear();
        dbRef.clear();
    }

    private void deleteRecord() {
        if (dbRef.get() != null) {
            // Rows are built from the current fields; delete matches only url and target, while
            // insert and update also store tag, suffix and the counters.
            TaskRow row = new TaskRow(tag, url, target, tmpSuffix, current, total);
            dbRef.get().taskDao().delete(row);
        }
    }

    /**
     * Removes both the temporary file and the final file; with an empty tmpSuffix both paths are
     * target.
     */
    private void deleteFiles() {
        new File(target + tmpSuffix).delete();
        new File(target).delete();
    }

    private void insertRecord() {
        if (dbRef.get() != null) {
            TaskRow row = new TaskRow(tag, url, target, tmpSuffix, current, total);
            dbRef.get().taskDao().insert(row);
        }
    }

    private void updateRecord() {
        if (dbRef.get() != null) {
            TaskRow row = new TaskRow(tag, url, target, tmpSuffix, current, total);
            dbRef.get().taskDao().update(row);
        }
    }

    /**
     * Fields are public and set by chaining; tag and tmpSuffix default to empty, and current and
     * total to 0, which means a fresh download.
     */
    public static class Builder {
        public String tag = "";

        public String url;

        public String target;

        public String tmpSuffix = "";

        public boolean autoRename = false;

        public long current, total;

        public TaskListener listener;

        public Download download;

        public WeakReference<XHttp> httpRef;

        public WeakReference<TaskDB> dbRef;

        public Builder(XHttp http, TaskDB taskDB) {
            // Both are required because build() dereferences the weak http reference and the task
            // writes rows through the database.
            if (http == null || taskDB == null)
                throw new IllegalArgumentException("param all must none null");
            httpRef = new WeakReference<>(http);
            dbRef = new WeakReference<>(taskDB);
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder target(String target) {
            this.target = target;
            return this;
        }

        public Builder tmpSuffix(String tmpSuffix) {
            this.tmpSuffix = tmpSuffix;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder listener(TaskListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder total(long total) {
            this.total = total;
            return this;
        }

        public Builder current(long current) {
            this.current = current;
            return this;
        }

        public Builder autoRename(boolean autoRename) {
            this.autoRename = autoRename;
            return this;
        }

        /**
         * url and target must be set. The Download writes to target plus tmpSuffix when a suffix
         * is given and autoRename is off, and to target otherwise. Positive current and total add
         * a byte range from current to total minus one, so 400 and 1000 give 400 to 999.
         */
        public Task build() {
            download = httpRef
                    .get()
                    .download(url)
                    .async(true)
                    .autoRename(autoRename);

            if (!TextUtils.isEmpty(tmpSuffix) && !autoRename) {
                download.storage(target + tmpSuffix);   // 存储到一个临时文件中
            } else {
                download.storage(target);
            }
            // 断点的setRange在第一次请求中设置
            if (current > 0 && total > 0) {
                download.range(new Download.Range(current, total - 1L));
            }
            return new Task(this);
        }

    }


}
