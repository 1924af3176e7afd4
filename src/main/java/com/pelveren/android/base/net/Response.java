package com.pelveren.android.base.net;

import java.io.IOException;

/**
 * An HTTP answer with its body read at once; toString gives the body.
 */
public class Response {
    private final int code;
    private final String body;

    public Response(okhttp3.Response response) throws IOException {
        try (okhttp3.Response r = response) {
            code = r.code();
            body = r.body() == null ? "" : r.body().string();
        }
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        return body;
    }
}
