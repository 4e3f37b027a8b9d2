package net.zalrorix.sdk.interceptor.retry;

import app.config2.DnsOptions;
import net.zalrorix.sdk.interceptor.resolve.LocalDnsInterceptor;
import net.zalrorix.sdk.response.DnsResponse;

/**
 * The system resolver of a retry call: asks up to the options' retry count times.
 */
public class RetryInterceptor extends LocalDnsInterceptor {

    @Override
    protected DnsResponse lookup(DnsOptions options) {
        DnsResponse response = super.lookup(options);
        // Lookups total max(1, retry count) and stop at the first success; e.g. a count of 3
        // allows three.
        for (int i = 1; i < options.getRetryCount() && !response.isSuccess(); i++) {
            response = super.lookup(options);
        }
        return response;
    }
}
