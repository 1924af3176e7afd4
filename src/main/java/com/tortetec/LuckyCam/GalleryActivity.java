/*
 * Reads name and url from the launching intent and shows the name as the title. It loads the url
 * into the photo view with Glide, and the back button finishes the activity.
 */
package com.tortetec.LuckyCam;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.tortetec.hfk.R;

/**
 * Shows one photo of the camera or phone album, from the "url" extra, titled with its "name".
 */
public class GalleryActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Missing extras leave both values null. The title then shows empty and Glide falls back
        // to the placeholder drawable set as its error image.
        Bundle extras = getIntent().getExtras();
        String name = extras == null ? null : extras.getString("name");
        String url = extras == null ? null : extras.getString("url");
        ((TextView) findViewById(R.id.tv_gallery_name)).setText(name);
        findViewById(R.id.iv_gallery_back).setOnClickListener(v -> finish());
        Glide.with(this).load(url).error(R.drawable.placeholder).into((ImageView) findViewById(R.id.iv_gallery_photo));
    }
}
