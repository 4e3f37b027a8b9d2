/*
 * Keeps successful answers in one static map that all instances share, keyed by host alone, and
 * answers from it until an entry's time runs out. A hit ends the chain at once. A miss runs the
 * later steps and stores their answer only if it succeeded, so failures are never stored.
 */
package net.zalrorix.sdk.interceptor.resolve;

import app.interceptor.Interceptor;
import net.zalrorix.sdk.response.DnsResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Answers from the successful answers of earlier resolves, each kept the config's cache time in
 * minutes.
 */
public class CacheInterceptor implements Interceptor<DnsResponse> {
    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    private static final class Entry {
        final DnsResponse response;
        final long expiresAt;

        Entry(DnsResponse response, long expiresAt) {
            this.response = response;
            this.expiresAt = expiresAt;
        }
    }

    @Override
    public DnsResponse intercept(Chain<DnsResponse> chain) {
        String host = chain.getRequest().getOptions().getHost();
        Entry entry = CACHE.get(host);
        // Expiry must be strictly later than now: with a cache time of 0 an entry expires as it is
        // made and is never served.
        if (entry != null && entry.expiresAt > System.currentTimeMillis()) {
            chain.setResult(this, entry.response);
            return entry.response;
        }
        DnsResponse response = chain.proceed();
        if (response != null && response.isSuccess()) {
            // The cache time is read from the config at store time; a cache time of 5 gives 300000
            // ms.
            long cacheTime = TimeUnit.MINUTES.toMillis(chain.getRequest().getConfig().getCacheTime());
            CACHE.put(host, new Entry(response, System.currentTimeMillis() + cacheTime));
        }
        chain.setResult(this, response);
        return response;
    }

    @Override
    public String getName() {
        return "cache";
    }
}
