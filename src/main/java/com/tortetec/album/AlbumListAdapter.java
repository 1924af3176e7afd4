/*
 * Backs a list of media items shown as thumbnail rows and lets the user download a single item
 * into a local photo or movie folder. getView binds each row from listData, from the date headers
 * built by paixu, from the checkMap selection state and from the parallel metadata list. It also
 * wires per-row download buttons that start a DownloadFileFromURL task with a progress dialog.
 * While a download runs, MyApp.isDowloading, cancleFile, dialog and downloadFileFromURL describe
 * the one active transfer, and both the cancel button and the task's error path delete the partial
 * file. A single background worker, started by the constructor, drains a queue of positions and
 * Runnables filled through add until release stops it.
 */
package com.tortetec.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tortetec.CommonDialog;
import com.tortetec.MyApp;
import com.tortetec.hfk.R;
import com.tortetec.model.GlideApp;
import com.tortetec.model.glide.GlideCacheUtils;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumListAdapter extends BaseAdapter {
    private final String TAG = "AlbumListAdapter";
    /**
     * Rows shown by the adapter. The list passed to the constructor is kept and changed in place
     * by removeItem and removeAll.
     */
    private ArrayList<ListItem> listData;
    private Context context;
    /**
     * Read by isEnabled for every position, and by getView to enable or disable both download
     * buttons. Changed by disableItem and enableItem.
     */
    private boolean isItemEnable = true;
    /**
     * Set by showCheck and noShowCheck alongside MyApp.showC. getView only logs this field and
     * decides checkbox visibility from MyApp.showC.
     */
    private boolean showCh = false;
    /**
     * Overwritten by every getView call from that row's attribute, so isHasLock reports the row
     * bound most recently, not the whole list.
     */
    private boolean isLock = false;
    private ToastComon toastComon;
    /**
     * File the active download writes to. It is deleted on cancel or on error, and passed to the
     * media scan after success.
     */
    private File cancleFile;
    /**
     * Reset to false at each download start. onPostExecute reports success only while it is false.
     */
    private boolean dowFail = false;
    private OnCheckedDataListener mOnCheckedDataListener;
    /**
     * Per-position metadata that getView reads through the "String" key as a comma-separated
     * record. An empty list skips the resolution and duration fields.
     */
    private List<HashMap<String, String>> list;
    /**
     * Date header per position, built by paixu. A null entry means the row shows no header, and
     * the field stays null until paixu is called.
     */
    private List<String> strs;
    /**
     * Dialog of the active download. It is replaced on each button press and used by the task for
     * progress and dismissal.
     */
    public CommonDialog dialog;
    /**
     * Size of the movie being downloaded, compared against the int range before the download
     * starts.
     */
    private Long fileSize;

    /**
     * Builds strs with one date header per item: the text before the first space in each item's
     * time, kept only the first time that value appears. Because contains checks all earlier
     * entries and not just the previous one, tokens A, A, B, A give A, null, B, null. An item
     * whose time has no non-space character adds no entry, and an empty list leaves strs empty.
     * The list is not refreshed here.
     */
    public void paixu(ArrayList<ListItem> imageList) {
        List<String> strs1 = new ArrayList<>();
        strs = new ArrayList<>();
        if (imageList.size() != 0) {
            for (int i = 0; i < imageList.size(); i++) {
                String time = imageList.get(i).getTime();
                // Matches the leading run of non-space characters, so a time of "X Y" contributes
                // "X".
                Pattern pattern = Pattern.compile("[^ ]+");
                Matcher m = pattern.matcher(time);
                if (m.find()) {
                    strs1.add(m.group(0));
                }
            }
            // Only the first item of each date keeps its date, the rest get null
            for (String str : strs1) {
                String day = str;
                if (strs.contains(day)) {
                    day = null;
                }
                strs.add(day);
                Log.e("排序", "str:" + day);
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Gives the same answer for every row, so disableItem blocks clicks on the whole list at
        // once.
        return isItemEnable;
    }

    public boolean isHasLock() {
        return isLock;
    }

    /**
     * Turns on checkbox mode through the shared MyApp.showC, which getView reads. The list is not
     * refreshed here, so rows change only when they are next bound.
     */
    public void showCheck() {
        showCh = true;
        MyApp.showC = true;
    }

    public void noShowCheck() {
        showCh = false;
        MyApp.showC = false;
    }

    /**
     * Disables row clicks and the download buttons. The refresh makes getView rebind the visible
     * rows with the new state.
     */
    public void disableItem() {
        isItemEnable = false;
        AlbumListAdapter.this.notifyDataSetChanged();
    }

    /**
     * Resets only the checkbox states. mCheckedData keeps its items.
     */
    public void clearCheckedMap() {
        checkMap.clear();
    }

    public void enableItem() {
        isItemEnable = true;
        AlbumListAdapter.this.notifyDataSetChanged();
    }

    private void startSyncLoading() {

        new Thread() {

            @Override
            public void run() {
            }

        }.start();
    }

    /**
     * Keeps the given lists as passed, seeds checkMap with false for every current position, and
     * starts the background queue worker. Each adapter instance therefore has one running worker
     * until release.
     */
    public AlbumListAdapter(Context context, ArrayList<ListItem> listData, List<HashMap<String, String>> list) {
        toastComon = ToastComon.createToastConfig();
        this.listData = listData;
        this.context = context;
        this.list = list;

        for (int i = 0; i < listData.size(); i++) {
            checkMap.put(i, false);
        }
        startLoading();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes a row by position while checkMap and mCheckedData are left unchanged. An empty list
     * is ignored, but an out-of-range index on a non-empty list throws.
     */
    public void removeItem(int index) {
        if (!listData.isEmpty()) {
            listData.remove(index);
            notifyDataSetChanged();
        }
    }

    public void removeAll() {
        if (!listData.isEmpty()) {
            listData.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Checkbox state by row position. When binding, getView applies this value over the item's own
     * choose flag.
     */
    private Map<Integer, Boolean> checkMap = new HashMap<>();
    /**
     * Items the user has ticked, in tick order. The whole list is handed to the listener on every
     * change.
     */
    private List<ListItem> mCheckedData = new ArrayList<>();

    /**
     * Binds one row: date header, text colors, highlight, lock and compete icons, size, checkbox,
     * download buttons, thumbnail, and the resolution and duration parsed from list. Each
     * visibility is set on both branches because convertView may be a recycled row that still
     * shows another item's state.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with a null parent, so layout attributes on the XML root are not applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_layout, null);
            holder = new ViewHolder();
            holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_background);
            holder.headlineView = (TextView) convertView.findViewById(R.id.title);
            holder.tv_size = (TextView) convertView.findViewById(R.id.size);
            holder.time = (TextView) convertView.findViewById(R.id.tii);
            holder.movie_time = (TextView) convertView.findViewById(R.id.movie_time);
            holder.type_time = (TextView) convertView.findViewById(R.id.type_time);
            holder.imageView = (ImageView) convertView.findViewById(R.id.thumbImage);
            holder.reslution = (TextView) convertView.findViewById(R.id.reslution);
            holder.dowMovie = (ImageView) convertView.findViewById(R.id.dow_movie);
            holder.dowPhoto = (ImageView) convertView.findViewById(R.id.dow_photo);
            holder.showChoose = (CheckBox) convertView.findViewById(R.id.show_choose);
            holder.ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);
            holder.competeIv = (ImageView) convertView.findViewById(R.id.iv_compete);
            // The holder is stored on the view so that recycled rows skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When listData is empty, the inflated view is returned unbound.
        if (listData.isEmpty()) {
            return convertView;
        }

        final ListItem item = listData.get(position);

        // Headers apply only after paixu has run. Positions beyond strs keep whatever header
        // visibility the recycled view had.
        if (strs != null && strs.size() != 0) {
            if (position < strs.size()) {
                if (strs.get(position) == null) {
                    holder.type_time.setVisibility(View.GONE);
                } else {
                    holder.type_time.setVisibility(View.VISIBLE);
                    holder.type_time.setText(strs.get(position));
                }
            }

        }
        // Resets the recycled row to the default dark background before the highlight check below
        // may turn it white.
        holder.background.setBackgroundColor(Color.parseColor("#272530"));
        // A non-empty preference stored under the item's name switches all five text views to the
        // progress color. Otherwise they go back to white.
        if (!"".equals(Util.onlinePreferences.getString(item.getName(), ""))) {
            holder.headlineView.setTextColor(context.getResources().getColor(R.color.background_progress_color));
            holder.tv_size.setTextColor(context.getResources().getColor(R.color.background_progress_color));
            holder.time.setTextColor(context.getResources().getColor(R.color.background_progress_color));
            holder.movie_time.setTextColor(context.getResources().getColor(R.color.background_progress_color));
            holder.reslution.setTextColor(context.getResources().getColor(R.color.background_progress_color));
        } else {
            holder.headlineView.setTextColor(context.getResources().getColor(R.color.white));
            holder.tv_size.setTextColor(context.getResources().getColor(R.color.white));
            holder.time.setTextColor(context.getResources().getColor(R.color.white));
            holder.movie_time.setTextColor(context.getResources().getColor(R.color.white));
            holder.reslution.setTextColor(context.getResources().getColor(R.color.white));
        }
        // The row whose name equals the stored "onlineClick" value is highlighted.
        if (item.getName().equals(Util.onlinePreferences.getString("onlineClick", ""))) {
            holder.background.setBackgroundColor(Color.WHITE);
        }
        String name = item.getName();
        holder.headlineView.setText(name);
        holder.time.setText(item.getTime());

        // The attribute value "33" shows the lock icon and sets the adapter-wide isLock flag.
        if ("33".equals(item.getAttr())) {
            holder.ivLock.setVisibility(View.VISIBLE);
            isLock = true;
        } else {
            holder.ivLock.setVisibility(View.GONE);
            isLock = false;
        }

        // Names starting with s_, in any letter case, show the compete icon.
        if (name.toLowerCase().startsWith("s_")) {
            holder.competeIv.setVisibility(View.VISIBLE);
        } else {
            holder.competeIv.setVisibility(View.GONE);
        }

        // item.getSize must be a decimal byte count, or Long.valueOf throws and the row is not
        // bound. The formatted text is captured for the click handlers below.
        final String size = Formatter.formatFileSize(MyApp.getApp(), Long.valueOf(item.getSize()));
        if (!TextUtils.isEmpty(size)) {
            holder.tv_size.setText(size);
        }
        // This setChecked is overridden by the checkMap value on the next line, which falls back
        // to false when the position has no entry.
        if (item.getIsChoose()) {
            holder.showChoose.setChecked(true);
        } else {
            holder.showChoose.setChecked(false);
        }
        holder.showChoose.setChecked(checkMap.get(position) != null ? checkMap.get(position) : false);

        holder.showChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls during binding also reach the listener still attached to a
                // recycled view. The isPressed check ignores those calls, so only a user tap
                // updates checkMap and mCheckedData.
                if (!buttonView.isPressed()) {
                    return;
                }
                checkMap.put(position, isChecked);
                if (isChecked) {
                    mCheckedData.add(listData.get(position));
                } else {
                    mCheckedData.remove(listData.get(position));
                }
                // mOnCheckedDataListener must be set before the first tap, and the whole checked
                // list is passed each time.
                mOnCheckedDataListener.checkedData(mCheckedData);
            }
        });
        // Outside checkbox mode, names containing the exact word JPG get the photo button and all
        // others get the movie button. In checkbox mode both buttons are hidden. The
        // downloaded-file check further down can still change these visibilities.
        if (!MyApp.showC) {
            holder.showChoose.setVisibility(View.GONE);
            holder.showChoose.setChecked(false);
            Log.e("状态showCh2", showCh + "");
            if (Util.isContainExactWord(item.getName(), "JPG")) {
                holder.dowMovie.setVisibility(View.GONE);
                holder.dowPhoto.setVisibility(View.VISIBLE);
            } else {
                holder.dowMovie.setVisibility(View.VISIBLE);
                holder.dowPhoto.setVisibility(View.GONE);
            }
        } else {
            Log.e("状态showCh1", showCh + "");
            holder.dowMovie.setVisibility(View.GONE);
            holder.dowPhoto.setVisibility(View.GONE);
            holder.showChoose.setVisibility(View.VISIBLE);
        }

        if (isItemEnable) {
            holder.dowMovie.setEnabled(true);
            holder.dowPhoto.setEnabled(true);
        } else {
            holder.dowMovie.setEnabled(false);
            holder.dowPhoto.setEnabled(false);
        }

        // The position is stored as a tag and read back in onClick to pick the item to download.
        holder.dowMovie.setTag(position);
        holder.dowMovie.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Items whose size formats as zero are refused with the bad-file toast.
                if (!("0 M".equals(size) || "0 B".equals(size))) {
                    int mPosition = (int) v.getTag();
                    Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(context,
                            Util.getAvailableInternalMemorySize()));
                    // 剩余空间
                    Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(context,
                            Long.valueOf(listData.get(mPosition).getSize())));
                    // 下载所需空间
                    if (Long.valueOf(listData.get(mPosition).getSize()) >= Util.getAvailableInternalMemorySize()) {
                        // The download is refused when its size is at least the free internal
                        // storage reported by Util.
                        toastComon.ToastShow(context, 0, context.getString(R.string.not_enough_space));
                    } else {

                        fileSize = Long.parseLong(listData.get(position).getSize());
                        // Movies above Integer.MAX_VALUE (2147483647 bytes) are refused; the photo
                        // button has no such check.
                        if (fileSize > 0x7FFFFFFF) {
                            toastComon.ToastShow(context, 0, context.getString(R.string.large_file));
                        } else {
                            File movieFile;
                            try {
                                // The lower-cased name must resolve inside the movie folder. For a
                                // name such as "../x", resolveInFolder throws and no download
                                // starts.
                                movieFile = resolveInFolder(Util.local_movie_path, listData.get(mPosition).getName().toLowerCase());
                            } catch (IOException e) {
                                toastComon.ToastShow(context, 0, context.getString(R.string.bad_file));
                                return;
                            }
                            // Marks the shared download state before the dialog is shown. getView
                            // skips its downloaded-file check while this flag is set.
                            MyApp.isDowloading = true;
                            dowFail = false;
                            cancleFile = movieFile;
                            dialog = new CommonDialog(context);
                            dialog.setMessage(listData.get(mPosition).getName());
                            dialog.setTitle(R.string.dowload_title);
                            dialog.setCancelable(false);
                            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            // A maximum of 100 matches the 0-100 percentages that the task
                            // publishes.
                            dialog.setMax(100);
                            // Cancel clears the download flag, asks the task to stop (its loop
                            // checks isCancelled per chunk), deletes the partial file and closes
                            // the dialog.
                            dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                                @Override
                                public void MyOnclick() {
                                    MyApp.isDowloading = false;
                                    downloadFileFromURL.cancel(true);
                                    downloadFileFromURL = null;
                                    cancleFile.delete();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            // A fresh task is created per download because an AsyncTask instance
                            // can run only once. The arguments are the URL and then the file name,
                            // as doInBackground reads them.
                            downloadFileFromURL = new DownloadFileFromURL();
                            downloadFileFromURL.execute(
                                    listData.get(mPosition).getUrl(),
                                    listData.get(mPosition).getName());
                        }
                    }

                } else {
                    toastComon.ToastShow(context, 0, context.getString(R.string.bad_file));
                }
            }
        });

        holder.dowPhoto.setTag(position);
        holder.dowPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!("0 M".equals(size) || "0 B".equals(size))) {
                    int mPosition = (int) v.getTag();
                    Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(context,
                            Util.getAvailableInternalMemorySize()));
                    // 剩余空间
                    Log.e(TAG,
                            "下载所需空间:" + Formatter.formatFileSize(context,
                                    Long.valueOf(listData.get(mPosition).getSize())));
                    // 下载所需空间
                    if (Long.valueOf(listData.get(mPosition).getSize()) >= Util.getAvailableInternalMemorySize()) {
                        toastComon.ToastShow(context, 0, context.getString(R.string.not_enough_space));
                    } else {
                        File photoFile;
                        try {
                            // Photo names keep their case, unlike movie names.
                            photoFile = resolveInFolder(Util.local_photo_path, listData.get(mPosition).getName());
                        } catch (IOException e) {
                            toastComon.ToastShow(context, 0, context.getString(R.string.bad_file));
                            return;
                        }
                        MyApp.isDowloading = true;
                        dowFail = false;
                        cancleFile = photoFile;
                        dialog = new CommonDialog(context);
                        dialog.setMessage(listData.get(mPosition).getName());
                        dialog.setTitle(R.string.dowload_title);
                        dialog.setCancelable(false);
                        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        dialog.setMax(100);
                        dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                            @Override
                            public void MyOnclick() {
                                MyApp.isDowloading = false;
                                downloadFileFromURL.cancel(true);
                                downloadFileFromURL = null;
                                cancleFile.delete();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        downloadFileFromURL = new DownloadFileFromURL();
                        downloadFileFromURL.execute(listData.get(mPosition).getUrl(),
                                listData.get(mPosition).getName());
                    }

                } else {
                    toastComon.ToastShow(context, 0, context.getString(R.string.bad_file));
                }
            }
        });
        // When no download is running, a local copy for which Util.isFileCompile returns true
        // hides both download buttons. A copy for which it returns false is deleted, and both
        // buttons are shown again.
        if (!MyApp.isDowloading) {
            File dowFile = Util.newFile(item.getName());
            Log.e("DownloadAdapter2", TAG + dowFile.getPath());
            if (dowFile.exists()) {
                boolean isFileCompile = Util.isFileCompile(MyApp.getApp(), dowFile, item.getSize());
                if (isFileCompile) {
                    holder.dowMovie.setVisibility(View.GONE);
                    holder.dowPhoto.setVisibility(View.GONE);
                } else {
                    holder.dowMovie.setVisibility(View.VISIBLE);
                    holder.dowPhoto.setVisibility(View.VISIBLE);
                    dowFile.delete();
                }
            }
        }
        // The thumbnail URL is the decoded item URL with a fixed query appended. The same string
        // is the cache key cleared on failure.
        final String imgUrl = Uri.decode(item.getUrl()) + "?custom=1&cmd=4001";
        // DATA keeps the fetched bytes in Glide's disk cache, so rows scrolled back into view
        // reuse them instead of fetching again.
        GlideApp.with(context)
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("DownloadAdapter2", "onLoadFailed" + imgUrl + " error:" + e.toString());
                        // Drops any cached entry for this URL so that a later bind fetches again.
                        // Returning false lets Glide show the error placeholder.
                        GlideCacheUtils.deleteGlideCache(context, imgUrl);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e("DownloadAdapter2", "onResourceReady");
                        return false;
                    }
                }).into(holder.imageView);

        // The metadata record has four fields when it contains FrameRate: width, height, fps and
        // duration. Otherwise it has width, height and duration. Each field keeps only its digits,
        // so a field "w1920" becomes "1920", and the resolution reads like 1920x1080 p30.
        try {
            if (list.size() != 0) {
                String fileInfo = list.get(position).get("String");
                if (fileInfo.contains("FrameRate")) {
                    String[] split = fileInfo.split(",");
                    String width = split[0];
                    String height = split[1];
                    String fps = split[2];
                    String TrackDuration = split[3];

                    // JPG URLs hide resolution and duration even when metadata exists.
                    if (item.getUrl().endsWith(".jpg") || item.getUrl().endsWith(".JPG")) {
                        holder.reslution.setVisibility(View.GONE);
                        holder.movie_time.setVisibility(View.GONE);
                    } else {
                        holder.reslution.setVisibility(View.VISIBLE);
                        holder.movie_time.setVisibility(View.VISIBLE);
                        Pattern pattern = Pattern.compile("[^0-9]");
                        Matcher m1 = pattern.matcher(width);
                        Matcher m2 = pattern.matcher(height);
                        Matcher m5 = pattern.matcher(fps);
                        Matcher m4 = pattern.matcher(TrackDuration);
                        holder.reslution.setText(m1.replaceAll("").trim() + "x" + m2.replaceAll("").trim() + " p"
                                + m5.replaceAll("").trim());

                        // Duration is in whole seconds, shown as mm:ss. For example, 125 gives 2
                        // and 5, printed as 02:05, and minutes are not folded into hours, so 3725
                        // shows 62:05.
                        int time = Integer.parseInt(m4.replaceAll("").trim());
                        int m = time / 60;
                        int s = time % 60;
                        holder.movie_time.setText(String.format("%02d", m) + ":" + String.format("%02d", s));
                    }

                } else {
                    String[] split = fileInfo.split(",");
                    String width = split[0];
                    String height = split[1];
                    String TrackDuration = split[2];

                    if (item.getUrl().endsWith(".jpg") || item.getUrl().endsWith(".JPG")) {
                        holder.reslution.setVisibility(View.GONE);
                        holder.movie_time.setVisibility(View.GONE);
                    } else {
                        holder.reslution.setVisibility(View.VISIBLE);
                        holder.movie_time.setVisibility(View.VISIBLE);
                        Pattern pattern = Pattern.compile("[^0-9]");
                        Matcher m1 = pattern.matcher(width);
                        Matcher m2 = pattern.matcher(height);
                        Matcher m4 = pattern.matcher(TrackDuration);
                        holder.reslution.setText(m1.replaceAll("").trim() + "x" + m2.replaceAll("").trim());
                        int time=Integer.parseInt(m4.replaceAll("").trim());
                        int m = time / 60;
                        int s = time % 60;
                        holder.movie_time.setText(String.format("%02d", m) + ":" + String.format("%02d", s));
                    }

                }

            }
        } catch (Exception e) {
            // Any failure hides both fields for this row, such as a missing key, fewer fields than
            // expected, a non-numeric duration, or a position past the end of list.
            e.printStackTrace();
            holder.reslution.setVisibility(View.GONE);
            holder.movie_time.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Joins folder and name, then rejects the result unless its canonical path lies strictly under
     * the folder's canonical path. The appended separator stops a sibling with the same prefix
     * from passing: with folder /d/movie, the name ../movie2/a resolves to /d/movie2/a, which does
     * not start with /d/movie/. getCanonicalPath can itself throw IOException.
     */
    private static File resolveInFolder(String folder, String name) throws IOException {
        File file = new File(folder + "/" + name);
        String basePath = new File(folder).getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("File name outside folder: " + name);
        }
        return file;
    }

    /**
     * Only the first listener is kept; later calls are ignored while one is set.
     */
    public void setOnCheckedDataListener(OnCheckedDataListener listener) {
        if (mOnCheckedDataListener == null) {
            this.mOnCheckedDataListener = listener;
        }
    }

    public interface OnCheckedDataListener {
        void checkedData(List<ListItem> data);
    }

    /**
     * Row view references, cached on the convertView tag.
     */
    public class ViewHolder {
        RelativeLayout background;
        TextView headlineView;
        TextView tv_size;
        TextView time;
        TextView movie_time;
        TextView type_time;
        TextView reslution;
        ImageView imageView;
        ImageView dowMovie;
        ImageView dowPhoto;
        CheckBox showChoose;
        ImageView ivLock;
        ImageView competeIv;
    }

    /**
     * The active task, replaced at each download start and set to null on cancel.
     */
    private DownloadFileFromURL downloadFileFromURL;

    /**
     * Downloads one URL to a local file off the main thread and publishes 0-100 progress to
     * dialog. The parameters are the URL and then the name. The exact-word JPG check on the name
     * picks the photo or movie folder.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the shared dialog before the first progress update.
            dialog.setProgress(0);
        }

        /**
         * Deletes the local file for fileName, which doInBackground sets. A name that resolves
         * outside the folder is logged and nothing is deleted.
         */
        public void deleteFile() {
            try {
                if (Util.isContainExactWord(fileName, "JPG")) {
                    File file = resolveInFolder(Util.local_photo_path, fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    File file = resolveInFolder(Util.local_movie_path, fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Error: " + e.getMessage());
            }
        }

        /**
         * Downloading file in background thread
         **/
        @Override
        protected String doInBackground(String... f_url) {
            // Util.checkLocalFolder runs before the output file is opened in one of its folders.
            Util.checkLocalFolder();
            OutputStream output = null;
            InputStream input = null;
            try {
                fileName = f_url[1];
                URL url = new URL(f_url[0]);

                URLConnection connection = url.openConnection();
                // The Range header is sent on every request. connect must come before the content
                // length is read.
                connection.setRequestProperty("Range", "bytes=-");
                connection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = connection.getContentLength();

                // Both branches open the output in append mode, so new bytes go after anything
                // already in the target file.
                if (Util.isContainExactWord(fileName, "JPG")) {

                    // output stream
                    output = new FileOutputStream(resolveInFolder(Util.local_photo_path, fileName), true);
                    // download images to local folder
                    // download the file
                    input = new BufferedInputStream(connection.getInputStream());
                    byte data[] = new byte[8192];

                    long total = 0;

                    int count;
                    int progress;

                    // Progress is published at most every 500 ms, or every 50 ms when the reported
                    // length is under 10 MiB (10,485,760 bytes).
                    int progressCount = 500;
                    // 小于10m begin
                    long timeStamp, currTimeStamp;
                    int size10m = 10 * 1024 * 1024;
                    if (lenghtOfFile < size10m) {
                        progressCount = 50;
                    }
                    // 小于10m end
                    timeStamp = System.currentTimeMillis();
                    while ((count = input.read(data)) != -1) {
                        // Checked once per 8 KB chunk, so a cancel takes effect after the current
                        // read returns. Leaving the loop here does not delete the partial file.
                        if (isCancelled()) {
                            break;
                        }
                        total += count;
                        // writing data to file
                        output.write(data, 0, count);

                        currTimeStamp = System.currentTimeMillis();
                        if ((currTimeStamp - timeStamp) >= progressCount) {
                            timeStamp = currTimeStamp;
                            // The percentage is computed from bytes written so far, and total is a
                            // long so that total * 100 does not overflow. For example, 5,242,880
                            // of 10,485,760 bytes gives 50, which onProgressUpdate passes to
                            // dialog.setProgress on the main thread.
                            progress = (int) ((total * 100) / lenghtOfFile);
                            publishProgress(String.valueOf(progress));
                            Log.e("progress", progress + "");
                        }
                    }

                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                } else {

                    // output stream
                    output = new FileOutputStream(resolveInFolder(Util.local_movie_path, fileName.toLowerCase()), true);
                    // download the file
                    input = new BufferedInputStream(connection.getInputStream());
                    // Same copy loop as the photo branch, writing to the movie folder under the
                    // lower-cased name.
                    byte data[] = new byte[8192];

                    long total = 0;

                    int count;
                    int progress;

                    int progressCount = 500;
                    // 小于10m begin
                    long timeStamp, currTimeStamp;
                    int size10m = 10 * 1024 * 1024;
                    if (lenghtOfFile < size10m) {
                        progressCount = 50;
                    }
                    // 小于10m end
                    timeStamp = System.currentTimeMillis();
                    while ((count = input.read(data)) != -1) {
                        if (isCancelled()) {
                            break;
                        }
                        total += count;
                        // writing data to file
                        output.write(data, 0, count);

                        currTimeStamp = System.currentTimeMillis();
                        if ((currTimeStamp - timeStamp) >= progressCount) {
                            timeStamp = currTimeStamp;
                            progress = (int) ((total * 100) / lenghtOfFile);
                            publishProgress(String.valueOf(progress));
                            Log.e("progress", progress + "");
                        }
                    }

                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                }

            } catch (Exception e) {
                // On any failure the partial file is deleted and the task cancels itself.
                // AsyncTask then calls onCancelled instead of onPostExecute, so no success toast
                // appears. The toast is chosen by matching the exception text.
                Log.e(TAG, "Error: " + e.getMessage());
                dialog.dismiss();
                cancleFile.delete();
                cancel(true);
                if (e.toString().contains("No space left on device")) {
                    toastComon.ToastShow(context, 0, context.getString(R.string.not_enough_space));
                } else if (e.toString().contains("thread interrupted")) {
                    toastComon.ToastShow(context, 0, context.getString(R.string.dowload_interrupted));
                } else {
                    toastComon.ToastShow(context, 0, context.getString(R.string.muti_dowload_excepyion));
                }
            } finally {
                // Closes both streams whether the copy finished, was cancelled or failed. Errors
                // from close are ignored.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ignored) {
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
            }

            // The result is not used; onPostExecute relies on the shared fields instead.
            return null;
        }

        /**
         * Updating progress bar
         **/
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task Dismiss the progress dialog *
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the main thread only for tasks that were not cancelled. It ends the download
            // state, triggers a media scan of cancleFile, and rebinds the rows so getView re-runs
            // its downloaded-file check.
            if (!dowFail) {
                toastComon.ToastShow(context, 0, context.getString(R.string.toast_download_success));
                dialog.dismiss();
                MyApp.isDowloading = false;
                Util.scannerDcimFile(cancleFile, context);
                notifyDataSetChanged();
            }

        }

    }

    /**
     * Holds Integer positions or Runnables for the worker started by startLoading, and is set to
     * null by release.
     */
    private LinkedBlockingDeque<Object> linkedBlockingDeque = new LinkedBlockingDeque<>();// 存放缩略图或任务的队列
    /**
     * One worker thread, so queued Runnables run one at a time in queue order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Loop flag for the worker, cleared by release.
     */
    private boolean bRunning = true;
    /**
     * Latest scroll state from setScrollingState. The worker takes nothing while it is not
     * SCROLL_STATE_IDLE.
     */
    private int mScrollingState = 0;
    /**
     * The worker takes nothing while this is true, and it resets the flag to false after each
     * item.
     */
    private AtomicBoolean mIsStartLoading = new AtomicBoolean(false);

    /**
     * Takes an AbsListView.OnScrollListener scroll state. Any value other than SCROLL_STATE_IDLE
     * pauses the worker before its next take.
     */
    public void setScrollingState(int scrollingState) {
        this.mScrollingState = scrollingState;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Drops queued work that has not started; the worker keeps running.
     */
    public void stopLoading() {
        if (linkedBlockingDeque != null) {
            linkedBlockingDeque.clear();
        }
    }

    /**
     * Stops the worker for good. It clears the loop flag, interrupts the worker through
     * shutdownNow (which unblocks a waiting take) and drops the queue, after which add does
     * nothing.
     */
    public void release() {
        bRunning = false;
        executorService.shutdownNow();
        if (linkedBlockingDeque != null) {
            linkedBlockingDeque.clear();
            linkedBlockingDeque = null;
        }
    }

    /**
     * Submits the long-running loop to the single-thread executor. The constructor already calls
     * this, so a second call queues another loop that starts only after the first one ends.
     */
    public void startLoading() {
        Log.d(TAG, "startLoading: ");

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                while (bRunning) {
                    try {
                        Log.d(TAG, "run: start take");
                        // While scrolling or busy, the loop spins without waiting and rechecks on
                        // the next pass.
                        if (mScrollingState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            continue;
                        }
                        if (mIsStartLoading.get()) {
                            continue;
                        }
                        // take blocks until add supplies an item or the thread is interrupted.
                        Object object = linkedBlockingDeque.take();
                        if (object instanceof Integer) {
                            int position = (int) object;
                            // Integer entries are checked against the size of listData and skipped
                            // when the item is null or already downloaded.
                            if (position >= listData.size()) {

                                continue;
                            }
                            final ListItem imageInfoBean = listData.get(position);
                            if (imageInfoBean == null || imageInfoBean.isImageDownload()) {
                                continue;
                            }
                        } else if (object instanceof Runnable) {
                            // Runnable entries run on the worker thread, not the main thread, so
                            // they must not touch views directly.
                            Runnable runnable = (Runnable) object;
                            runnable.run();
                            Log.d(TAG, "run: start runnable");
                        }


                        mIsStartLoading.set(false);
                    } catch (InterruptedException e) {
                        // An interrupt from release lands here, and the loop then sees bRunning is
                        // false and exits.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Appends work for the worker from any thread. Calls are serialized with each other and
     * ignored once release has set the queue to null.
     */
    public synchronized void add(Object runnable) {
        if (linkedBlockingDeque != null) {
            linkedBlockingDeque.add(runnable);
            Log.d(TAG, "add: " + runnable);
        }
    }

}
