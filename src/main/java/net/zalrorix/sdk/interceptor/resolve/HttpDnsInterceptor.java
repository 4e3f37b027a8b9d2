package net.zalrorix.sdk.interceptor.resolve;

import app.config.HttpDnsConfig;
import app.config2.DnsOptions;
import app.interceptor.Interceptor;
import net.zalrorix.sdk.response.DnsResponse;

/**
 * Keeps the request's server only when HTTP DNS applies: not forbidden, host not black listed and
 * an account configured; else clears it, so the result step passes on without asking.
 */
public class HttpDnsInterceptor implements Interceptor<DnsResponse> {

    @Override
    public DnsResponse intercept(Chain<DnsResponse> chain) {
        HttpDnsConfig config = chain.getRequest().getConfig();
        DnsOptions options = chain.getRequest().getOptions();
        // The black list matches the host exactly. The cleared server stays cleared on these
        // options, including for Dispatcher's retry.
        if (!config.isEnabled() || config.getBlackListItems().contains(options.getHost()) || !config.isAccountConfigured()) {
            options.setServerIp(null);
        }
        DnsResponse response = chain.proceed();
        chain.setResult(this, response);
        return response;
    }

    @Override
    public String getName() {
        return "http";
    }
}
