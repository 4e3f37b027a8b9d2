/*
 * Ends the chain with a failure of code 0 that names the host. It never calls proceed, so it has
 * to be the last step.
 */
package net.zalrorix.sdk.interceptor.resolve;

import app.interceptor.Interceptor;
import net.zalrorix.sdk.response.DnsResponse;

/**
 * The last step, reached when no step before it answered.
 */
public class CallServerInterceptor implements Interceptor<DnsResponse> {

    @Override
    public DnsResponse intercept(Chain<DnsResponse> chain) {
        DnsResponse response = DnsResponse.failure(0, "no step answered for " + chain.getRequest().getOptions().getHost());
        chain.setResult(this, response);
        return response;
    }

    @Override
    public String getName() {
        return "call-server";
    }
}
