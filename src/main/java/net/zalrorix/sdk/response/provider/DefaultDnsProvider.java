package net.zalrorix.sdk.response.provider;

import app.config.HttpDnsConfig;
import net.zalrorix.call.CallContext;
import net.zalrorix.sdk.net.DnsAnswer;
import net.zalrorix.sdk.response.DnsResponse;

/**
 * For a provider code no service has: nothing is signed, so nothing is asked.
 */
public class DefaultDnsProvider extends DnsProvider {

    @Override
    public DnsResponse resolve(CallContext<DnsResponse> call) {
        // No request is sent, so the response code is 0.
        return DnsResponse.failure(0, "no http dns provider for code " + call.getConfig().getProvider());
    }

    @Override
    protected String getPath(HttpDnsConfig config) {
        // getPath and parse are never reached, since resolve is overridden and sends nothing.
        return null;
    }

    @Override
    protected DnsAnswer parse(HttpDnsConfig config, String host, String body) {
        return null;
    }
}
