/*
 * Builds a GET request from the URL, query parameters and headers held in BaseRequest, and wraps
 * the OkHttp Call in an Observable. build() first merges the parameters into the URL's query
 * string and writes the result back into this.url. It then copies each header and creates the call
 * on XHttp's shared client.
 */
package com.pelveren.android.base.net;

import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.Observable;

import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import unnamed.BaseRequest;
import unnamed.CallObservable;
import unnamed.SyncCallObservable;

public class Get extends BaseRequest<Get> {

    Get(XHttp xHttp, String url) {
        super(xHttp, url);
    }

    @Override
    public Observable<Response> build() {

        String url = this.url;
        Map<String, String> params = this.params;

        // An empty or null URL becomes null, and no parameters are appended to it.
        if (TextUtils.isEmpty(url)) {
            url = null;
        } else if (params != null && !params.isEmpty()) {
            // 拼接参数
            StringBuilder paramBuilder = new StringBuilder();
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                // Keys and values are URL encoded before appending. {a=1, b=2} gives a=1&b=2.
                paramBuilder.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue())).append("&");
            }
            // 删除尾部多余的&符号
            paramBuilder.deleteCharAt(paramBuilder.length() - 1);

            String safeUrl = url.trim();
            int length = safeUrl.length();
            int query = safeUrl.indexOf("?");

            if (query >= 0) {
                // length is decremented to the last index, so this branch is taken only when '?'
                // is the final character.
                if (--length == query) {
                    // 问号在尾部
                    safeUrl += paramBuilder.toString();
                } else {
                    // 使用&符对参数进行拼接
                    safeUrl = safeUrl + "&" + paramBuilder.toString();
                }
            } else {
                safeUrl = safeUrl + "?" + paramBuilder.toString();
            }

            url = safeUrl;
        }

        // The composed URL replaces the field, so any later read of this.url sees it with the
        // parameters already included.
        this.url = url;

        Request.Builder builder = new Request.Builder();

        // 拼接最终的url
        builder.url(url).get();
        Map<String, String> headers = this.headers;
        if (headers != null && !headers.isEmpty()) {
            Iterator iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        Call call = xHttp.client.newCall(builder.build());

        // The async flag picks between the two wrappers. The call is only created here and is not
        // sent yet.
        if (async) {
            // 异步请求
            return new CallObservable(call);
        } else {
            // 同步请求
            return new SyncCallObservable(call);
        }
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
}
