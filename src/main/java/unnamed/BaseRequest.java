/*
 * Abstract fluent builder for HTTP requests. The constructor seeds insertion-ordered parameter and
 * header maps from the XHttp instance's common values. Chained setters then add, remove or clear
 * entries and set the async flag, each returning this cast to R so chains keep the subclass type.
 * Subclasses turn the collected url, params, headers and flag into an Observable of Response in
 * build().
 */
package unnamed;

import com.pelveren.android.base.net.Response;
import com.pelveren.android.base.net.XHttp;

import io.reactivex.Observable;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseRequest<R extends BaseRequest> {

    protected XHttp xHttp;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected String url;
    protected boolean async = true;

    protected BaseRequest(XHttp xHttp, String url) {
        this.xHttp = xHttp;
        this.params = new LinkedHashMap<>();
        this.headers = new LinkedHashMap<>();
        this.url = url;
        // Null checks let XHttp supply no common values; putAll copies the entries, so per-request
        // edits never touch the shared maps.
        if (xHttp.commonParams() != null) {
            this.params.putAll(xHttp.commonParams());
        }
        if (xHttp.commonHeaders() != null) {
            this.headers.putAll(xHttp.commonHeaders());
        }
    }


    @SuppressWarnings("unchecked")
    public R param(String key, String value) {
        // Putting an existing key replaces its value, including one copied from the common
        // parameters, and LinkedHashMap keeps the key's original position.
        this.params.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R param(Map<String, String> params) {
        this.params.putAll(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R removeParam(String key) {
        this.params.remove(key);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R removeAllParam() {
        // This also drops the common parameters, since they were copied into this same map.
        this.params.clear();
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R header(String key, String value) {
        this.headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R header(Map<String, String> headers) {
        this.headers.putAll(headers);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R removeHeader(String key) {
        this.headers.remove(key);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R removeAllHeader() {
        this.headers.clear();
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R async(boolean async) {
        this.async = async;
        return (R) this;
    }

    /**
     * The base class never sends anything itself; all request state reaches the network only
     * through a subclass's build().
     */
    public abstract Observable<Response> build();
}
