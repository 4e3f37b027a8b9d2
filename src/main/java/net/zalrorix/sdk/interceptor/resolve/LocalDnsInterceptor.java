/*
 * Resolves through the system resolver with InetAddress.getAllByName, and HTTP-DNS-only requests
 * skip it. With firstEnable 2 and a request that is not local-only, the later steps go first; only
 * if they fail is the system answer looked up, and it is returned whatever it is. In every other
 * case the system answers first, and the later steps run only after it fails.
 */
package net.zalrorix.sdk.interceptor.resolve;

import app.config2.DnsOptions;
import app.interceptor.Interceptor;
import net.zalrorix.sdk.net.DnsAnswer;
import net.zalrorix.sdk.response.DnsResponse;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The system resolver: asked first for strategies 0 and 1 and local-only requests, after the
 * following steps failed for strategy 2, never for HTTP-DNS-only requests.
 */
public class LocalDnsInterceptor implements Interceptor<DnsResponse> {

    @Override
    public DnsResponse intercept(Chain<DnsResponse> chain) {
        DnsOptions options = chain.getRequest().getOptions();
        if (options.isHttpDnsOnly()) {
            return chain.proceed();
        }
        DnsResponse next = null;
        if (!options.isLocalDnsOnly() && chain.getRequest().getConfig().getFirstEnable() == 2) {
            next = chain.proceed();
            if (next != null && next.isSuccess()) {
                return next;
            }
        }
        DnsResponse response = lookup(options);
        chain.setResult(this, response);
        // next is non-null only when the later steps already ran and failed, so they are not run a
        // second time.
        if (response.isSuccess() || next != null) {
            return response;
        }
        next = chain.proceed();
        return next != null ? next : response;
    }

    protected DnsResponse lookup(DnsOptions options) {
        try {
            // Every address the resolver gives is kept, in its order, and the answer gets TTL 0
            // and response code 0.
            InetAddress[] addresses = InetAddress.getAllByName(options.getHost());
            String[] ips = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                ips[i] = addresses[i].getHostAddress();
            }
            return DnsResponse.success(new DnsAnswer(options.getHost(), ips, 0), 0);
        } catch (UnknownHostException e) {
            return DnsResponse.failure(0, e.toString());
        }
    }

    @Override
    public String getName() {
        return "local";
    }
}
