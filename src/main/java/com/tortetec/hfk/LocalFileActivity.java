/*
 * Shows the media files kept in local folders in three tabs: videos, processed videos and photos.
 * Opening an item starts a gallery or a video player, and the user can delete the checked items or
 * every item in the tab. mSourceType picks the tab, and getSourcePath maps it to a folder.
 * initAllList scans that folder into listData and binds a fresh AlbumListLocalFileAdapter, and
 * initData reloads when storage permission is held and repaints the tab colors. Selection mode
 * hides the header controls and locks the tabs until checkBoxBack, a dialog button or a finished
 * delete restores them. NVTKitModel messages and Wi-Fi broadcasts update the shared connect flag,
 * which decides where back and the change_phone button lead.
 */
package com.tortetec.hfk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortetec.ConnectionActivity;
import com.tortetec.CustomDialogHint;
import com.tortetec.MainActivity;
import com.tortetec.MyApp;
import com.tortetec.album.AlbumListLocalFileAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.base.BaseActivity;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.FileComparator;
import com.tortetec.util.FileUtils;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.evvalia.player.SuperVideoDetailsActivity;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own click listener for every header and tab view, and onClick dispatches on
 * the view id.
 */
public class LocalFileActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "LocalFileActivity";

    /**
     * These are the values of mSourceType. Each one selects a folder in getSourcePath, a
     * highlighted tab in initData and initAllList, and the screen opened on item click:
     * GalleryActivity for photos and SuperVideoDetailsActivity for both video kinds.
     */
    private static final int SOURCE_TYPE_VIDEO = 0;
    private static final int SOURCE_TYPE_VIDEO_PROCESSED = 1;
    private static final int SOURCE_TYPE_PHOTO = 2;

    private TextView fi;
    private ListView listView;
    RelativeLayout button_photo;
    RelativeLayout button_movie_processed;
    private ImageView changePhone;
    RelativeLayout button_movie;
    private ImageView mIvBack, mIvBack2;
    /**
     * Receives NVTKitModel Wi-Fi events once initView registers it, and the message text drives
     * connect and navigation.
     */
    private Handler eventHandler;


    /**
     * Holds the items checked in selection mode, replaced by the adapter's list through
     * OnCheckedDataListener. It is cleared when selection starts, when it ends through
     * checkBoxBack, and after a selected delete, and deleteChooseData removes exactly these names
     * from the current tab's folder.
     */
    private List<ListItem> mCheckedData = new ArrayList<>();

    /**
     * Scratch byte count for the file being listed in initAllList, not read anywhere else.
     */
    private long size;
    /**
     * Starts as the "connect" intent extra, and several handler codes and a Wi-Fi disconnect set
     * it to "0". Any value other than "0", null included, counts as connected in onClick and
     * backActivity.
     */
    private String connect;
    private ToastComon toastComon;
    /**
     * The delete_all view deletes only the checked items, while tvDeleteAll (tv_delete_all) wipes
     * the whole folder of the current tab.
     */
    private ImageView chooseAllDelete;
    private RelativeLayout showDelteAll;
    private TextView tvDeleteAll;
    private ImageView dowAll;
    /**
     * The backing list handed to each new adapter; initAllList clears and refills it in place.
     */
    private ArrayList<ListItem> listData = new ArrayList<>();
    private AlbumListLocalFileAdapter mCustomListAdapter;
    private ImageView ivChoose;

    /**
     * Starts on the video tab, and the tab clicks and onResume's processed-tab shortcut change it.
     */
    private int mSourceType = SOURCE_TYPE_VIDEO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_local_file);

        // This registration pairs with the unregister in onDestroy and enables onEventMainThread.
        EventBus.getDefault().register(this);
        toastComon = ToastComon.createToastConfig();
        // The Handler is built on the main thread in onCreate, so handleMessage runs there and may
        // touch views and call onBackPressed.
        eventHandler = new Handler() {
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                // msg.obj must be non-null, since toString is called on it directly.
                String message = msg.obj.toString();

                // The word checks run first, so a message containing either word returns before
                // the numeric code comparison below.
                if (Util.isContainExactWord(message, "qwer")) {
                    return;
                }

                // Heartbeat status messages return here whether they contain on or off, and they
                // leave connect unchanged.
                if (Util.isContainExactWord(message, "SocketHBModel")) {
                    if (Util.isContainExactWord(message, "on")) {

                    } else if (Util.isContainExactWord(message, "off")) {


                    }
                    return;
                }

                // The remaining messages are compared as decimal strings. Codes 6, 3, 7 and -1002
                // set connect to "0", 10 leaves through onBackPressed, and 9 clears
                // MyApp.isOnPause and calls onResume, which reloads the current tab. Codes -9 and
                // -1001, and any other text, change nothing.
                if (message.equals(String.valueOf(6))) {
                    connect = "0";

                } else if (message.equals(String.valueOf(-9))) {


                } else if (message.equals(String.valueOf(3))) {
                    connect = "0";

                } else if (message.equals(String.valueOf(7))) {
                    connect = "0";


                } else if (message.equals(String.valueOf(-1001))) {


                } else if (message.equals(String.valueOf(-1002))) {

                    connect = "0";

                } else if (message.equals(String.valueOf(10))) {
                    // onBackPressed leaves selection mode if it is open and otherwise navigates
                    // away, so this code may need to arrive twice to leave the screen.
                    onBackPressed();

                } else if (message.equals(String.valueOf(9))) {
                    MyApp.isOnPause = false;
                    onResume();
                }
            }
        };


        // A Wi-Fi disconnect sets connect to "0", so later back presses go to ConnectionActivity
        // and change_phone does nothing. A reconnect only reads the SSID and leaves connect as it
        // was.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                    //信号强度改变

                } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                    System.out.println("网络状态改变");
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {

                        connect = "0";

                    } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {

                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        wifiManager.getConnectionInfo().getSSID();

                    }

                } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

                    // A missing extra defaults to WIFI_STATE_DISABLED, and both handled states
                    // only log.
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);

                    switch (state) {

                        case WifiManager.WIFI_STATE_DISABLED:
                            System.out.println("系统关闭wifi");

                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            System.out.println("系统开启wifi");

                            break;
                    }

                }
            }
        };
        // Only the network state action is in the filter, and the receiver is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);

        // Util.localPreferences and localEditor are static fields. This "local" store maps a
        // lower-cased file name to itself once the file is opened and to "" once it is deleted.
        // They must be set before any click or delete handler below writes through localEditor.
        Util.localPreferences = getSharedPreferences("local", Context.MODE_PRIVATE);
        Util.localEditor = Util.localPreferences.edit();
        initView();
    }


    /**
     * Binds views and listeners and registers eventHandler, but loads no list; onResume's initData
     * does the first load after onCreate.
     */
    private void initView() {

        // The card query runs on a worker thread. When qryCardStatus returns "1", the device gets
        // changeMode(2), and any exception from that call is swallowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cardPath = NVTKitModel.qryCardStatus();
                if (!TextUtils.isEmpty(cardPath)) {
                    if ("1".equals(cardPath)) {
                        try {
                            NVTKitModel.changeMode(2);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }).start();

        // A missing extra leaves connect null, which is treated as connected.
        connect = getIntent().getStringExtra("connect");
        dowAll = (ImageView) findViewById(R.id.dow_all);
        // The download-all button stays hidden on this screen.
        dowAll.setVisibility(View.GONE);
        changePhone = (ImageView) findViewById(R.id.change_phone);
        tvDeleteAll = (TextView) findViewById(R.id.tv_delete_all);
        listView = (ListView) findViewById(R.id.custom_list);
        ivChoose = (ImageView) findViewById(R.id.iv_choose);
        changePhone.setImageResource(R.mipmap.change_to_phone);
        fi = (TextView) findViewById(R.id.file);
        fi.setText(R.string.local_file_title);
        chooseAllDelete = (ImageView) findViewById(R.id.delete_all);
        showDelteAll = (RelativeLayout) findViewById(R.id.show_delete_all);
        button_photo = (RelativeLayout) findViewById(R.id.button_photo);
        button_movie = (RelativeLayout) findViewById(R.id.button_movie);
        button_movie_processed = (RelativeLayout) findViewById(R.id.button_movie_processed);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack2 = (ImageView) findViewById(R.id.iv_back2);
        mIvBack.setOnClickListener(this);
        mIvBack2.setOnClickListener(this);
        button_movie.setOnClickListener(this);

        changePhone.setOnClickListener(this);
        ivChoose.setOnClickListener(this);
        tvDeleteAll.setOnClickListener(this);
        chooseAllDelete.setOnClickListener(this);
        button_photo.setOnClickListener(this);
        button_movie_processed.setOnClickListener(this);
        // From here on eventHandler receives the kit's Wi-Fi events until another listener
        // replaces it.
        NVTKitModel.setWifiEventListener(eventHandler);
    }

    /**
     * Returns true only when every listed permission is granted, so an empty array also returns
     * true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on every resume and every tab click. Without both storage permissions the list is not
     * reloaded and the previous adapter stays. The tab colors are repainted either way.
     */
    private void initData() {

        final String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (checkPermissionAllGranted(PERMISSIONS)) {
            initAllList();
        }

        // All three tabs are reset to the base color first, so only the selected tab ends up with
        // the highlight color.
        button_movie.setBackgroundColor(Color.parseColor("#272530"));
        button_movie_processed.setBackgroundColor(Color.parseColor("#272530"));
        button_photo.setBackgroundColor(Color.parseColor("#272530"));

        // The default branch covers an unknown mSourceType and highlights the video tab, matching
        // the folder fallback in getSourcePath.
        switch (mSourceType) {
            case SOURCE_TYPE_VIDEO:
                button_movie.setBackgroundColor(Color.parseColor("#32303d"));
                break;
            case SOURCE_TYPE_VIDEO_PROCESSED:
                button_movie_processed.setBackgroundColor(Color.parseColor("#32303d"));
                break;
            case SOURCE_TYPE_PHOTO:
                button_photo.setBackgroundColor(Color.parseColor("#32303d"));
                break;
            default:
                button_movie.setBackgroundColor(Color.parseColor("#32303d"));
                break;
        }

    }

    /**
     * Unknown types fall back to the video folder, because sourcePath starts as local_movie_path.
     */
    private String getSourcePath() {
        String sourcePath = Util.local_movie_path;
        switch (mSourceType) {
            case SOURCE_TYPE_VIDEO:
                sourcePath = Util.local_movie_path;
                break;
            case SOURCE_TYPE_VIDEO_PROCESSED:
                sourcePath = Util.local_movie_processed_path;
                break;
            case SOURCE_TYPE_PHOTO:
                sourcePath = Util.local_photo_path;
                break;
        }

        return sourcePath;
    }


    /**
     * Rebuilds the list from the current tab's folder. It deletes ".tmp" files, sorts the entries
     * with FileComparator, keeps the media extensions and records each size, then binds a new
     * adapter with check and click listeners and sets the tab alphas. A missing or unreadable
     * folder makes listFiles return null, which gives an empty list.
     */
    private void initAllList() {

        String path;
        path = getSourcePath();

        File rootFile = new File(path);

        // Both listings are taken before the .tmp deletion, so files still holds those entries;
        // they drop out later only because no kept extension matches them.
        File[] files = rootFile.listFiles();

        String[] videoList = rootFile.list();

        List<ListItem> dataList = new ArrayList<>();

        FileInputStream fis = null;

        if (null != files) {

            // This extension check lower-cases the name first, so "A.TMP" is deleted as well as
            // "a.tmp".
            for (int i = 0; i < videoList.length; i++) {

                if (videoList[i].toLowerCase().endsWith(".tmp")) {
                    FileUtils.deleteFile(new File(path + File.separator + videoList[i]));
                }
            }

            List<File> arrayList = new ArrayList<File>();
            Collections.addAll(arrayList, files);
            Collections.sort(arrayList, new FileComparator());
            if (null != arrayList) {
                for (int i = 0; i < arrayList.size(); i++) {
                    // These checks are case-sensitive and accept only all-lower or all-upper
                    // endings. For example "clip.Mp4" is skipped while "a.ts" and "a.TS" are kept.
                    if (arrayList.get(i).getName().endsWith("MP4") ||
                            arrayList.get(i).getName().endsWith("mp4") ||
                            arrayList.get(i).getName().endsWith("jpg") ||
                            arrayList.get(i).getName().endsWith("JPG") ||
                            arrayList.get(i).getName().endsWith("MOV") ||
                            arrayList.get(i).getName().endsWith("mov") ||
                            arrayList.get(i).getName().endsWith("ts") ||
                            arrayList.get(i).getName().endsWith("TS")) {
                        ListItem listItem = new ListItem();
                        // Only the name and size are filled in, and url, path and time stay empty
                        // strings. The click handler therefore builds every path from the name.
                        listItem.setUrl("");
                        listItem.setName(arrayList.get(i).getName());
                        listItem.setFpath("");
                        listItem.setTime("");
                        listItem.setSize("");
                        try {
                            fis = new FileInputStream(arrayList.get(i));
                            try {
                                // available() on a freshly opened FileInputStream reports the
                                // unread bytes, which are taken as the size; a 2048-byte file
                                // gives "2048". If opening or reading throws, the item keeps its
                                // empty size and is still added.
                                size = fis.available();
                                listItem.setSize(size + "");
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dataList.add(listItem);
                    }
                }
            }
        }
        // This looks up the same custom_list view as the listView field.
        ListView listView = (ListView) findViewById(R.id.custom_list);

        listData.clear();
        listData.addAll(dataList);

        // A new adapter replaces the old one on every reload, so check marks and check-box mode
        // from the previous adapter do not carry over.
        mCustomListAdapter = new AlbumListLocalFileAdapter(this, listData, mSourceType);

        mCustomListAdapter.setOnCheckedDataListener(new AlbumListLocalFileAdapter.OnCheckedDataListener() {
            @Override
            public void checkedData(List<ListItem> mDataList) {
                // A null list from the adapter leaves the previous selection in place.
                if (null != mDataList) {
                    mCheckedData = mDataList;
                }
            }
        });

        listView.setAdapter(mCustomListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem mListItem = (ListItem) listView.getItemAtPosition(position);

                Log.e("本地地址", Util.local_movie_path + "/" + mListItem.getName().toLowerCase());
                Util.onClickLocalItemName = mListItem.getName();
                // Opening a file stores its lower-cased name as both key and value. The list is
                // then told to redraw before the viewer starts.
                Util.localEditor.putString(mListItem.getName().toLowerCase(), mListItem.getName().toLowerCase());
                Util.localEditor.commit();

                mCustomListAdapter.notifyDataSetChanged();

                Intent intent;
                Bundle bundle = new Bundle();
                // Photos get the original-case name, the full path and the position. Videos get a
                // lower-cased name and path, and processed videos also get isProcessed=true. For a
                // video "CLIP.MP4" the url is local_movie_path + "/clip.mp4".
                if (mSourceType == SOURCE_TYPE_PHOTO) {
                    intent = new Intent(LocalFileActivity.this, GalleryActivity.class);
                    bundle.putString("name", mListItem.getName());
                    bundle.putString("url", Util.local_photo_path + "/" + mListItem.getName());
                    bundle.putString("type", "local");
                    bundle.putInt("position", position);
                } else {
                    intent = new Intent(LocalFileActivity.this, SuperVideoDetailsActivity.class);
                    bundle.putString("name", mListItem.getName().toLowerCase());
                    bundle.putString("type", "local");
                    bundle.putString("local", "local");
                    if (mSourceType == SOURCE_TYPE_VIDEO) {
                        bundle.putString("url", Util.local_movie_path + "/" + mListItem.getName().toLowerCase());
                    } else {
                        bundle.putString("url", Util.local_movie_processed_path + "/" + mListItem.getName().toLowerCase());
                        bundle.putBoolean("isProcessed", true);
                    }

                }

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        // All three tabs drop to alpha 100 of 255 and the current one goes back to 255, so an
        // unknown type leaves every tab dimmed.
        button_photo.getBackground().setAlpha(100);
        button_movie_processed.getBackground().setAlpha(100);
        button_movie.getBackground().setAlpha(100);
        switch (mSourceType) {
            case SOURCE_TYPE_VIDEO:
                button_movie.getBackground().setAlpha(255);
                break;
            case SOURCE_TYPE_VIDEO_PROCESSED:
                button_movie_processed.getBackground().setAlpha(255);
                break;
            case SOURCE_TYPE_PHOTO:
                button_photo.getBackground().setAlpha(255);
                break;
        }
    }

    /**
     * Asks for confirmation, then a worker thread deletes each checked name from the current
     * folder and blanks its preference entry. Back on the UI thread it reloads the list and leaves
     * selection mode. Cancel only leaves selection mode and keeps mCheckedData as it was.
     */
    private void deleteChooseData() {
        CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);

        builder.setMessage(getString(R.string.add_delete_local));

        builder.setTitle(getString(R.string.add_delete_local));

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        String path;
                        path = getSourcePath();


                        // Checked names that no longer exist on disk are skipped without a
                        // message.
                        for (int i = 0; i < mCheckedData.size(); i++) {
                            File file = new File(path, mCheckedData.get(i).getName());
                            if (file.exists()) {
                                Util.localEditor.putString(file.getName().toLowerCase(), "");
                                Util.localEditor.commit();

                                // isDeleteTest is false, so files go through File.delete.
                                // Otherwise the MediaStore row whose DATA column equals the
                                // absolute path would be removed, from the image table on the
                                // photo tab and the video table on the others.
                                if (isDeleteTest) {
                                    if (mSourceType == SOURCE_TYPE_PHOTO) {
                                        getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                                    } else {
                                        getApplicationContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                                    }
                                } else {
                                    file.delete();
                                }

                            }
                        }

                        LocalFileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The folder is rescanned, so the list shows what was actually
                                // removed. The selection and check state are then reset on the new
                                // adapter.
                                initAllList();
                                mCheckedData.clear();
                                mCustomListAdapter.clearCheckedMap();
                                mCustomListAdapter.notifyDataSetChanged();

                                // These steps undo the iv_choose setup: they hide the delete bar
                                // and the second back arrow, re-enable the tabs and the list, and
                                // show the header controls again.
                                showDelteAll.setVisibility(View.GONE);
                                mIvBack2.setVisibility(View.GONE);
                                button_movie.setClickable(true);
                                button_photo.setClickable(true);
                                button_movie_processed.setClickable(true);
                                listView.setEnabled(true);
                                mCustomListAdapter.noShowCheck();
                                changePhone.setVisibility(View.VISIBLE);
                                ivChoose.setVisibility(View.VISIBLE);
                                mIvBack.setVisibility(View.VISIBLE);
                                fi.setVisibility(View.VISIBLE);
                            }
                        });

                    }


                }).start();

            }

        });

        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                showDelteAll.setVisibility(View.GONE);
                mIvBack2.setVisibility(View.GONE);
                button_movie.setClickable(true);
                button_photo.setClickable(true);
                button_movie_processed.setClickable(true);
                listView.setEnabled(true);
                mCustomListAdapter.noShowCheck();
                changePhone.setVisibility(View.VISIBLE);
                ivChoose.setVisibility(View.VISIBLE);
                mIvBack.setVisibility(View.VISIBLE);
                fi.setVisibility(View.VISIBLE);

            }

        });

        builder.create().show();

    }

    /**
     * Confirms, then removes everything under the current tab's folder, subfolders included, and
     * empties the adapter without rescanning. The worker thread only posts back to the UI thread,
     * so deleteAllFiles itself runs on the UI thread.
     */
    private void deleteAllData() {
        CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);

        builder.setMessage(R.string.local_delete_all);

        builder.setTitle(R.string.file_delete_all_local);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        LocalFileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String path;
                                path = getSourcePath();

                                File root = new File(path);
                                deleteAllFiles(root);
                                // The adapter is emptied directly rather than rebuilt, so an entry
                                // that deleteAllFiles could not remove stays out of the list until
                                // the next reload.
                                mCustomListAdapter.removeAll();
                                mCustomListAdapter.notifyDataSetChanged();

                                showDelteAll.setVisibility(View.GONE);
                                mIvBack2.setVisibility(View.GONE);
                                button_movie.setClickable(true);
                                button_photo.setClickable(true);
                                button_movie_processed.setClickable(true);
                                listView.setEnabled(true);
                                mCustomListAdapter.noShowCheck();
                                changePhone.setVisibility(View.VISIBLE);
                                ivChoose.setVisibility(View.VISIBLE);
                                mIvBack.setVisibility(View.VISIBLE);
                                fi.setVisibility(View.VISIBLE);
                            }
                        });
                    }


                }).start();


            }

        });

        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                showDelteAll.setVisibility(View.GONE);
                mIvBack2.setVisibility(View.GONE);
                button_movie.setClickable(true);
                button_photo.setClickable(true);
                button_movie_processed.setClickable(true);
                listView.setEnabled(true);
                mCustomListAdapter.noShowCheck();
                changePhone.setVisibility(View.VISIBLE);
                ivChoose.setVisibility(View.VISIBLE);
                mIvBack.setVisibility(View.VISIBLE);
                fi.setVisibility(View.VISIBLE);
            }

        });

        builder.create().show();

    }

    /**
     * Chooses between MediaStore deletes and File.delete in both delete paths. It is false and
     * never changed here.
     */
    private boolean isDeleteTest = false;

    /**
     * Deletes the contents of root depth-first and keeps root itself. Subfolders are emptied
     * before they are deleted. Each removed entry's lower-cased name is set to "" in the local
     * preferences, and exceptions are swallowed per entry so one failure does not stop the rest.
     */
    void deleteAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                    try {

                        Util.localEditor.putString(f.getName().toLowerCase(), "");
                        Util.localEditor.commit();

                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) {
                        // For a plain file listFiles returns null, so this recursive call returns
                        // at once.
                        deleteAllFiles(f);
                        try {

                            Util.localEditor.putString(f.getName().toLowerCase(), "");
                            Util.localEditor.commit();

                            if (isDeleteTest) {
                                if (mSourceType == SOURCE_TYPE_PHOTO) {
                                    getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{f.getAbsolutePath()});
                                } else {
                                    getApplicationContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA + "=?", new String[]{f.getAbsolutePath()});
                                }
                            } else {
                                f.delete();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

        }

    }

    @Override
    public void onClick(View view) {
        // Tab clicks set mSourceType before calling initData, so the reload and the highlight both
        // use the new tab.
        switch (view.getId()) {
            case R.id.button_photo:
                mSourceType = SOURCE_TYPE_PHOTO;
                initData();
                break;
            case R.id.button_movie_processed:
                mSourceType = SOURCE_TYPE_VIDEO_PROCESSED;
                initData();
                break;
            case R.id.button_movie:
                mSourceType = SOURCE_TYPE_VIDEO;
                initData();
                break;
            case R.id.change_phone:
                // Switching to ListActivity works only while connect is not "0"; otherwise the
                // click does nothing and this screen stays.
                if (!"0".equals(connect)) {
                    Intent intent = new Intent();
                    intent.setClass(LocalFileActivity.this, ListActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.iv_choose:
                // Selection mode starts only when the list has items. It begins with nothing
                // checked, shows the delete bar and the second back arrow, and hides the header
                // controls.
                if (null != mCustomListAdapter && mCustomListAdapter.getCount() != 0) {

                    showDelteAll.setVisibility(View.VISIBLE);
                    mIvBack2.setVisibility(View.VISIBLE);
                    // All three tabs are disabled in selection mode, and the exit paths re-enable
                    // them.
                    button_movie.setClickable(false);
                    button_photo.setClickable(false);
                    button_movie_processed.setClickable(false);
                    mCheckedData.clear();
                    mCustomListAdapter.showCheck();
                    mCustomListAdapter.clearCheckedMap();
                    changePhone.setVisibility(View.GONE);
                    ivChoose.setVisibility(View.GONE);
                    mIvBack.setVisibility(View.GONE);
                    fi.setVisibility(View.GONE);
                }

                break;

            case R.id.tv_delete_all:
                deleteAllData();
                break;
            case R.id.delete_all:


                // With nothing checked, delete only shows a toast and selection mode stays open.
                if (mCheckedData.size() == 0) {
                    toastComon.ToastShow(LocalFileActivity.this, 0, getString(R.string.add_delete_not));
                } else {
                    deleteChooseData();
                }
                break;
            case R.id.iv_back:
                backActivity();
                break;
            case R.id.iv_back2:
                checkBoxBack();
                break;
        }
    }

    /**
     * Leaves selection mode without deleting anything. It clears the selection and restores the
     * header and tabs, and is reached from iv_back2 and from the back key while iv_back2 is
     * visible. The adapter's checked map is left alone; the next iv_choose click clears it.
     */
    private void checkBoxBack() {
        mCheckedData.clear();
        showDelteAll.setVisibility(View.GONE);
        mIvBack2.setVisibility(View.GONE);
        button_movie.setClickable(true);
        button_photo.setClickable(true);
        button_movie_processed.setClickable(true);
        listView.setEnabled(true);
        mCustomListAdapter.noShowCheck();
        changePhone.setVisibility(View.VISIBLE);
        ivChoose.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.VISIBLE);
        fi.setVisibility(View.VISIBLE);
    }

    /**
     * Starts MainActivity while connect is not "0", with null counting as connected, and
     * ConnectionActivity otherwise. It then finishes this screen.
     */
    private void backActivity() {
        Log.e(TAG, "backActivity: connect " + connect);
        Class classChoose;
        if (!"0".equals(connect)) {
            classChoose = MainActivity.class;

        } else {
            classChoose = ConnectionActivity.class;
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), classChoose);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a return from the cut or watermark flow, the processed tab is selected once
        // through its click handler. The flag is then reset so later resumes keep the user's tab.
        if(MyApp.isFinishBackFromCutOrWaterMark)
        {
            button_movie_processed.performClick();
            MyApp.isFinishBackFromCutOrWaterMark = false;
        }

        // initData reloads the selected tab, so each return from the viewer or another screen
        // rescans the folder.
        initData();

        SharedPreferences mSetDate = getSharedPreferences("setDate", 0);

        // The processed tab is made visible once the "setDate" preference cutAndWater is true.
        // Nothing in this class hides it again.
        boolean  isProcessedDone = mSetDate.getBoolean("cutAndWater", false);


        if(isProcessedDone)
            button_movie_processed.setVisibility(View.VISIBLE);


    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * EventBus delivers String events on the main thread. "detailActivityDelete" rescans the
     * current folder so an item deleted in the detail screen drops out, and any other string is
     * ignored.
     */
    public void onEventMainThread(String event) {

        switch (event) {
            case "detailActivityDelete":

                initAllList();
                break;
        }
    }

    private BroadcastReceiver mReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate: EventBus and the Wi-Fi receiver.
        EventBus.getDefault().unregister(this);

        if (null != mReceiver)
            unregisterReceiver(mReceiver);

    }

    @Override
    public void onBackPressed() {
        // mIvBack2 is visible only in selection mode, so the first back press exits selection and
        // the next one leaves the screen through backActivity.
        if (mIvBack2.getVisibility() == View.VISIBLE) {
            checkBoxBack();
        } else {
            backActivity();
        }

    }

}
