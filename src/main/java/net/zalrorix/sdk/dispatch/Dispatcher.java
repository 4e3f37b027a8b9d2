/*
 * Runs the SDK's calls: resolves run synchronously on the calling thread, while enqueued calls and
 * submitted runnables go to a cached thread pool. setup must come before resolve, because resolve
 * reads the call factory's context, scheme, params and config. Each resolve call gets a fresh
 * monitor listener over the collector; executed and finished only log.
 */
package net.zalrorix.sdk.dispatch;

import analytics.collect.BaseCollector;
import app.config2.RequestOptions;
import net.zalrorix.call.AbstractDnsCall;
import net.zalrorix.call.IpCall;
import net.zalrorix.monitor.DnsMonitorListener;
import net.zalrorix.sdk.log.Logger;
import net.zalrorix.sdk.net.DnsNetwork;
import net.zalrorix.sdk.response.DnsResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs the SDK's calls: resolves on the caller's thread, config calls and submitted work on one
 * executor.
 */
public class Dispatcher {
    /**
     * A cached pool reuses idle threads and starts a new one whenever all are busy, so queued work
     * does not wait behind a single worker.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final DnsNetwork network = new DnsNetwork();
    private CallFactory callFactory;
    private BaseCollector collector;

    /**
     * Called by the start once the config and params exist.
     */
    public void setup(CallFactory callFactory, BaseCollector collector) {
        this.callFactory = callFactory;
        this.collector = collector;
    }

    public CallFactory getCallFactory() {
        return callFactory;
    }

    public DnsNetwork getNetwork() {
        return network;
    }

    public void submit(NamedRunnable runnable) {
        executor.execute(runnable);
    }

    public void enqueue(AbstractDnsCall<?>.AsyncCall call) {
        executor.execute(call);
    }

    public void executed(AbstractDnsCall<?> call) {
        if (Logger.debugEnabled) {
            Logger.debug("Dispatcher", "executed call for " + call.getOptions().getHost());
        }
    }

    public void finished(AbstractDnsCall<?>.AsyncCall call) {
        if (Logger.debugEnabled) {
            Logger.debug("Dispatcher", "finished async call");
        }
    }

    public DnsResponse resolve(String host) {
        return resolve(host, false, false);
    }

    /**
     * A failed answer is asked once more through the retry chains; null when the strategy gives no
     * chain.
     */
    public DnsResponse resolve(String host, boolean localDnsOnly, boolean httpDnsOnly) {
        // Options are built fresh for each resolve, so the scheme and server follow the config as
        // it stands now.
        RequestOptions options = new RequestOptions(callFactory.context, callFactory.getScheme(), callFactory.params,
                host, localDnsOnly, httpDnsOnly);
        DnsResponse response = newCall(options).execute();
        if (response == null || !response.isSuccess()) {
            // At most two calls are made. The retry reuses the same options object, now flagged as
            // a retry, so anything the first call set on it carries over. The retry's answer is
            // returned even if it fails too.
            options.setRetry(true);
            response = newCall(options).execute();
        }
        return response;
    }

    private IpCall newCall(RequestOptions options) {
        return new IpCall(this, options, callFactory.config, HttpsURLConnection.getDefaultSSLSocketFactory(),
                HttpsURLConnection.getDefaultHostnameVerifier(), new DnsMonitorListener(collector));
    }
}
