/*
 * Collects the download URLs and matching names passed in the launching intent as the "url" and
 * "name" string-list extras, counts the URLs, creates a DownloadBean and then calls Xutildown.
 */
package com.tortetec.hfk;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetec.Bean.DownloadBean;
import com.tortetec.DownloadAdapter;
import com.tortetec.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class XutilDownloadActivity extends BaseActivity {
    private String url;
    private String name;
    private String savePath;
    private TextView textView;
    private ProgressBar progressBar;
    private int dowSize;
    ArrayList<String> mList = new ArrayList<>();
    ArrayList<String> urlList = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    HashMap<String, DownloadBean> map = new HashMap<>();
    DownloadBean downloadBean;
    LinearLayout layout;
    private TextView tv;
    private ListView listView;
    private DownloadAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Both extras must be present: a missing extra yields null, and addAll(null) throws
        // NullPointerException.
        urlList.addAll(getIntent().getStringArrayListExtra("url"));
        nameList.addAll(getIntent().getStringArrayListExtra("name"));

        tv=(TextView)findViewById(R.id.tv_count);
        // dowSize counts URLs only; nameList's size is not checked against it.
        dowSize = urlList.size();
        downloadBean = new DownloadBean();

        Xutildown();
    }

    private void Xutildown() {
    }
}
