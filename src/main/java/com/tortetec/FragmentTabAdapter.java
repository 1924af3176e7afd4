/*
 * Swaps fragments inside one container as the RadioGroup selection changes, pairing the group's
 * child at index i with fragments.get(i). The constructor puts the page fragment in the container
 * with replace and then starts listening to the group. Each later switch pauses the current
 * fragment, shows the target and hides the rest, and adds the target on its first use. While
 * isRecording(true) is in effect, a switch is refused with a toast and the checked button is reset
 * to the first child.
 */
package com.tortetec;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.tortetec.hfk.R;
import com.tortetec.util.ToastComon;

import java.util.List;

public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	/**
	 * Index into fragments of the tab on show; getCurrentFragment depends on it.
	 */
	private int currentTab;
	private int page;

	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	
	public FragmentTabAdapter(int page, FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.page = page;
		
		setCurrentFragment(page);
		
		rgs.setOnCheckedChangeListener(this);
	}
	
	public void setCurrentFragment(int page) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.replace(fragmentContentId, fragments.get(page));
		ft.commit();
		currentTab = page;
	}

	private boolean isRecording = false;
	private ToastComon mToastComon;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mToastComon = ToastComon.createToastConfig();
		if (isRecording) {
			mToastComon.ToastShow(this.fragmentActivity, 0, R.string.toast_stop_record);
			RadioButton rbVideo = (RadioButton) rgs.getChildAt(0);
            RadioButton rbPhoto = (RadioButton) rgs.getChildAt(1);
            rbPhoto.setChecked(false);
            rbVideo.setChecked(true);
		} else {
			// Child order must match the order of fragments, because the matched child's index is
			// used directly as the list index.
			for (int i = 0; i < rgs.getChildCount(); i++) { 
				if (rgs.getChildAt(i).getId() == checkedId) {
					Fragment fragment = fragments.get(i);
					// MyApp.page follows the fragments: 0 for the photo tab, 1 for the video tab.
					if(fragment instanceof PhotoSetFragment) {
		    			MyApp.page = 0;
		    		}else if(fragment instanceof VideoFragment) {
		    			MyApp.page = 1;
		    		}
					// This transaction is begun before showTab but committed after it. Adding a
					// new fragment therefore happens in a separate transaction from the show and
					// hide calls.
					FragmentTransaction ft = obtainFragmentTransaction(i);
					
					// currentTab still holds the old index at this point, so this pauses the
					// fragment being left; after showTab it would name the target instead.
					getCurrentFragment().onPause(); // 暂停当前Fragment
					showTab(i); // 切换Fragment
					if(fragment.isAdded()) fragment.onResume(); // 启动目标Fragment
					else ft.add(fragmentContentId,fragment);
					
					ft.commit();
					
					if (onRgsExtraCheckedChangedListener != null) {
						onRgsExtraCheckedChangedListener
						.OnRgsExtraCheckedChanged(group, checkedId, i);
					}
				}
			}
		}
	}
	
	private void showTab(int idx) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			// Each fragment gets its own transaction, which is committed right away.
			FragmentTransaction ft = obtainFragmentTransaction(idx);

			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		currentTab = idx; 
	}

	/**
	 * The index is not used; each call starts a new transaction from the activity's fragment
	 * manager.
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		return ft;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}

	public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
		return onRgsExtraCheckedChangedListener;
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}
	
	public void isRecording(boolean recording) {
		this.isRecording = recording;
	}

	/**
	 * A class with an empty method rather than an interface, so a subclass overrides the callback
	 * only if it needs it.
	 */
	public static class OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
				int checkedId, int index) {
		}
	}
}
