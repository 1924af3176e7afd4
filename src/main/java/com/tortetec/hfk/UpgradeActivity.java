/*
 * Shows the installed and available firmware versions with localized release notes, then runs an
 * over-Wi-Fi firmware upgrade of the connected device. On resume, if a local update file exists, a
 * worker thread queries the device for firmware version, card, battery, free space and recording
 * state, and sends the user to the main screen on any failed check; otherwise it asks for
 * confirmation through uploadDialogTip. Confirming starts a chain: re-check the device version,
 * command 3026 for the upload path, a file upload with progress, command 3013 for the checksum,
 * then a restart prompt and a delayed return to the connection screen. A Wi-Fi broadcast receiver
 * and a device-event handler return to the connection screen on disconnect or device events, and
 * isDelayBack and isGotoConnectionAct control back navigation and that redirect.
 */
package com.tortetec.hfk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mediaCut.view.CustomDialog;
import com.tortetec.CommonDialog;
import com.tortetec.ConnectionActivity;
import com.tortetec.CustomDialogHint;
import com.tortetec.MainActivity;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.nvtkit.WifiCommand;
import com.tortetec.ota.OTAUtil;
import com.tortetec.ota.ParseUtils;
import unnamed.OtaPreferences;
import com.tortetec.ota.net.NetUtil;
import com.tortetec.ota.net.ProgressListener;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UpgradeActivity extends Activity {
	private static final String TAG = "UpgradeAct LHP OTA";
	// Minimum free space on the device card (100 MB)
	private static final long MEMORY_SPACE = 104857600L;
	private AppCompatTextView mCurrentVersionTv;
	private AppCompatTextView mLatestVersionTv;
	private AppCompatTextView mUpgradeInfoTv;
	/**
	 * version is shown as the old (installed) version and cVersion as the new one; both are read
	 * from OtaPreferences in onCreate.
	 */
	private String version;
	private String cVersion;
	/**
	 * Holds the release notes picked for the current locale, reused as the body of the
	 * confirmation dialog.
	 */
	private String info;
	private String infoZHTW;
	private String infoZHCN;
	private String infoEN;
	private CommonDialog dialog;
	/**
	 * Set true once upload progress reports done; while true, back shows mProgressDialog instead
	 * of leaving, until the 8-second timer clears it.
	 */
	private boolean isDelayBack = false;
	private ProgressDialog mProgressDialog;
	private CustomDialogHint.Builder builder;
	/**
	 * Cleared once the 3013 check passes, so a later Wi-Fi disconnect no longer makes mReceiver
	 * jump to the connection screen; the 8-second timer does that instead.
	 */
	private boolean isGotoConnectionAct = true;
	/**
	 * Built in the constructor, handed to NVTKitModel in onResume and emptied of pending messages
	 * in onPause.
	 */
	MyHandler eventHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);

		mCurrentVersionTv = findViewById(R.id.tv_current_version);
		mLatestVersionTv = findViewById(R.id.tv_latest_version);
		mUpgradeInfoTv = findViewById(R.id.tv_upgrade_info);

		version = OtaPreferences.getInstance().getString("version", "");
		// The latest-version key is prefixed with the local device id, so each device kind keeps
		// its own value.
		cVersion = OtaPreferences.getInstance().getString(ParseUtils.getLocalDevice() + "checkVersion", "");
		infoZHCN = OtaPreferences.getInstance().getString("infoZHCN", "");
		infoZHTW = OtaPreferences.getInstance().getString("infoZHTW", "");
		infoEN = OtaPreferences.getInstance().getString("infoEN", "");

		String oldVersionStr = getResources().getString(R.string.OTAOldVersion) +
				" : " + version;
		String newVersionStr = getResources().getString(R.string.OTANewVersion) +
				" : " + cVersion;
		mCurrentVersionTv.setText(oldVersionStr);
		mLatestVersionTv.setText(newVersionStr);

		//界面信息展示
		Configuration configuration = getResources().getConfiguration();

		Locale locale;
		// Configuration.getLocales exists from API 24; older releases only have the single locale
		// field.
		if (Build.VERSION.SDK_INT >= 24) {
			locale = configuration.getLocales().get(0);
		} else {
			locale = configuration.locale;
		}

		Log.e(TAG, "locale.getLanguage() : " + locale.getLanguage() + " : "
				+ locale.getCountry() + " : " +
				Locale.SIMPLIFIED_CHINESE.getLanguage() + " : " +
				Locale.TRADITIONAL_CHINESE.getLanguage() + " : " + Locale.TRADITIONAL_CHINESE.getCountry());

		// 繁体中文：MO、TW、HK
		if (locale.getLanguage().equals(Locale.TRADITIONAL_CHINESE.getLanguage()) &&
				(locale.getCountry().equalsIgnoreCase("MO") || locale.getCountry().equalsIgnoreCase("TW") || locale.getCountry().equalsIgnoreCase("HK"))) {
			// Traditional Chinese is used only for language zh with country MO, TW or HK; any
			// other zh locale, e.g. zh-SG, falls to the simplified branch below.
			Log.e(TAG, "infoZHTW: " + infoZHTW);
			mUpgradeInfoTv.setText(infoZHTW);
			info = infoZHTW;
		} else if (locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) {
			Log.e(TAG, "infoZHCN: " + infoZHCN);
			// Spaces are stripped only from the displayed simplified text; info keeps them for the
			// confirmation dialog.
			mUpgradeInfoTv.setText(infoZHCN.replace(" ", ""));
			info = infoZHCN;
		} else {
			Log.e(TAG, "infoEN: " + infoEN);
			mUpgradeInfoTv.setText(infoEN);
			info = infoEN;
		}

		String key = ParseUtils.getLocalDevice() + "checkVersion";
		String val = OtaPreferences.getInstance().getString(key, "");
		OtaPreferences.getInstance().putString(val, "0");

		//上传完成前返回时，弹出提示框
		mProgressDialog = new CustomDialog(this);

		//监听mReceiver看下网络状态是否断掉，决定下   状态更新
		IntentFilter statusIntentFilter = new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity lifetime.
		registerReceiver(mReceiver, statusIntentFilter);
	}

	/**
	 * Handles only the back icon, with the same rule as onBackPressed: leave before the upload is
	 * done, show mProgressDialog after.
	 */
	public void onBtnClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				if (!isDelayBack) {
					gotoConnectionActivity();
					finish();
				} else {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				}
				break;
		}
	}

	/**
	 * Creating the handler here makes it non-null before onResume registers it with NVTKitModel.
	 */
	public UpgradeActivity() {
		eventHandler = new MyHandler(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (eventHandler != null) {
			// A null token removes every pending message and callback of this handler.
			eventHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each early return skips both the device checks and the setWifiEventListener call at the
		// end of this method. isRedSpotsDialogOffline is set when the user confirms the upload, so
		// later resumes do not restart the checks.
		if (builder != null && builder.isShowing()) {
			return;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}
		if (OTAUtil.isRedSpotsDialogOffline) {
			return;
		}
		// Without a local update file, onResume only registers the event listener.
		if (ParseUtils.checkLocalFileExists()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String version = NVTKitModel.qryFWVersion();
					// A null version is taken as no reply from the device.
					if (version == null) {
						//直接跳回连接WiFi界面 设备已经关机了
						gotoConnectionActivity();
						// Toasts from this thread are shown on the UI thread, so the thread ends.
						runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTADeviceNoWifi), Toast.LENGTH_SHORT).show());
						return;
					}

					String status = NVTKitModel.qryCardStatus();
					// The card status must be exactly "1"; null, empty or any other value aborts
					// to the main screen.
					if (status == null || "".equals(status) || !("1".equals(status))) {
						SystemClock.sleep(1500);
						gotoMainActivity();
						runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTADeviceNoSdCard), Toast.LENGTH_SHORT).show());
						return;
					}

					String batteryNum = NVTKitModel.qryBatteryStatus();
					// Only a battery reply of exactly "5" passes; any other level, or null,
					// returns to the main screen.
					if (!("5".equals(batteryNum))) {
						Log.e(TAG, "Please check charge!");
						gotoMainActivity();
						runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTADeviceBattery), Toast.LENGTH_SHORT).show());
						return;
					} else {
						Log.e(TAG, "1 : 5 status: " + status + " : " + batteryNum);
					}

					String diskSpace = NVTKitModel.qryDiskSpace();
					Log.e(TAG, "diskSpace: " + diskSpace + " : " + MEMORY_SPACE);
					// Passes when the reported space is at least MEMORY_SPACE: "104857600" passes,
					// "104857599" fails.
					if (diskSpace == null || "".equals(diskSpace) || !(MEMORY_SPACE <= Long.parseLong(diskSpace))) {
						gotoMainActivity();
						runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, R.string.OTADiskNotEnough, Toast.LENGTH_SHORT)
								.show());
						return;
					}


					Map<String, String> map = NVTKitModel.qryDeviceStatus();
					// Key "2016" carries the device state used here; when it is "1", recording is
					// stopped before the prompt, and the prompt is shown only if the stop reply is
					// "success".
					if (map.get("2016") == null) {
						gotoMainActivity();
						runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTADeviceCheckFail), Toast.LENGTH_SHORT).show());
						return;
					}

					if ("1".equals(map.get("2016"))) {
						String recordStop = NVTKitModel.recordStop();
						if ("success".equals(recordStop)) {
							// Gives this worker thread its own looper so uploadDialogTip can build
							// its dialog and handlers here; Looper.loop blocks the thread until
							// that looper quits.
							Looper.prepare();
							uploadDialogTip();
							Looper.loop();
						} else {
							Log.e(TAG, "Please check record!");
							gotoMainActivity();
							runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAStopRecord), Toast.LENGTH_SHORT).show());
							return;
						}
					} else {
						Looper.prepare();
						uploadDialogTip();
						Looper.loop();
					}
				}
			}).start();
		}
		NVTKitModel.setWifiEventListener(eventHandler);
	}

	private void gotoConnectionActivity() {
		// Both navigation helpers clear OTAUtil.isUpgrade and finish this activity.
		OTAUtil.isUpgrade = false;
		Intent intent = new Intent();
		intent.setClass(UpgradeActivity.this, ConnectionActivity.class);
		startActivity(intent);
		finish();
	}

	private void gotoMainActivity() {
		OTAUtil.isUpgrade = false;
		Intent intent = new Intent();
		intent.setClass(UpgradeActivity.this, MainActivity.class);
		// CLEAR_TOP brings back an existing MainActivity and removes the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "onReceive: " + intent.getAction());
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo netInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Only the DISCONNECTED state acts; connecting or connected broadcasts are only
				// logged.
				if (netInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.toast_net_close), Toast.LENGTH_SHORT).show();//手机网络断开...
					//状态更新
					if(isGotoConnectionAct){
						gotoConnectionActivity();
					}

				}
			}
		}
	};

	/**
	 * Receives device events from NVTKitModel. The string form of msg.obj is matched against codes
	 * 3, 6 and 10 (device switched off or card removed, per the log text), and each waits 3.5 s
	 * and then returns to the connection screen. Other codes are only logged.
	 */
	class MyHandler extends android.os.Handler {
		WeakReference<Activity> mActivityReference;

		public MyHandler(Activity activity) {
			mActivityReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be non-null, because toString is called on it without a check.
			String str = msg.obj.toString();
			Log.e(TAG, "信息是：" + str);
			if (str.equals(String.valueOf(3))) {
				Log.e(TAG, "信息是：一切正常操作时，关闭设备");
				SystemClock.sleep(3500);
				gotoConnectionActivity();
			} else if (str.equals(String.valueOf(6))) {
				Log.e(TAG, "信息是：直接关掉设备");
				SystemClock.sleep(3500);
				gotoConnectionActivity();
			} else if (str.equals(String.valueOf(10))) {
				Log.e(TAG, "信息是：拔出卡");
				SystemClock.sleep(3500);
				gotoConnectionActivity();
			}
		}
	}

	/**
	 * Builds the upgrade confirmation with OTACheckUpload plus the localized notes. Yes runs the
	 * upload chain on a new thread; No clears isUpgrade and returns to the main screen.
	 */
	private void uploadDialogTip() {
		builder = new CustomDialogHint.Builder(this, false);
		builder.setMessage(getResources().getString(R.string.OTACheckUpload) + "\n" + info);
		builder.setTitle(getResources().getString(R.string.OTAFwUpgrade));
		builder.setPositiveButton(R.string.OTAYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				// Setting this flag makes later onResume calls return early, so the checks do not
				// restart during the upload.
				OTAUtil.isRedSpotsDialogOffline = true;
				dialog = new CommonDialog(UpgradeActivity.this, true, getResources().getString(R.string.OTAUploadingTip));
				dialog.setMessage(getResources().getString(R.string.OTAUploading));
				dialog.setTitle(getResources().getString(R.string.OTAUpload));
				dialog.setCancelable(false);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  //样式
				dialog.setMax(100);  //最大值
				dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
					@Override
					public void MyOnclick() {
						//点击了取消按钮
						dialog.dismiss();
					}
				});
				dialog.show();

				new Thread(new Runnable() {
					@Override
					public void run() {
						//检查固件版本
						String response = NVTKitModel.qryFWVersion();
						if (response == null) {
							return;
						}
						// The reply is cut at the first "-" and then at the first line break:
						// "A1\nB-C" gives "A1", which is compared case-insensitively with the
						// stored "device" value.
						String str = response.split("-")[0];
						String[] split = str.split(System.getProperty("line.separator"));
						String devVersion = OtaPreferences.getInstance().getString("device", "");
						Log.e(TAG, "version check : " + devVersion + " : " + split[0]);

						if (!devVersion.equalsIgnoreCase(split[0])) {
							gotoMainActivity();
							runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAStatusAbnormal), Toast.LENGTH_SHORT).show());
							return;
						}

						//3026 获取设备上的升级包上传路径，上传后用 3013 校验 BCC
						String requestURL = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3026";
						NetUtil.OkhttpGet(requestURL, new Callback() {
							@Override
							public void onFailure(@org.jetbrains.annotations.NotNull Call call, @org.jetbrains.annotations.NotNull IOException e) {
								// On a transport failure for 3026, the progress dialog is
								// dismissed before leaving.
								dialog.dismiss();
								gotoMainActivity();
								runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAGetPathFaile), Toast.LENGTH_SHORT).show());
							}

							@Override
							public void onResponse(@org.jetbrains.annotations.NotNull Call call, @org.jetbrains.annotations.NotNull Response response) throws IOException {
								String responseStr = response.body().string();
								Log.e(TAG, "onResponse 3026 : " + responseStr);
								ParseResult result = WifiCommand.parse(responseStr);
								// The path reply must be non-empty, must parse, and must carry
								// status "0".
								if (TextUtils.isEmpty(responseStr) || result == null || !"0".equals(result.getStatus())) {
									gotoMainActivity();
									runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAGetPathFaile), Toast.LENGTH_SHORT).show());
									return;
								}
								//上传路径
								String string = result.getString();

								// The path is split at its last "/": "/a/b/fw.bin" gives file name
								// "fw.bin" and upload URL "/a/b".
								String upLoadFileName = string.substring(string.lastIndexOf("/") + 1);
								String upLoadUrl = string.substring(0, string.lastIndexOf("/"));
								Log.e(TAG, "uploadUrl : " + upLoadFileName + " : " + upLoadUrl);
								try {
									String checkName = OtaPreferences.getInstance().getString(ParseUtils.getLocalDevice() + "checkName", "");
									// The upload goes ahead only when the device's expected file
									// name equals the checkName stored for this device.
									if (!upLoadFileName.equals(checkName)) {
										gotoMainActivity();
										runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAUpgradeFaile), Toast.LENGTH_SHORT).show());
										return;
									}


									//使用OkHttp上传文件
									String uploadFileResultStr = NetUtil.upload(upLoadUrl, ParseUtils.getLocalUpdateFileUrl(), upLoadFileName, new ProgressListener() {
										@Override
										public void onProgress(long totalBytes, long remainingBytes, boolean done) {
											// Multiplying before dividing keeps integer precision:
											// total 200 and remaining 50 gives 150 * 100 / 200 =
											// 75, where 150 / 200 first would give 0.
											int progress = (int) ((totalBytes - remainingBytes) * 100 / totalBytes);
											dialog.setProgress(progress);
											if (done) {
												// When done, UPLOAD_OK and isDelayBack are set, so
												// from here back shows mProgressDialog instead of
												// leaving.
												OTAUtil.UPLOAD_OK = true;
												dialog.dismiss();
												isDelayBack = true;
											}
										}

										@Override
										public void onError(String error) {
											runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAUploadFaile), Toast.LENGTH_SHORT).show());
											dialog.dismiss();
										}
									}).string();
									Log.e(TAG, "3027 uploadFileResult : " + uploadFileResultStr);
									// The BCC of the local update file is computed here and sent
									// to the device as the str parameter of 3013.
									String fileBCC = ParseUtils.getFileBCC(ParseUtils.getLocalUpdateFileUrl());
									if (!"0".equals(WifiCommand.parse(uploadFileResultStr).getStatus())) {
										gotoMainActivity();
										runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAUploadFaile), Toast.LENGTH_SHORT).show());
										return;
									}
									//3013 校验
									String check3013 = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3013&str=" + fileBCC;
									Log.e(TAG, "3013 bbc check url : " + check3013);
									NetUtil.OkhttpGet(check3013, new Callback() {
										@Override
										public void onFailure(@org.jetbrains.annotations.NotNull Call call, @org.jetbrains.annotations.NotNull IOException e) {
											gotoMainActivity();

											runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAUpgradeFaile), Toast.LENGTH_SHORT).show());
										}

										@Override
										public void onResponse(@org.jetbrains.annotations.NotNull Call call, @org.jetbrains.annotations.NotNull Response response) throws IOException {
											String bccResult = response.body().string();
											Log.e(TAG, "bccCheckResult : " + bccResult);
											if (!"0".equals(WifiCommand.parse(bccResult).getStatus())) {
												gotoMainActivity();
												runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAUpgradeFaile), Toast.LENGTH_SHORT).show());
												return;
											}

											// Once the device accepts the checksum, UPLOAD_OK is
											// reset.
											OTAUtil.UPLOAD_OK = false;

											isGotoConnectionAct = false;
											// 创建一个Dialog
											// 在子线程中运行
											Looper.prepare();
											// This Handler is bound to the looper just prepared on
											// this callback thread. After 8000 ms it clears
											// isDelayBack and returns to the connection screen,
											// and it runs only because Looper.loop below keeps the
											// thread alive.
											Handler handler = new Handler();
											handler.postDelayed(new Runnable() {
												public void run() {
													isDelayBack = false;
													gotoConnectionActivity();
												}
											}, 8000);

											CustomDialogHint.Builder builder = new CustomDialogHint.Builder(
													UpgradeActivity.this, false);
											builder.setMessage(getResources().getString(R.string.OTAUploadSuccess));
											builder.setTitle(getResources().getString(R.string.OTARestart));
											builder.setPositiveButton(R.string.OTAOk,
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													});
											builder.create().show();
											Looper.loop();
										}
									});
								} catch (Exception e) {
									dialog.dismiss();
									gotoMainActivity();
									runOnUiThread(() -> Toast.makeText(UpgradeActivity.this, getResources().getString(R.string.OTAUpgradeFaile), Toast.LENGTH_SHORT).show());
									e.printStackTrace();
								}
							}
						});
					}
				}).start();
			}
		});

		builder.setNegativeButton(R.string.OTANo, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// gotoMainActivity clears isUpgrade as well, so declining leaves the flag false
				// either way.
				OTAUtil.isUpgrade = false;
				dialog.dismiss();
				gotoMainActivity();
			}
		});
		builder.create().show();
	}

	/**
	 * Before the upload completes, back leaves for the connection screen; afterwards it only shows
	 * mProgressDialog.
	 */
	@Override
	public void onBackPressed() {
		if (!isDelayBack) {
			OTAUtil.isUpgrade = false;
			gotoConnectionActivity();
			finish();
		} else {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}
}
