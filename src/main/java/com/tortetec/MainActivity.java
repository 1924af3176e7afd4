/*
 * Sets up two fragment tabs, video first and photo second. It picks the starting tab from
 * MyApp.page and hands both fragments, the container and the radio group to FragmentTabAdapter.
 * Fragments report through onFragmentInteraction, and reports of recording state are passed on to
 * the adapter. The photo tab can also post the string video on EventBus to switch tabs. The
 * activity stays registered on the bus from onCreate until onDestroy.
 */
package com.tortetec;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.base.BaseActivity;
import com.tortetec.hfk.R;
import com.tortetec.presenter.EmptyPresenter;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * The connected camera's main screen: the video tab (movie live view, MyApp.page 1) and the photo
 * tab (photo live view, MyApp.page 0), with the phone album one tap away.
 */
public class MainActivity extends BaseActivity<LifecycleOwner, EmptyPresenter>
        implements VideoFragment.OnFragmentInteractionListener, PhotoSetFragment.OnFragmentInteractionListener {

    private static final String TAG = "MainActivity";
    private FragmentTabAdapter tabAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // Non-null saved state means the system recreated the activity, and MyApp.isReStart
        // records that.
        MyApp.isReStart = savedInstanceState != null;
        // The intent extra overrides Util.isEnterMain only when present; otherwise the current
        // value is kept.
        Util.isEnterMain = getIntent().getBooleanExtra("isEnterMain", Util.isEnterMain);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new VideoFragment(this));
        fragments.add(new PhotoSetFragment(this));
        RadioGroup tabs = findViewById(R.id.main_tabs);
        RadioButton photoTab = findViewById(R.id.rb_photo);
        // Without photo mode the photo button is hidden, leaving only the video tab to choose.
        photoTab.setVisibility(Util.hasPhotoMode ? View.VISIBLE : View.GONE);
        // Example: MyApp.page 0 gives index 1, the photo fragment, and any other page gives index
        // 0, video. The radio child at that index is checked, so the group's children must follow
        // the order of the fragment list.
        int tab = MyApp.page == 0 ? 1 : 0;
        ((RadioButton) tabs.getChildAt(tab)).setChecked(true);
        tabAdapter = new FragmentTabAdapter(tab, this, fragments, R.id.main_container, tabs);
        findViewById(R.id.main_file).setOnClickListener(v -> {
            Intent intent = new Intent(this, LocalFileActivity.class);
            intent.putExtra("connect", "1");
            startActivity(intent);
        });
        // Registration makes onEventMainThread receive String events; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onFragmentInteraction(Interaction interaction) {
        Log.e(TAG, "interaction " + interaction.getWhat() + ": " + interaction.getValue());
        // Kinds 1 and 4 both carry recording state. A value that is not Boolean.TRUE, including
        // null, counts as not recording.
        if (interaction.getWhat() == 1 || interaction.getWhat() == 4) {
            tabAdapter.isRecording(Boolean.TRUE.equals(interaction.getValue()));
        }
    }

    /** The photo tab asks for the video tab before it hands over to video mode. */
    public void onEventMainThread(String event) {
        // Any other string posted on the bus is ignored.
        if ("video".equals(event)) {
            tabAdapter.isRecording(false);
            ((RadioButton) findViewById(R.id.rb_video)).setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super, which finishes the activity.
        MyApp.isExit = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
