package app.config2;

import app.params.Params;

/**
 * Options of one resolve of one host, signed for the configured provider.
 */
public class RequestOptions extends DnsOptions {
    private final String host;
    private final boolean localDnsOnly;
    private final boolean httpDnsOnly;
    /**
     * Set by Dispatcher when the same options are used for the second call.
     */
    private boolean retry;

    public RequestOptions(ConfigContext context, int scheme, Params params, String host,
                          boolean localDnsOnly, boolean httpDnsOnly) {
        super(context, scheme);
        this.host = host;
        this.localDnsOnly = localDnsOnly;
        this.httpDnsOnly = httpDnsOnly;
        // Signed last, once host and flags are set, since the signer gets this object. setRetry
        // later does not re-sign.
        this.params = params.getSignedParams(this);
    }

    @Override
    public String getHost() {
        return host;
    }

    /**
     * Always the host that was asked; no backup domain is resolved in its place.
     */
    public boolean isMainDomain() {
        return true;
    }

    @Override
    public boolean isLocalDnsOnly() {
        return localDnsOnly;
    }

    @Override
    public boolean isHttpDnsOnly() {
        return httpDnsOnly;
    }

    @Override
    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }
}
