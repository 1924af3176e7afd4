/*
 * Downloads a list of media files in parallel and shows each row's state and progress in a dialog.
 * The constructor or setData turns the MediaFile entries into DownloadListItem rows; show() binds
 * the adapter and queues one xUtils HTTP GET per row on a PriorityExecutor sized
 * MAX_DOWNLOAD_THREAD. mListData, mHttpHandlerList and the "file_<index>" keys of fileMap all
 * share the row index. Each ItemDownloadCallback updates its own row and counts one in mCounter on
 * success, error or cancel, and "finish" goes out on EventBus when the count reaches the row
 * count. dismiss() clears this state, and any callback still arriving afterwards only deletes its
 * partial file.
 */
package com.tortetec;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tortetec.Bean.DownloadListItem;
import com.tortetec.Bean.MediaFile;
import com.tortetec.hfk.R;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadListDailog extends AlertDialog {

    private final String TAG = DownloadListDailog.class.getSimpleName();

    private Context mContext;
    private RecyclerView mListView;
    private DownloadAdapter mListAdapter;

    /**
     * One row per MediaFile, in the same order as the list passed in, so a row index is also the
     * index into datas and mHttpHandlerList.
     */
    private List<DownloadListItem> mListData = new ArrayList<>();
    /**
     * Request handles in row order; the per-row cancel listener and cancelAllDowload look them up
     * by row index.
     */
    private List<Callback.Cancelable> mHttpHandlerList = new ArrayList<>();
    /**
     * Set by the constructor; the cancel paths read each row's expected size from it by row index.
     */
    private List<MediaFile> datas;
    private ToastComon toastComon;
    /**
     * Maps "file_<index>" to the temporary ".tmp" file that the row's download writes, so a cancel
     * can remove the partial data.
     */
    private Map<String, File> fileMap = new HashMap<>();

    /**
     * The rows are built here, before the views exist; the list and the requests are set up later
     * in show().
     */
    public DownloadListDailog(Context context, List<MediaFile> datas) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.datas = datas;

        preProcessData(datas);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.muti_download);

        toastComon = ToastComon.createToastConfig();

        mListView = findViewById(R.id.down_recycler);
        ((SimpleItemAnimator) mListView.getItemAnimator()).setSupportsChangeAnimations(false);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * A null or empty list leaves the current rows untouched; any other list replaces all rows.
     */
    private void preProcessData(List<MediaFile> mediaFileList) {
        if (mediaFileList == null || mediaFileList.size() == 0)
            return;
        mListData.clear();
        for (int i = 0; i < mediaFileList.size(); i++) {
            DownloadListItem item = new DownloadListItem(mediaFileList.get(i));
            mListData.add(item);
        }
    }


    /**
     * Ignored while the dialog is showing, because running callbacks index into mListData.
     */
    public void setData(List<MediaFile> datas) {
        if (isShowing())
            return;
        preProcessData(datas);
    }

    /**
     * Does nothing without rows. After dismiss() the adapter is null, so each new show() builds a
     * fresh one.
     */
    private void initListView() {
        if (mListData == null || mListData.size() == 0)
            return;

        if (mListAdapter == null) {
            mListAdapter = new DownloadAdapter(getContext(), mListData);
            mListAdapter.setOnDownloadCancelListener(onDownloadCancelListener);
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.setData(mListData);
            mListAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < mListData.size(); i++) {

            MediaFile mediaFile = mListData.get(i).getMediaFile();
            ItemDownloadCallback itemDownloadCallback = new ItemDownloadCallback(i);
            RequestParams params = new RequestParams(mediaFile.getUrl());
            // Without auto-resume each download starts from zero, and without auto-rename the file
            // keeps the save path set below.
            params.setAutoResume(false);
            params.setAutoRename(false);
            // Above Android Q the file is saved in the app's external cache dir and copied to the
            // public folder in onSuccess. A name ending in jpg or png keeps its case, and any
            // other name is lowercased: "IMG1.JPG" stays as it is, "CLIP.MP4" becomes "clip.mp4".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                String name = baseName(mediaFile.getName());
                if (name.toLowerCase().endsWith("jpg") || name.toLowerCase().endsWith("png")) {
                    params.setSaveFilePath(mContext.getExternalCacheDir() + File.separator + name);
                } else {
                    params.setSaveFilePath(mContext.getExternalCacheDir() + File.separator + name.toLowerCase());
                }
            } else {
                params.setSaveFilePath(mediaFile.getFilePath());
            }
            params.setExecutor(executor);
            params.setCancelFast(false);
            // The handle is appended in loop order, so handle i belongs to row i.
            Callback.Cancelable httpHandler = x.http().get(params, itemDownloadCallback);
            mHttpHandlerList.add(httpHandler);


            // The temporary file is the save path plus ".tmp" above Q. On Q and below the path is
            // built from the name instead: "A.JPG" gives local_photo_path + "/A.JPG.tmp", and a
            // name without "JPG" goes under local_movie_path.
            String path;
            String fileName = baseName(mediaFile.getName());
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
                path = params.getSaveFilePath() + ".tmp";
            else if (fileName.contains("JPG"))
                path = Util.local_photo_path + "/" + fileName + ".tmp";
            else
                path = Util.local_movie_path + "/" + fileName + ".tmp";

            // An existing entry is kept; fileMap only empties in dismiss(), so each new batch
            // starts with fresh entries.
            File file = fileMap.get("file_" + i);
            if (file == null) {
                File file1 = new File(path);
                fileMap.put("file_" + i, file1);
            }
            // The callback holds the same File so that rowGone() can delete it.
            itemDownloadCallback.partial = fileMap.get("file_" + i);
        }
    }

    @Override
    public void show() {
        super.show();

        // Runs after super.show(), which creates the dialog on first show, so mListView exists by
        // this point.
        initListView();
    }

    @Override
    public void dismiss() {
        // Running downloads are not cancelled here. Their callbacks find mListData empty and stop
        // in rowGone(). mCounter is reset so the next batch counts from zero.
        super.dismiss();

        mListAdapter = null;
        mListData.clear();
        mHttpHandlerList.clear();
        fileMap.clear();
        mCounter = 0;
    }

    private int mCounter = 0;

    /**
     * Keeps only the last path segment, so "DCIM/100/a.jpg" becomes "a.jpg". "." and ".." become
     * "_" so that the save path names a file and not the folder or its parent.
     */
    private static String baseName(String name) {
        String base = new File(name).getName();
        if (base.equals(".") || base.equals("..")) {
            return "_";
        }
        return base;
    }

    /**
     * True once every row has ended in success, error or cancel; with three rows, after the third
     * end.
     */
    private boolean complete() {
        return mCounter == mListData.size();
    }

    private class ItemDownloadCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>, Callback.Cancelable {

        /**
         * Index of this callback's row in mListData and in the adapter.
         */
        private int index;
        /**
         * Set in initListView once the request has been queued.
         */
        private File partial;

        public ItemDownloadCallback(int index) {
            this.index = index;
        }

        /**
         * True once dismiss() has emptied the rows: a late callback of a cancelled batch only
         * removes its partial file.
         */
        private boolean rowGone() {
            if (index < mListData.size()) return false;
            if (partial != null) partial.delete();
            return true;
        }


        @Override
        public void onStarted() {
            if (rowGone()) return;
            // State codes used in this class: 0 started, 1 loading, 2 cancelled, 3 done, 4 failed.
            mListData.get(index).setState(0);
            mListAdapter.notifyItemChanged(index);
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (rowGone()) return;
            mListData.get(index).setState(1);
            // Computed in long before the cast, so large sizes don't overflow: 512 of 2048 bytes
            // gives 25.
            mListData.get(index).setProgress((int) (current * 100 / total));
            mListAdapter.notifyItemChanged(index);

        }

        @Override
        public void onSuccess(File result) {
            if (rowGone()) return;

            // Makes sure the local folders exist before anything is copied into them.
            Util.checkLocalFolder();

            // A result of exactly 128 bytes marks the row failed and deletes the file, and it
            // still counts toward completion below.
            if (result != null && result.length() == 128) {
                Log.e(TAG, "onSuccess:128 128异常");
                mListData.get(index).setState(4);
                mListAdapter.notifyItemChanged(index);
                result.delete();
            } else {
                // Above Q the cached file is copied to the photo folder when its name contains
                // "JPG" or "jpg", otherwise to the movie folder. The copy is then media-scanned.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    String name = result.getName();
                    try {
                        String path;
                        if (name.contains("JPG") || name.contains("jpg")) {
                            path = Util.local_photo_path;
                        } else {
                            path = Util.local_movie_path;
                        }

                        long copy = Files.copy(result.toPath(), new FileOutputStream(path + File.separator + name));
                        Util.scannerDcimFile(mContext, path + File.separator + name);
                        Log.e(TAG, "onSuccess copy: " + copy);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The row fails as a failed download does, and the cache file is kept.
                        onError(e, false);
                        return;
                    }
                    // The cache copy is deleted only after the copy and the scan have succeeded.
                    if (result.exists()) {
                        boolean delete = result.delete();
                        Log.e(TAG, "onSuccess result delete: " + delete);
                    }
                } else {
                    Util.scannerDcimFile(result, mContext);
                }

                mListData.get(index).setState(3);
                mListData.get(index).setProgress(100);
                mListAdapter.notifyItemChanged(index);
            }
            mCounter++;
            if (complete()) {
                // The success toast appears only when the batch completes on a success; completion
                // through error or cancel posts "finish" without it.
                toastComon.ToastShow(mContext, 0, mContext.getString(R.string.toast_download_success));
                EventBus.getDefault().post("finish");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (rowGone()) return;
            Log.e(TAG, "onError:" + ex.toString());

            mListData.get(index).setState(4);
            mListAdapter.notifyItemChanged(index);
            mCounter++;
            if (complete()) {
                EventBus.getDefault().post("finish");
            }
            // Matches the system's out-of-space message inside the exception's string.
            if (ex.toString().contains("No space left on device")) {
                toastComon.ToastShow(getContext(), 0, getContext().getString(R.string.not_enough_space));
            } else {
                toastComon.ToastShow(getContext(), 0, getContext().getString(R.string.muti_dowload_excepyion));
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            if (rowGone()) return;
            mListData.get(index).setState(2);
            mListAdapter.notifyItemChanged(index);
            mCounter++;
            if (complete()) {
                EventBus.getDefault().post("finish");
            }
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void cancel() {

        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    }

    /**
     * MAX_DOWNLOAD_THREAD is a compile-time constant, so reading it here, before its declaration,
     * still yields 3.
     */
    private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);

    private static final int MAX_DOWNLOAD_THREAD = 3;

    /**
     * Cancels one row's request, then deletes its temporary file unless Util.isFileCompile reports
     * it complete for the expected size. The entry is then removed from fileMap.
     */
    private final DownloadAdapter.OnDownloadCancelListener onDownloadCancelListener = new DownloadAdapter.OnDownloadCancelListener() {
        @Override
        public void onCancel(int position) {
            // An index outside the handle list, as after dismiss() has cleared it, only logs.
            if (position >= 0 && position < mHttpHandlerList.size()) {
                Callback.Cancelable httpHandler = mHttpHandlerList.get(position);
                if (httpHandler != null) {
                    httpHandler.cancel();
                    File deleteFile = fileMap.get("file_" + position);
                    if (deleteFile != null) {
                        if (!Util.isFileCompile(mContext, deleteFile, datas.get(position).getSize())) {
                            fileMap.get("file_" + position).delete();
                            Log.e(TAG, "delete file : " + position);
                        }
                        fileMap.remove("file_" + position);
                    }
                } else {
                    Log.e(TAG, "Get null HttpHandler while canceling download!");
                }
            } else {
                Log.e(TAG, "Get empty HttpHandler list while canceling download!");
            }
        }
    };

    /**
     * Cancels every queued handle, then checks the keys "file_0" up to "file_<map size - 1>". Each
     * file there that Util.isFileCompile doesn't report complete is deleted.
     */
    public void cancelAllDowload() {
        int size = mHttpHandlerList.size();
        for (int i = 0; i < size; i++) {
            Callback.Cancelable httpHandler = mHttpHandlerList.get(i);
            if (httpHandler != null) {
                httpHandler.cancel();
            } else {
                Log.e(TAG, "Get null HttpHandler while canceling download!");
            }
        }
        int size1 = fileMap.size();
        for (int i = 0; i < size1; i++) {
            File file = fileMap.get("file_" + i);
            if (file != null) {
                if (!Util.isFileCompile(mContext,file,datas.get(i).getSize())){
                    fileMap.get("file_" + i).delete();
                    Log.e(TAG, "delete files : " + i);
                }
            }
        }
    }


}
