/*
 * Builds the config requests and their calls from the context, config and params that the start
 * creates. The three fields are package-visible, so Dispatcher.resolve builds its resolve options
 * from the same objects. Both kinds of call get the platform's default TLS socket factory and
 * hostname verifier.
 */
package net.zalrorix.sdk.dispatch;

import app.config.HttpDnsConfig;
import app.config2.ConfigContext;
import app.config2.ConfigRequest;
import app.interceptor.Observer;
import app.params.Params;
import net.zalrorix.call.HttpDnsCall;

import javax.net.ssl.HttpsURLConnection;

/**
 * Makes the config requests and their calls from what the start set up.
 */
public class CallFactory {
    final ConfigContext context;
    final HttpDnsConfig config;
    final Params params;

    public CallFactory(ConfigContext context, HttpDnsConfig config, Params params) {
        this.context = context;
        this.config = config;
        this.params = params;
    }

    /**
     * Read on every request, so a scheme change in the config applies to the next one: https gives
     * 2, anything else 1.
     */
    int getScheme() {
        return config.isHttpsScheme() ? 2 : 1;
    }

    public ConfigRequest newRequest() {
        return new ConfigRequest(context, getScheme(), params);
    }

    public HttpDnsCall newCall(Dispatcher dispatcher, ConfigRequest request, Observer<HttpDnsConfig> listener) {
        return new HttpDnsCall(dispatcher, request, config, HttpsURLConnection.getDefaultSSLSocketFactory(),
                HttpsURLConnection.getDefaultHostnameVerifier(), listener);
    }
}
