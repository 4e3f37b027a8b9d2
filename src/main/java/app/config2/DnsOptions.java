package app.config2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Where one request goes and what it sends; the values no subclass sets stay at their defaults.
 */
public abstract class DnsOptions {
    private final int scheme;
    private final Map<String, String> headers = new HashMap<>();
    private String serverIp;
    /**
     * 1 makes RetryInterceptor look up once, since the count includes the first lookup.
     */
    private int retryCount = 1;
    /**
     * Protected so RequestOptions can swap in its signed params.
     */
    protected Map<String, String> params = new HashMap<>();

    /**
     * scheme 1 is http, 2 https; the server is the one the context gives for it now.
     */
    public DnsOptions(ConfigContext context, int scheme) {
        this.scheme = scheme;
        // The server is taken once here, so a later config change does not move an existing
        // request.
        this.serverIp = context.getServerIp(scheme);
    }

    /**
     * These defaults hold for requests that are not host resolves; RequestOptions overrides them.
     */
    public String getHost() {
        return null;
    }

    public int getQueryType() {
        return 0;
    }

    public boolean isForceHttp() {
        return false;
    }

    public boolean isRetry() {
        return false;
    }

    public boolean isLocalDnsOnly() {
        return false;
    }

    public boolean isHttpDnsOnly() {
        return false;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getConnectTimeout() {
        // 5 s, i.e. 5000 ms, for both connect and read.
        return TimeUnit.SECONDS.toMillis(5);
    }

    public long getReadTimeout() {
        return TimeUnit.SECONDS.toMillis(5);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Null once the request is not to be sent to a server.
     */
    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    /**
     * The address of path on this request's server, e.g. http://127.0.0.1:8080/d.
     */
    public String getUrl(String path) {
        return (scheme == 2 ? "https://" : "http://") + serverIp + path;
    }
}
