package net.zalrorix.sdk.interceptor.request;

import app.config.HttpDnsConfig;
import app.interceptor.Interceptor;

/**
 * Adds the headers that the config request is sent with.
 */
public class HeaderInterceptor implements Interceptor<HttpDnsConfig> {

    @Override
    public HttpDnsConfig intercept(Chain<HttpDnsConfig> chain) {
        // Put into the options' own header map before proceed, so later steps send it; it replaces
        // any earlier Accept.
        chain.getRequest().getOptions().getHeaders().put("Accept", "application/json");
        return chain.proceed();
    }

    @Override
    public String getName() {
        return "header";
    }
}
