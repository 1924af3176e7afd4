/*
 * On creation, asks the camera on a worker thread for one fixed movie file with command 4005. It
 * then parses the XML reply for "String" entries and logs each one. Nothing from the result is
 * shown on screen.
 */
package com.tortetec.LuckyCam;

import android.os.Bundle;
import android.util.Log;

import com.tortetec.base.BaseActivity;
import com.tortetec.util.ParseXMLSAX;
import com.tortetec.util.SaxService;
import com.tortetec.util.Util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class ReslutionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reslution);
        // The request runs off the main thread so that onCreate is not blocked by it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The device address comes from Util.getDeciceIP at the moment the thread runs.
                InputStream xml = ParseXMLSAX.getXML("http://" + Util.getDeciceIP() + "/Novatek/Movie/2017_0223_173101_001.MP4?custom=1&cmd=4005");
//注意这个方法返回List集合，如果单个值，只需返回第一个list
                try {
                    // Any exception from the request or the parsing is caught and logged below.
                    List<HashMap<String, String>> lists = SaxService.readXML(xml, "String");
                    for (HashMap<String, String> list : lists) {
                        // Each map's "String" value is logged together with the whole map.
                        String s = list.get("String");
                        System.out.println(list.toString());
                        Log.e("----------------", s + "--------" + list.toString());
                    }
                } catch (Exception e) {
                    Log.e("ReslutionActivity", "Failed to read or parse the camera reply", e);
                }
            }
        }).start();
    }

}
