/*
 * Sets up a download screen. It reads the "url" and "name" string lists from the launching intent
 * and gives the RecyclerView a vertical LinearLayoutManager.
 */
package com.tortetec.LuckyCam;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.Bean.MediaFile;
import com.tortetec.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MulitaskDoownloadActivity extends BaseActivity {
    ArrayList<String> urlList = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    private List<MediaFile> datas = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.muti_download);
        // getStringArrayListExtra returns null when the extra is missing, which replaces the empty
        // list the field started with.
        urlList = getIntent().getStringArrayListExtra("url");
        nameList = getIntent().getStringArrayListExtra("name");
        RecyclerView  recy = (RecyclerView) findViewById(R.id.down_recycler);
        recy.setLayoutManager(new LinearLayoutManager(this));
    }

}
