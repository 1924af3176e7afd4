/*
 * Downloads a URL into a local file over the OkHttp client held by XHttp, and reports start,
 * throttled progress, completion and errors to a ProgressListener. The fluent setters only record
 * options. start() builds a GET, optionally with a byte Range header, and then either enqueues it
 * with DownloadCallback or executes it on the caller's thread. Both paths end in the static
 * writeResponse, which picks the target file, streams the body to disk and closes the stream and
 * response. The Call is kept in a field so that cancal() can stop the request that start() began.
 */
package com.pelveren.android.base.net;

import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class Download {

    private boolean async = true;
    private String storagePath;
    /**
     * When true, writeResponse takes the file name from the Content-Disposition header and places
     * that file beside storagePath; otherwise storagePath itself is the file.
     */
    private boolean autoRename = false;
    private XHttp xHttp;
    private String url;

    private Call call;
    private ProgressListener listener;
    private Range range;

    Download(XHttp xHttp, String url) {
        this.xHttp = xHttp;
        this.url = url;
    }

    public Download async(boolean async) {
        this.async = async;
        return this;
    }

    public Download storage(String storagePath) {
        this.storagePath = storagePath;
        return this;
    }

    public Download autoRename(boolean autoRename) {
        this.autoRename = autoRename;

        return this;
    }

    public Download listener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public Download range(Range range) {
        this.range = range;
        return this;
    }

    public void start() {
        Request.Builder builder = new Request.Builder();

        builder.url(url).get();
        if (range != null) {
            // Example: Range(100, 199) produces the header bytes=100-199, with both bounds written
            // as given.
            builder.header("Range", "bytes=" + range.start + "-" + range.end);
        }

        call = xHttp.client.newCall(builder.build());

        // onStart runs on the calling thread before the request is sent, in both the async and the
        // sync mode.
        if (listener != null) {
            listener.onStart();
        }

        if (async) {
            // 异步请求
            call.enqueue(new DownloadCallback(listener, range, storagePath, autoRename));
        } else {
            // 同步请求
            try {
                // Blocks the calling thread until the response headers arrive; writeResponse then
                // reads the whole body on this same thread.
                okhttp3.Response response = call.execute();

                writeResponse(response, listener, range, storagePath, autoRename);
            } catch (IOException e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }

    /**
     * Has no effect before start() has created a call, or after the call was already cancelled.
     */
    public void cancal() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    public static class Range {
        long start, end;

        public Range(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Keeps the options as they were when start() ran, so later setter calls on the Download do
     * not alter a request that is already enqueued.
     */
    static final class DownloadCallback implements Callback {

        ProgressListener listener;
        String storagePath;
        Range range;
        boolean autoRename;

        DownloadCallback(ProgressListener listener, Range range, String storagePath, boolean autoRename) {
            this.listener = listener;
            this.storagePath = storagePath;
            this.range = range;
            this.autoRename = autoRename;
        }

        @Override
        public final void onResponse(Call call, okhttp3.Response response) throws IOException {
            writeResponse(response, listener, range, storagePath, autoRename);
        }

        @Override
        public final void onFailure(Call call, IOException e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Takes the text after filename= up to the next ';' or the end of the header, URL-decodes it
     * as UTF-8, strips surrounding quotes and drops any leading path. It returns null when the
     * header is missing, when the key is absent or at position zero, or when the value is empty.
     * Example: attachment; filename="docs/a%20b.txt" decodes to "docs/a b.txt", which becomes
     * docs/a b.txt and then a b.txt.
     */
    private static String getFileName(okhttp3.Response response) {
        final String CONTENT_DISPOSITION = "Content-Disposition";
        String header = response.header(CONTENT_DISPOSITION);
        String filename = null;
        if (!TextUtils.isEmpty(header)) {
            final String KEY_EQUALS = "filename=";
            int startIndex = header.indexOf(KEY_EQUALS);
            if (startIndex > 0) {
                int endIndex = header.indexOf(";", startIndex + KEY_EQUALS.length());
                if (endIndex < 0) {
                    endIndex = header.length();
                }
                if (endIndex > startIndex + KEY_EQUALS.length()) {
                    try {
                        filename = URLDecoder.decode(header.substring(startIndex + KEY_EQUALS.length(), endIndex), "UTF-8");
                        if (filename.startsWith("\"") && filename.endsWith("\"")) {
                            filename = filename.substring(1, filename.length() - 1);
                        }
                        if (filename.contains("/")) {
                            //remove '/' char
                            filename = filename.substring(filename.lastIndexOf("/") + 1);
                        }
                    } catch (UnsupportedEncodingException e) {
                        Logger.t(Tag.TAG).w("getResponseFileName catch an exception: %s", e.getMessage());
                    }
                }

            }
        }
        return filename;
    }

    /**
     * In async mode this runs on an OkHttp thread; in sync mode it runs on the caller's thread.
     * Any IOException, including the one thrown here for a code outside 2xx, is reported as a last
     * onProgress with the bytes read so far, followed by onError.
     */
    private static void writeResponse(okhttp3.Response response, ProgressListener listener, Range range, String storagePath, boolean autoRename) {
        FileOutputStream fileOutputStream = null;
        InputStream is = null;
        long contentLength = 0;
        long readLength = 0;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected response code " + response.code());
            }
            ResponseBody body = response.body();
            is = body.byteStream();

            File file;
            if (autoRename) {
                String fileName = getFileName(response);
                if (TextUtils.isEmpty(fileName)) {
                    file = new File(storagePath);
                } else {
                    File outFile = new File(storagePath);
                    file = new File(outFile.getParent(), fileName);
                }
            } else {
                file = new File(storagePath);
            }

            // Missing parent directories are created before the file. If the file cannot be
            // opened, FileOutputStream throws, and that error goes to the catch below.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            // 带上游标
            if (range != null && range.start > 0 && response.code() == 206) {
                // Appends only when resuming from a nonzero start and the server sent partial
                // content, so earlier bytes stay in front. Otherwise the file is truncated.
                fileOutputStream = new FileOutputStream(file, true);
            } else {
                fileOutputStream = new FileOutputStream(file, false);
            }

            contentLength = body.contentLength();
            // lastCall starts at 0, so the first chunk reports progress right away. After that,
            // onProgress fires at most once per 1000 ms, with false as its last argument.
            long lastCall = 0;
            int len = 0;
            byte[] buf = new byte[8192];

            // 读取写入文件
            while ((len = is.read(buf)) != -1) {
                readLength += len;
                fileOutputStream.write(buf, 0, len);

                if (listener != null) {
                    long current = System.currentTimeMillis();
                    if (current - lastCall >= 1000) {
                        listener.onProgress(readLength, contentLength, false);
                        lastCall = current;
                    }
                }
            }

            // The final onProgress with true is sent only when the byte count equals the body's
            // content length. Any other count, for example when the connection closes early, is
            // reported as an EOFException instead.
            if (readLength == contentLength) {
                if (listener != null) {
                    listener.onProgress(readLength, contentLength, true);
                }
            } else {
                if (listener != null) {
                    listener.onError(new EOFException("Read length do not match content length"));
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onProgress(readLength, contentLength, false);
                listener.onError(e);
            }
        } finally {
            // Closing the response also releases the body stream read above, which is why is is
            // not closed separately.
            response.close();

            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }

            } catch (IOException e) {
                Logger.t(Tag.TAG).e(e, "Close file catch an exception");
            }
        }
    }
}
