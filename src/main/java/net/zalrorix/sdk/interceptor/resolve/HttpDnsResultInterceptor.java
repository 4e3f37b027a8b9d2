/*
 * Asks the HTTP DNS server through the provider, unless an earlier step cleared the server, in
 * which case it only passes on. From a successful answer it drops every IP that equals or matches
 * an error entry, and if none is left the answer becomes a failure. Only a failure lets the later
 * steps run, and their answer is returned unless it is null.
 */
package net.zalrorix.sdk.interceptor.resolve;

import app.interceptor.Interceptor;
import net.zalrorix.sdk.net.DnsAnswer;
import net.zalrorix.sdk.response.DnsResponse;
import net.zalrorix.sdk.response.provider.DnsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the request's HTTP DNS server through the provider and drops the answer's error IPs; on
 * failure the following steps answer.
 */
public class HttpDnsResultInterceptor implements Interceptor<DnsResponse> {
    private final DnsProvider provider;

    public HttpDnsResultInterceptor(DnsProvider provider) {
        this.provider = provider;
    }

    @Override
    public DnsResponse intercept(Chain<DnsResponse> chain) {
        if (chain.getRequest().getOptions().getServerIp() == null) {
            return chain.proceed();
        }
        DnsResponse response = provider.resolve(chain.getRequest());
        if (response.isSuccess()) {
            response = dropErrorIps(response, chain.getRequest().getConfig().getErrorIps());
        }
        chain.setResult(this, response);
        if (response.isSuccess()) {
            return response;
        }
        DnsResponse next = chain.proceed();
        return next != null ? next : response;
    }

    private DnsResponse dropErrorIps(DnsResponse response, String[] errorIps) {
        DnsAnswer answer = response.getAnswer();
        List<String> ips = new ArrayList<>();
        for (String ip : answer.getResults()) {
            boolean error = false;
            for (String item : errorIps) {
                error |= ip.equals(item) || ip.matches(item);
            }
            if (!error) {
                ips.add(ip);
            }
        }
        if (ips.isEmpty()) {
            // The failure keeps the server's response code.
            return DnsResponse.failure(response.getResponseCode(), "every ip is an error ip");
        }
        return DnsResponse.success(new DnsAnswer(answer.getHost(), ips.toArray(new String[0]), answer.getTtl()), response.getResponseCode());
    }

    @Override
    public String getName() {
        return "http-result";
    }
}
