/*
 * Holds one configured OkHttpClient plus shared settings, and creates the Get, Post and Download
 * requests that send through that client. Instances come only from Builder. Its setters record the
 * timeout, the concurrency limits and the common headers and parameters, and its build() creates
 * the client and copies everything into the new XHttp. A single static logging interceptor at
 * BASIC level is added to each client built here and forwards its lines to Logger under the shared
 * tag.
 */
package com.pelveren.android.base.net;

import com.pelveren.android.base.logger.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class XHttp {

    private static XHttpLogger logger = new XHttpLogger();
    /**
     * Because this field is static, one interceptor instance is shared by all XHttp clients; BASIC
     * logs the request and response lines only.
     */
    private static HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(logger)
                    .setLevel(HttpLoggingInterceptor.Level.BASIC);

    // 公共部分
    private final long timeout;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final int maxRequests;
    private final int maxRequestsPerHost;
    // 可定制部分
    final okhttp3.OkHttpClient client;

    private XHttp(Builder builder) {
        this.headers = builder.commonHeaders;
        this.params = builder.commonParams;
        this.timeout = builder.connectTimeout;
        this.maxRequests = builder.maxRequests;
        this.maxRequestsPerHost = builder.maxRequestsPerHost;

        this.client = builder.client;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(XHttp http) {
        // A null argument gives a Builder with the default settings and empty maps.
        return null == http ? new Builder() : new Builder(http);
    }

    public final long timeout() {
        return timeout;
    }

    public final Map<String, String> commonParams() {
        return params;
    }

    public final Map<String, String> commonHeaders() {
        return headers;
    }

    public final int maxRequests() {
        return maxRequests;
    }

    public final int maxRequestsPerHost() {
        return maxRequestsPerHost;
    }

    public final Get get(String url) {
        return new Get(this, url);
    }

    public final Post post(String url) {
        return new Post(this, url);
    }

    public final Download download(String url) {
        return new Download(this, url);
    }

    private static boolean isDebug() {
        return true;
    }

    /**
     * Sends each line from the logging interceptor to Logger at info level under the XHttp tag.
     */
    static final class XHttpLogger implements HttpLoggingInterceptor.Logger {

        @Override
        public final void log(String message) {
            Logger.t(Tag.TAG).i(message);
        }
    }

    public static final class Builder {

        // 公共部分
        long connectTimeout = 10L;
        /**
         * Defaults: a connect timeout of 10 seconds, at most 10 requests in flight overall and 5
         * per host. buildClient ignores values of zero or less and leaves OkHttp's own settings in
         * place.
         */
        int maxRequests = 10, maxRequestsPerHost = 5;
        Map<String, String> commonHeaders, commonParams;

        // 可定制部分
        private OkHttpClient client;

        public Builder() {
            this.commonHeaders = new LinkedHashMap<>();
            this.commonParams = new LinkedHashMap<>();
        }

        Builder(XHttp http) {
            // The maps are shared rather than copied, so commonHeader or commonParam on this
            // Builder also changes them for the given XHttp. The client is not carried over, so
            // build() creates a new one.
            this.commonHeaders = http.headers;
            this.commonParams = http.params;
            this.connectTimeout = http.timeout;
            this.maxRequests = http.maxRequests;
            this.maxRequestsPerHost = http.maxRequestsPerHost;
        }


        public final Builder commonParam(String key, String value) {
            commonParams.put(key, value);

            return this;
        }

        public final Builder commonHeader(String key, String value) {
            commonHeaders.put(key, value);

            return this;
        }

        public final Builder connectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;

            return this;
        }

        public final Builder maxRequests(int maxRequests) {
            this.maxRequests = maxRequests;

            return this;
        }

        public final Builder maxRequestsPerHost(int maxRequestsPerHost) {
            this.maxRequestsPerHost = maxRequestsPerHost;

            return this;
        }

        private OkHttpClient buildClient() {
            // The client is made once per Builder, and later build() calls reuse it. Setters
            // changed after the first build() therefore no longer reach the client, though they
            // still reach the new XHttp's fields.
            if (client == null) {
                Dispatcher dispatcher = new Dispatcher();
                int limit = this.maxRequests;
                if (limit > 0 && limit < Integer.MAX_VALUE) {
                    dispatcher.setMaxRequests(limit);
                }
                limit = this.maxRequestsPerHost;
                if (limit > 0 && limit < Integer.MAX_VALUE) {
                    dispatcher.setMaxRequestsPerHost(limit);
                }
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.dispatcher(dispatcher)
                        .retryOnConnectionFailure(true); // 出现连接异常可以进行重试
                long timeout = this.connectTimeout;
                if (timeout > 0 && timeout < Long.MAX_VALUE) {
                    // The timeout is counted in seconds, so the default of 10 means 10 s, and it
                    // is set only for connecting, not for reads or writes.
                    builder.connectTimeout(timeout, TimeUnit.SECONDS);
                }

                builder.addInterceptor(loggingInterceptor);

                this.client = builder.build();
            }
            return this.client;
        }

        public final XHttp build() {
            client = buildClient();

            return new XHttp(this);
        }
    }

}
