/*
 * Builds a POST request whose body comes from the first of several sources set on BodyRequest,
 * then wraps the OkHttp Call in an Observable as Get does. build() copies the request's headers,
 * picks the body and creates the call on XHttp's shared client. The async flag decides which
 * wrapper is returned. File parts get a content type guessed from their file name.
 */
package com.pelveren.android.base.net;

import android.text.TextUtils;

import io.reactivex.Observable;

import java.io.File;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import unnamed.CallObservable;
import unnamed.SyncCallObservable;

public class Post extends BodyRequest<Post> {

    Post(XHttp xHttp, String url) {
        super(xHttp, url);
    }

    private Observable<Response> toObservable(Call call) {
        if (async) {
            // 异步请求
            return new CallObservable(call);
        } else {
            // 同步请求
            return new SyncCallObservable(call);
        }
    }

    /**
     * 判断文件的MIME type
     */
    private static MediaType guessMediaType(String path) {
        // Example: photo.png maps to image/png through the JDK's file name map, while an unknown
        // name falls back to application/octet-stream. Any '#' characters are removed before the
        // lookup.
        String fileNameMap = URLConnection.getFileNameMap().getContentTypeFor(path.replace("#", ""));
        String contentType = fileNameMap == null ? "application/octet-stream" : fileNameMap;
        return MediaType.parse(contentType);
    }

    @Override
    public Observable<Response> build() {
        Request.Builder builder = new Request.Builder();
        builder.url(this.url);

        Map<String, String> headers = this.headers;
        if (headers != null && !headers.isEmpty()) {
            Iterator iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        // Only one body is sent, chosen in this order: a non-empty string, then non-empty JSON,
        // then the byte array, then parameters (multipart when files are also set, otherwise a
        // form), then files alone, and finally an empty text/plain body. Example: with both
        // string() and json() set, only the string is sent.
        if (!TextUtils.isEmpty(stringBody)) {
            builder.post(RequestBody.create(stringBody, MediaType.parse("text/plain")));
        } else if (!TextUtils.isEmpty(jsonBody)) {
            // header() replaces any Content-Type or Accept copied from the request's headers
            // above, so a JSON body goes out with these two values.
            builder.header("Content-Type", "application/json");
            builder.header("Accept", "application/json");
            builder.post(RequestBody.create(jsonBody, MediaType.parse("application/json; charset=utf-8")));
        } else if (byteBody != null) {
            builder.post(RequestBody.create(byteBody, MediaType.parse("application/octet-stream")));
        } else if (params != null && !params.isEmpty()) { // 键值传递

            // The multipart body holds both kinds of data. Each parameter becomes a plain
            // form-data part, then each file becomes a part named by its key that carries the
            // file's own name and its guessed type, with files in the order they were added.
            if (files != null && !files.isEmpty()) {
                // 传递文件
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

                // 参数
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }

                // 文件
                Iterator<Map.Entry<String, File>> entryIterator = files.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, File> entry = entryIterator.next();
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue().getName(), RequestBody.create(entry.getValue(), guessMediaType(entry.getValue().getName())));
                }

                // 设置
                builder.post(multipartBuilder.build());
            } else {
                // Without files, the parameters go out as an application/x-www-form-urlencoded
                // form, and FormBody encodes each key and value.
                FormBody.Builder formBuilder = new FormBody.Builder();

                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    formBuilder.add(entry.getKey(), entry.getValue());
                }

                builder.post(formBuilder.build());
            }
        } else {

            // Reached when no string, JSON or bytes were set and the parameters are null or empty.
            if (files != null && !files.isEmpty()) {
                // 传递文件
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

                // 参数
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }

                // 文件
                Iterator<Map.Entry<String, File>> entryIterator = files.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, File> entry = entryIterator.next();
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue().getName(), RequestBody.create(entry.getValue(), guessMediaType(entry.getValue().getName())));
                }

                // 设置
                builder.post(multipartBuilder.build());
            } else {
                // 没有数据时提交空内容
                builder.post(RequestBody.create("", MediaType.parse("text/plain")));
            }
        }

        Call call = xHttp.client.newCall(builder.build());

        if (async) {
            // 异步请求
            return new CallObservable(call);
        } else {
            // 同步请求
            return new SyncCallObservable(call);
        }
    }
}
