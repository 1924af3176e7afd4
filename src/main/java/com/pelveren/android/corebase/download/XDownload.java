/*
 * Owns the shared http client and task database and builds Task objects from them. init must run
 * before buildTask, because buildTask queries the database and hands both objects to the Builder.
 * buildTask compares the stored row for a url and target with the files on disk to decide whether
 * to skip the download, resume it or start from zero.
 */
package com.pelveren.android.corebase.download;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Room;

import com.pelveren.android.base.net.XHttp;

import java.io.File;
import java.util.List;

public class XDownload {


    private static XDownload instance;

    private XHttp http;

    private TaskDB database;

    private String tmpSuffix = "";

    private XDownload() {
    }

    /**
     * Lazily creates the single instance, checking again inside the lock so that threads racing
     * past the first check do not each create one.
     */
    public static XDownload getInstance() {
        if (null == instance) {
            synchronized (XDownload.class) {
                if (null == instance) {
                    instance = new XDownload();
                }
            }
        }
        return instance;
    }

    public void init(Context context,
                     int connectTimeout,
                     int maxDownloadNum,
                     String tmpSuffix) {
        this.http = XHttp.newBuilder()
                .connectTimeout(connectTimeout)
                .maxRequests(maxDownloadNum)
                .build();
        // Main-thread queries are allowed, so the synchronous DAO calls in buildTask and Task do
        // not fail when made on the main thread.
        this.database = Room.databaseBuilder(context, TaskDB.class, "download_task.db")
                .allowMainThreadQueries()     // 允许在主线程操作
                .build();
        // Stored and given to every task built afterwards.
        this.tmpSuffix = tmpSuffix;
    }

    public Task buildTask(String tag, String url, String target, TaskListener listener) {
        String tag2 = "";
        long total = 0L;
        long current = 0L;
        List<TaskRow> rows = database.taskDao().findByUrlAndTarget(url, target);
        // Only the first row is used; with url and target as the key there is at most one.
        if (!rows.isEmpty()) {
            TaskRow row = rows.get(0);
            File destFile = new File(row.getTarget());
            File tmpFile = new File(row.getTarget() + row.getSuffix());
            // 文件已下载完成
            if (row.getCurrent() == row.getTotal()) {
                // 文件已存在：不用下载
                if (destFile.exists() && destFile.length() == row.getTotal()) {
                    // Null means there is nothing to do: the row is complete and the final file
                    // has exactly the recorded size. A complete row whose file is gone or has a
                    // different size falls through with current and total left at 0.
                    return null;
                }
                // 文件已不存在：total & current 为 0，开始新任务
            }
            // 文件已存在且file.length == row.getCurrent()：可能是断点任务
            else if (destFile.exists() && destFile.length() == row.getCurrent()) {
                // A partial row is resumed only when the final or the temporary file holds exactly
                // current bytes. For example, current 400, total 1000 and a 400-byte temporary
                // file start the new task at 400 with range 400 to 999; any size mismatch starts
                // from 0.
                tag2 = row.getTag();
                current = row.getCurrent();
                total = row.getTotal();
            }
            // temp文件已存在且file.length == row.getCurrent()：可能是断点任务
            else if (tmpFile.exists() && tmpFile.length() == row.getCurrent()) {
                tag2 = row.getTag();
                current = row.getCurrent();
                total = row.getTotal();
            }
        }
        // The stored tag wins when it is non-empty. The task takes the suffix given to init, not
        // the row's, and autoRename is off so that data goes to the temporary file and is renamed
        // on completion.
        return new Task
                .Builder(http, database)
                .tag(TextUtils.isEmpty(tag2) ? tag : tag2)
                .url(url)
                .target(target)
                .current(current)
                .total(total)
                .tmpSuffix(tmpSuffix)   // 存储到一个临时文件中
                .autoRename(false)      // 禁用自动重命名，以便使用临时文件
                .listener(listener)
                .build();
    }

    private static boolean accepts(int resultCode, String msg) {
        return true;
    }
}
