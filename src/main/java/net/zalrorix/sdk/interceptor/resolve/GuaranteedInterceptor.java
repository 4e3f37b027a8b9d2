/*
 * Runs the later steps first. Only if they fail or give null, and guaranteed IPs are enabled, does
 * it answer the host's guaranteed IPs from the config, with TTL 0 and code 0. If no IPs are listed
 * for the host, the failed answer goes back unchanged.
 */
package net.zalrorix.sdk.interceptor.resolve;

import app.config.HttpDnsConfig;
import app.interceptor.Interceptor;
import net.zalrorix.sdk.net.DnsAnswer;
import net.zalrorix.sdk.response.DnsResponse;
import net.zalrorix.sdk.util.DomainUtils;

/**
 * When the following steps give no answer, answers the host's guaranteed IPs if the config
 * enables them.
 */
public class GuaranteedInterceptor implements Interceptor<DnsResponse> {

    @Override
    public DnsResponse intercept(Chain<DnsResponse> chain) {
        DnsResponse response = chain.proceed();
        HttpDnsConfig config = chain.getRequest().getConfig();
        if ((response == null || !response.isSuccess()) && config.isIpDirectGuaranteedEnabled()) {
            String host = chain.getRequest().getOptions().getHost();
            String[] ips = DomainUtils.splitToArray(config.getGuaranteedIps(host));
            if (ips.length > 0) {
                response = DnsResponse.success(new DnsAnswer(host, ips, 0), 0);
            }
        }
        chain.setResult(this, response);
        return response;
    }

    @Override
    public String getName() {
        return "guaranteed";
    }
}
