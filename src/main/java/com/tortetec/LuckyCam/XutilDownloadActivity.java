/*
 * Screen that copies the "url" and "name" string lists from the launching intent, counts the URLs
 * and then calls Xutildown.
 */
package com.tortetec.LuckyCam;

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


    private TextView textView;
    ArrayList<String> mList = new ArrayList<>();
    private ListView listView;
    LinearLayout layout;
    private ProgressBar progressBar;
    private DownloadAdapter adapter;
    ArrayList<String> urlList = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    private String url, name;
    private String savePath;
    private int dowSize;
    HashMap<String, DownloadBean> map = new HashMap<>();
    DownloadBean downloadBean;

    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Both extras must be present, because addAll throws NullPointerException when
        // getStringArrayListExtra finds no extra under the key.
        urlList.addAll(getIntent().getStringArrayListExtra("url"));
        nameList.addAll(getIntent().getStringArrayListExtra("name"));
        tv = findViewById(R.id.tv_count);
        // Number of URLs received; the names list is copied separately and not checked against it.
        dowSize = urlList.size();
        downloadBean = new DownloadBean();
        Xutildown();
    }

    private void Xutildown() {
    }
}
