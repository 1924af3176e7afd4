/*
 * Start screen that, on each resume, shows a blocking loading dialog and queries a connected
 * device on one background thread. The first queued task stores the live-view link in
 * Util.movie_url and fills MyApp.movieList and MyApp.movieIndexList with resolution labels and
 * their indexes. The second task loads the device profile and either hides the dialog or, when a
 * custom command reply contains "1234", opens MainActivity and finishes the host activity. The
 * radio buttons show toasts or open the local file screen, and the touch area opens the system
 * Wi-Fi picker.
 */
package com.tortetec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.fragment.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.mediaCut.view.CustomDialog;
import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.hfk.LocalFileActivity;
import com.tortetec.hfk.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ParseXMLSAX;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fragment1 extends ListFragment implements View.OnClickListener {
	private String TAG = Fragment1.class.getName();
	private ToastComon mToastComon;
	private RadioButton rbRecord;
	private RadioButton rbPhoto;
	private RadioButton rbFile;
	private RadioButton rbSetting;
	private RelativeLayout touch;
	private CustomDialog dialog;

	/**
	 * Labels and device indexes are built in parallel, so entry i of one belongs with entry i of
	 * the other.
	 */
	private List<String> secList = new ArrayList<>();
	private List<String> secIndexList = new ArrayList<>();
	private List<VideoInfoBean> videoInfoBeanList = new ArrayList<VideoInfoBean>();
	private VideoInfoBean videoInfoBean = new VideoInfoBean();
	/**
	 * Set and cleared only on the main thread, in onResume and in setLoading's runnable. It keeps
	 * setLoading(true) from showing the dialog a second time while it is open.
	 */
	private boolean isLoading = false;
	/**
	 * One worker thread runs the tasks in submission order, so the profile task starts only after
	 * getRec's task ends; onDestroy shuts it down.
	 */
	ExecutorService single = Executors.newSingleThreadExecutor();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment1, container, false);
		mToastComon = ToastComon.createToastConfig();

		touch = (RelativeLayout) view.findViewById(R.id.touch);
		rbRecord = (RadioButton) view.findViewById(R.id.rg_recoder2);
		rbPhoto = (RadioButton) view.findViewById(R.id.rg_photo2);
		rbFile = (RadioButton) view.findViewById(R.id.rg_file2);
		rbSetting = (RadioButton) view.findViewById(R.id.rg_setting2);
		/**
		 * 设置点击按钮事件
		 */
		rbRecord.setOnClickListener(this);
		rbPhoto.setOnClickListener(this);
		rbFile.setOnClickListener(this);
		rbSetting.setOnClickListener(this);
		touch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 跳到wifi列表
				getSystemWifi();
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void getRec() {
		single.execute(new Runnable() {
			@Override
			public void run() {
				try {
					/**
					 * 获取实时视频流地址和视频分辨率列表
					 */
					Map m = MyNVTIK.get_liveView_FMT();
					// When the format query returns nothing, the dialog is not shown, but the
					// resolution list is still parsed below.
					if (m != null) {
						setLoading(true);
						Util.movie_url = m.get("MovieLiveViewLink").toString();
					}

					videoInfoBeanList.clear();
					videoInfoBeanList = ParseXMLSAX.getInstance().parse();
					Log.e("数据----", videoInfoBeanList.toString());
					secList.clear();
					secIndexList.clear();
					for (int i = 0; i < videoInfoBeanList.size(); i++) {
						videoInfoBean = videoInfoBeanList.get(i);
						String quality = videoInfoBean.getSize();
						String fps = videoInfoBean.getFrameRate();
						String indexStr = videoInfoBean.getIndex();
						// Each label joins the size and the frame rate with a space and adds a
						// trailing "P", e.g. size "1920x1080" and rate "30" give "1920x1080 30P".
						secList.add(
								quality + " " + fps + "P");
						secIndexList.add(indexStr);
					}

					MyApp.movieList.clear();
					MyApp.movieIndexList.clear();
					// Both lists were just cleared, so these checks pass and the shared lists end
					// up holding this fetch's labels and indexes in matching order.
					if (MyApp.movieList.size() == 0)
						MyApp.movieList.addAll(secList);
					if (MyApp.movieIndexList.size() == 0)
						MyApp.movieIndexList.addAll(secIndexList);
					Log.e("引导视频分辨率", MyApp.movieList.toString() + "  " + MyApp.movieIndexList.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A dialog left from the previous resume is dismissed before a fresh one replaces it.
		// isLoading is reset so that the new dialog can be shown.
		if (dialog != null) {
			dialog.dismiss();
		}
		isLoading = false;
		dialog = new CustomDialog(getActivity());
		getRec();
		// Pauses the main thread for 500 ms after queuing the first task and before queuing the
		// second.
		SystemClock.sleep(500);

		single.execute(new Runnable() {
			@Override
			public void run() {
				try {
					/**
					 * 获取设备的profile文件
					 */
					new ProfileItem().get_pofile();

					// If the capture-size list is empty after the profile fetch, the task ends
					// with the dialog hidden and no command sent.
					if (ProfileItem.list_capturesize.isEmpty()) {
						setLoading(false);
						return;
					}
					NVTKitModel nt = new NVTKitModel(getActivity(), kitInitHandler);
					String str = NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=9998");
					// Only a reply containing "1234" switches to MainActivity. The dialog is
					// hidden before the host activity finishes.
					if (str.contains("1234")) {
						SystemClock.sleep(500);
						Intent intent = new Intent();
						intent.setClass(getActivity(), MainActivity.class);
						startActivity(intent);
						setLoading(false);
						getActivity().finish();
					} else {
						setLoading(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On an error, the dialog is hidden only while the fragment is still attached,
					// because setLoading calls getActivity().
					if (getActivity() != null) {
						setLoading(false);
					}
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		single.shutdown();
	}

	private Handler kitInitHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// message.obj must be non-null because toString() is called on it. Only the
			// NVTKIT_INIT_INVALID state is acted on, by logging message.what.
			String stateMessage = message.obj.toString();
			switch (stateMessage) {
			case "NVTKIT_INIT_INVALID":
				Log.e("加密验证", "NVTKIT_INIT_INVALID = " + message.what);
				break;
			}
		}
	};

	/**
	 * The dialog work is posted to the activity's main thread, so background tasks can call this,
	 * but the fragment must still be attached. Asking to open while already loading does nothing,
	 * and dialog exceptions are printed and swallowed.
	 */
	public void setLoading(final boolean isOpen) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isOpen) {
						if (!isLoading) {
							dialog.setCancelable(false);
							dialog.show();
							isLoading = true;

						}

					} else {
						isLoading = false;
						dialog.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void getSystemWifi() {
		Intent intent = new Intent();
		// Opens the system Wi-Fi network picker and passes both extras to it as booleans.
		intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
		intent.putExtra("extra_prefs_show_button_bar", true);
		intent.putExtra("wifi_enable_next_on_connect", true);
		startActivity(intent);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "--------onActivityCreated");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "----------onAttach");
	}

	/**
	 * 主界面的点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rg_recoder2:
			mToastComon.ToastShow(getActivity(), 0, R.string.toast_introduce);
			break;
		case R.id.rg_photo2:
			mToastComon.ToastShow(getActivity(), 0, R.string.toast_introduce);
			break;
		case R.id.rg_file2:
			Intent intent = new Intent(getActivity(), LocalFileActivity.class);
			intent.putExtra("connect", "0");
			startActivity(intent);
			break;
		case R.id.rg_setting2:
			try {
				// Shows the version label followed by the installed package's version name in
				// parentheses.
				mToastComon.ToastShow(getActivity(), 0, getString(R.string.set_app_version) + "："
						+ "HFK (" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + ")");
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			break;
		default:
			return;
		}
	}
}
