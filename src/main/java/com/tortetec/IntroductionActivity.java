/*
 * Shows a bundled HTML page in a WebView. The "type" extra "privacy" picks the privacy policy, and
 * any other value picks the user agreement. The language variant comes from the default locale,
 * and the back image closes the screen.
 */
package com.tortetec;

import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.tortetec.hfk.R;

import java.util.Locale;

public class IntroductionActivity extends FragmentActivity implements View.OnClickListener {

    private WebView mWebView;
    private String type;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        type = getIntent().getStringExtra("type");
        mWebView = findViewById(R.id.wv_faq);
        ivBack = findViewById(R.id.iv_faq_back);

        webSetting();
        String url;
        String locale;
        // From Android N the first entry of the user's locale list is used. toString() gives forms
        // such as "zh_CN_#Hans", "zh_TW" or "en_US".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locale = LocaleList.getDefault().get(0).toString();
        else
            locale = Locale.getDefault().toString();
        Log.e("tag", "locale:" + locale);
        if ("privacy".equals(type)) {
            // Traditional Chinese is checked first, so "zh_HK_#Hant" picks hant. "zh_CN_#Hans"
            // picks hans, "cs_CZ" picks cs, and anything else falls back to English.
            if (locale.contains("Hant") || locale.contains("TW") || locale.contains("HK")) {
                url = "file:///android_asset/privacy-hant.html";
            } else if (locale.contains("Hans") || locale.contains("zh_CN")) {
                url = "file:///android_asset/privacy-hans.html";
            } else if (locale.contains("cs_CZ") || locale.contains("cs_CN")) {
                url = "file:///android_asset/privacy-cs.html";
            } else {
                url = "file:///android_asset/privacy-en.html";
            }
        } else {
            // The same locale rules as above, applied to the user agreement pages.
            if (locale.contains("Hant") || locale.contains("TW")|| locale.contains("HK")) {
                url = "file:///android_asset/useragreement-hant.html";
            } else if (locale.contains("Hans") || locale.contains("zh_CN")) {
                url = "file:///android_asset/useragreement-hans.html";
            } else if (locale.contains("cs_CZ") || locale.contains("cs_CN")) {
                url = "file:///android_asset/useragreement-cs.html";
            } else {
                url = "file:///android_asset/useragreement-en.html";
            }
        }


        mWebView.loadUrl(url);
        ivBack.setOnClickListener(this);
    }


    /**
     * 描述：WebView基础设置.
     */
    private void webSetting() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The single-column layout, together with a wide viewport and overview mode, fits the page
        // to the screen width, and zoom stays available through the built-in controls.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        final WebSettings settings = mWebView.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, so any click closes the activity.
        finish();


    }


}
