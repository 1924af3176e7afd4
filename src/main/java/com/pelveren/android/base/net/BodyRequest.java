/*
 * Adds request-body state on top of BaseRequest for requests that send data: a plain string, a
 * JSON string, raw bytes and named files. Each inherited builder method is overridden only to call
 * the parent and return this cast to R, so a chain such as post(url).param(...).json(...) keeps
 * the subclass type and can reach the body methods. The body fields are package-visible and are
 * read by a subclass's build(), which decides which of them becomes the body that is sent.
 */
package com.pelveren.android.base.net;

import io.reactivex.Observable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.BaseRequest;

public abstract class BodyRequest<R extends BodyRequest> extends BaseRequest<BodyRequest> {

    /**
     * Created lazily by the first files() call and stays null when no file was added.
     * LinkedHashMap keeps files in the order they were added, and a repeated key replaces the
     * earlier file.
     */
    Map<String, File> files;
    String stringBody;
    String jsonBody;
    byte[] byteBody;

    BodyRequest(XHttp xHttp, String url) {
        super(xHttp, url);
    }


    /**
     * The cast to R is unchecked; it is correct as long as each subclass names itself as R, as
     * Post does with BodyRequest<Post>.
     */
    @SuppressWarnings("unchecked")
    @Override
    public R param(String key, String value) {
        super.param(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R param(Map<String, String> params) {
        super.param(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R removeParam(String key) {
        super.removeParam(key);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R removeAllParam() {
        super.removeAllParam();
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R header(String key, String value) {
        super.header(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R header(Map<String, String> headers) {
        super.header(headers);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R removeHeader(String key) {
        super.removeHeader(key);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R removeAllHeader() {
        super.removeAllHeader();
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R async(boolean async) {
        super.async(async);
        return (R) this;
    }

    // ---------------- 传递值给service

    @SuppressWarnings("unchecked")
    public R string(String stringBody) {
        this.stringBody = stringBody;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R json(String jsonBody) {
        this.jsonBody = jsonBody;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R byteStream(byte[] byteBody) {
        this.byteBody = byteBody;
        return (R) this;
    }


    @SuppressWarnings("unchecked")
    public R files(String key, File file) {
        if (files == null) {
            files = new LinkedHashMap<>();
        }
        files.put(key, file);

        return (R) this;
    }

    /**
     * Merges into the existing map, so files from earlier calls stay unless the same key is given
     * again.
     */
    @SuppressWarnings("unchecked")
    public R files(Map<String, File> files) {
        if (this.files == null) {
            this.files = new LinkedHashMap<>();
        }
        this.files.putAll(files);

        return (R) this;
    }

    @Override
    public Observable<Response> build() {
        return null;
    }
}
