/*
 * Network helpers for OTA downloads and uploads. One group pins sockets or the whole process to a
 * chosen Network. It uses public APIs on newer Android levels and reflection on hidden members on
 * older ones. A second group runs OkHttp requests: a plain asynchronous GET, a streaming download
 * to a file with progress, a download that is also checked against an MD5 digest, and a blocking
 * multipart upload whose body reports progress while it is written. Progress and errors are
 * reported through ProgressListener.
 */
package com.tortetec.ota.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.tortetec.MyApp;
import unnamed.OtaUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class NetUtil {

	public static final String TAG = "NetUtil";

	/**
	 * Accepts null and discards any exception from close. This lets the finally blocks close
	 * streams that may already be closed or were never opened.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Get Socket FileDescriptor from TCP Socket
	 */
	private static int getSocketFileDescriptor(Socket socket) throws Exception {
		int descriptor = -1;
		// Reads the socket's FileDescriptor through a hidden accessor, then its integer value
		// through another hidden accessor. A NoSuchMethodException is thrown if either accessor is
		// absent.
		Method m = Class.forName("java.net.Socket").getDeclaredMethod("getFileDescriptor$");
		m.setAccessible(true);
		FileDescriptor fd = (FileDescriptor) m.invoke(socket);

		m = Class.forName("java.io.FileDescriptor").getDeclaredMethod("getInt$");
		m.setAccessible(true);
		descriptor = (Integer) m.invoke(fd);

		return descriptor;
	}

	/**
	 * Get Socket FileDescriptor from UDP DatagramSocket
	 */
	private static int getSocketFileDescriptor(DatagramSocket socket) throws Exception {
		int descriptor = -1;
		Method m = Class.forName("java.net.DatagramSocket").getDeclaredMethod("getFileDescriptor$");
		m.setAccessible(true);
		FileDescriptor fd = (FileDescriptor) m.invoke(socket);
		m = Class.forName("java.io.FileDescriptor").getDeclaredMethod("getInt$");
		m.setAccessible(true);
		descriptor = (Integer) m.invoke(fd);

		return descriptor;
	}

	/**
	 * Get Network ID
	 */
	public static int getNetWorkId(Network network) throws Exception {
		// Returns -1 for a null network. Otherwise it reads the hidden netId field of Network by
		// reflection.
		int netId = -1;

		if (network == null)
			return netId;

		Field f = Class.forName("android.net.Network").getDeclaredField("netId");
		f.setAccessible(true);
		netId = f.getInt(network);

		return netId;
	}

	/**
	 * Bind socket to network
	 */
	private static boolean bindSocketToNet(int sockFd, int netId) throws Exception {
		boolean result = false;
		// Calls the hidden static NetworkUtils.bindSocketToNetwork. A return value of 0 counts as
		// success, and anything else gives false.
		Method m = Class.forName("android.net.NetworkUtils").getDeclaredMethod("bindSocketToNetwork", int.class, int.class);
		m.setAccessible(true);
		int r = (Integer) m.invoke(null, sockFd, netId);
		if (r == 0) {
			result = true;
		}
		return result;
	}

	public static boolean bindSocketToNet(Socket socket, Network network) {
		boolean result = false;
		if (network == null || socket == null) {
			return false;
		}

		try {
			// Below API 27, binding goes through the fd and netId reflection path. From 27 on, it
			// uses the public Network.bindSocket. Any exception on either path is printed and the
			// method returns false.
			if (Build.VERSION.SDK_INT < 27) {
				int netId = getNetWorkId(network);
				int sockFd = getSocketFileDescriptor(socket);

				if (netId >= 0 && sockFd >= 0) {
					result = bindSocketToNet(sockFd, netId);
				} else {
					Log.e(TAG, "Failed to get NetworkId or SocketFd!");
				}
			} else {
				network.bindSocket(socket);
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The same flow as the TCP overload, but for UDP sockets. It uses the DatagramSocket
	 * descriptor accessor.
	 */
	public static boolean bindSocketToNet(DatagramSocket socket, Network network) {
		boolean result = false;
		if (network == null || socket == null) {
			return false;
		}
		try {
			if (Build.VERSION.SDK_INT < 27) {
				int netId = getNetWorkId(network);
				int sockFd = getSocketFileDescriptor(socket);

				if (netId >= 0 && sockFd >= 0) {
					result = bindSocketToNet(sockFd, netId);
				} else {
					Log.e(TAG, "Failed to get NetworkId or DatagramSocketFd!");
				}
			} else {
				network.bindSocket(socket);
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean bindProcessToNetwork(Context context, Network network) {
		boolean ret = false;

		if (context == null) {
			return ret;
		}

		// From API 23 on, the binding uses the instance method bindProcessToNetwork. Older levels
		// use the static setProcessDefaultNetwork. Passing null clears the binding on both paths.
		if (Build.VERSION.SDK_INT >= 23) {
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr != null) {
				if (conMgr.bindProcessToNetwork(network)) {
					ret = true;
				}
			}
		} else {
			if (ConnectivityManager.setProcessDefaultNetwork(network)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Lets the process use whatever network the system prefers again.
	 */
	public static void setProcessAuto() {
		// A null network removes the process binding, so later sockets follow the system default
		// network again.
		bindProcessToNetwork(MyApp.getApp(), null);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports true only if the active network has the INTERNET capability. No active network,
		// or a missing ConnectivityManager, gives false.
		NetworkCapabilities caps = conMgr == null ? null : conMgr.getNetworkCapabilities(conMgr.getActiveNetwork());
		return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
	}

	public static void SetProcess4GNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) MyApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkRequest.Builder request = new NetworkRequest.Builder();
		request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		// Files a one-shot request for a cellular network with internet. On the first onAvailable,
		// the process is bound to it and the result is logged.
		connectivityManager.requestNetwork(request.build(), new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				super.onAvailable(network);
				Log.e("Utils DEV ", "已根据功能和传输类型找到合适的4G网络");
				Log.e("OTAUtil DEV OTA", "SetProcess4GNetwork: DEV " + (Build.VERSION.SDK_INT >= 23 ? connectivityManager.bindProcessToNetwork(network) : ConnectivityManager.setProcessDefaultNetwork(network)));
				// The callback unregisters itself right away, so later network changes do not
				// rebind the process.
				connectivityManager.unregisterNetworkCallback(this);
			}
		});
	}

	public static void SetProcessWiFiNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) MyApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkRequest.Builder request = new NetworkRequest.Builder();
		request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		connectivityManager.requestNetwork(request.build(), new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				super.onAvailable(network);
				Log.e("Utils DEV ", "已根据功能和传输类型找到合适的WIFI网络");
				Log.e("OTAUtil DEV OTA", "SetProcessWiFiNetwork: DEV " + (Build.VERSION.SDK_INT >= 23 ? connectivityManager.bindProcessToNetwork(network) : ConnectivityManager.setProcessDefaultNetwork(network)));
				// As in the cellular version, the binding happens once and the request is then
				// dropped.
				connectivityManager.unregisterNetworkCallback(this);
			}
		});
	}

	public static void OkhttpGet(String url, Callback callback) {
		// Builds a new client for each call, with 30-second connect and read timeouts. The
		// callback runs on an OkHttp worker thread.
		OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

		Request request = new Request.Builder().url(url).build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

	/**
	 * 创建okhttp client,get请求,服务器直接返回文件进行下载
	 */
	public static void download(String url, String path, String fileName, ProgressListener progressListener) {
		Log.e("OTAUtil DEV OTA", "download: " + url + " : " + path + " : " + fileName);
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		OkHttpClient client = builder.build();
		Request request = new Request.Builder().url(url).build();
		// Runs asynchronously, so the method returns at once. Results reach progressListener on a
		// background thread.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				// Removes any partial file left from a failed transfer before the error is
				// reported.
				File file = new File(path + File.separator + fileName);
				if (file.exists()) { //如果下载失败文件存在
					file.delete();//删除文件
				}
				progressListener.onError(e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					File file = new File(path);
					// Creates the target directory if it is missing. The file itself is then
					// created or overwritten by FileOutputStream.
					if (!file.exists()) file.mkdirs();
					if (response != null) {
						// A non-2xx status becomes an IOException and follows the same onError
						// path as a read failure. No file is created in that case.
						if (!response.isSuccessful()) throw new IOException("Unexpected code " + response.code());
						is = response.body().byteStream();
						// OkHttp returns -1 when the length is unknown. In that case isComplete
						// stays false for every chunk.
						long totalByte = response.body().contentLength();
						fos = new FileOutputStream(new File(path + File.separator + fileName));
						long total = 0;
						int len = 0;
						byte[] bt = new byte[1024 * 2];
						while (-1 != (len = is.read(bt))) {
							fos.write(bt, 0, len);
							total += len;
							// Reports after each read of up to 2048 bytes. For a 5000-byte body,
							// the totals go 2048, 4096, 5000, and only the last call has
							// isComplete true.
							progressListener.onProgress(totalByte, total, totalByte == total);
							Log.e("OTAUtil DEV OTA", "onResponse: " + totalByte + " : " + total);
						}
						fos.flush();
						fos.close();
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					progressListener.onError(e.getMessage());
				} finally {
					closeQuietly(fos);
					closeQuietly(is);
					// Closing the response releases its connection even when the stream loop
					// exited early.
					closeQuietly(response);
				}
			}
		});
	}

	/**
	 * Works like download, but isComplete is reported only after the saved file's digest matches
	 * md5. A mismatch or any exception deletes the file and reports onError.
	 */
	public static void downloadAndCheckMD5(String url, String path, String fileName, String md5, ProgressListener progressListener) {
		Log.e("OTAUtil DEV OTA", "download: " + url + " : " + path + " : " + fileName);
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		OkHttpClient client = builder.build();
		Request request = new Request.Builder().url(url).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				File file = new File(path + File.separator + fileName);
				if (file.exists()) { //如果下载失败文件存在
					file.delete();//删除文件
				}
				progressListener.onError(e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					File file = new File(path);
					if (!file.exists()) file.mkdirs();
					if (response != null) {
						is = response.body().byteStream();
						long totalByte = response.body().contentLength();
						fos = new FileOutputStream(new File(path + File.separator + fileName));
						long total = 0;
						int len = 0;
						byte[] bt = new byte[1024 * 2];
						while (-1 != (len = is.read(bt))) {
							fos.write(bt, 0, len);
							total += len;
							// isComplete is always false during the loop. Completion is signalled
							// only once the digest check below succeeds.
							progressListener.onProgress(totalByte, total, false);
							Log.e("OTAUtil DEV OTA", "onResponse: " + totalByte + " : " + total);
						}
						String isMD5 = OtaUtils.md5File(path + File.separator + fileName);
						Log.e("OTAUtil DEV OTA", "isMD5: " + isMD5 + " : " + md5);
						// The comparison ignores case, so an upper-case or lower-case hex digest
						// matches.
						if (isMD5.equalsIgnoreCase(md5)) {
							Log.e("OTAUtil DEV OTA", "onResponse: " + totalByte + " : " + total);
							progressListener.onProgress(totalByte, total, true);
						} else {
							File file1 = new File(path + File.separator + fileName);
							if (file1.exists()) { //校验失败文件存在
								file1.delete();//删除文件
							}
							// The fixed message "md5" lets the caller tell a failed check apart
							// from a transfer error.
							progressListener.onError("md5");
						}
						fos.flush();
						fos.close();
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					File file1 = new File(path + File.separator + fileName);
					if (file1.exists()) { //如果下载失败文件存在
						file1.delete();//删除文件
					}
					progressListener.onError(e.getMessage());
				} finally {
					closeQuietly(fos);
					closeQuietly(is);
					closeQuietly(response);
				}
			}
		});
	}

	/**
	 * 上传
	 */
	public static ResponseBody upload(String url, String path, String fileName, ProgressListener progressListener) throws Exception {
		// Blocking: execute runs on the calling thread. On Android this must not be the main
		// thread, or the call fails with NetworkOnMainThreadException.
		OkHttpClient httpClient = new OkHttpClient();
		// The form part is named "file" and uses fileName only as the declared file name. The
		// bytes are read from path, which must point to the file itself.
		RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file",//参数字段名
						fileName,//文件名
						//body
						createCustomRequestBody(MediaType.parse("multipart/form-data"), new File(path), progressListener))
				.build();
		// Each request carries a fresh random UUID in the Authorization header.
		Request request = new Request.Builder()
				.header("Authorization", "Client-ID " + UUID.randomUUID())
				.url(url)
				.post(requestBody)
				.build();

		Response response = httpClient.newCall(request).execute();
		// On a non-2xx status, the response is closed before the exception so that its connection
		// is released.
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		// The caller receives the open body and is responsible for closing it.
		return response.body();
	}

	/**
	 * 创建自定义进度的requestbody
	 */
	public static RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return contentType;
			}

			@Override
			public long contentLength() {
				// The length is read from disk on each call, so it reflects the file's size at
				// that moment.
				return file.length();
			}

			@Override
			public void writeTo(BufferedSink sink) {
				Source source = null;
				try {
					source = Okio.source(file);
					Buffer buf = new Buffer();
					long remaining = contentLength();
					long readCount;
					// Each read moves up to 2048 bytes from the file into buf, and sink.write then
					// drains them from buf.
					while ((readCount = source.read(buf, 2048)) != -1) {
						sink.write(buf, readCount);
						// Arguments are evaluated left to right, so remaining is decreased before
						// the remaining == 0 test. For example, with 5000 bytes the values go
						// 2952, 904, 0, and only the last call is complete.
						listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError(e.getMessage());
					e.printStackTrace();
				} finally {
					closeQuietly(source);
				}

			}
		};
	}

}
