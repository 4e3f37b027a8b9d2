/*
 * Fetches the HTTP DNS config by running a fixed two-step interceptor chain over this call.
 * Asynchronous use goes through the inherited enqueue, which runs the same doExecute through the
 * dispatcher.
 */
package net.zalrorix.call;

import app.interceptor.Interceptor;
import app.interceptor.Observer;
import app.interceptor.RealChain;
import app.config.HttpDnsConfig;
import net.zalrorix.sdk.dispatch.Dispatcher;
import net.zalrorix.sdk.interceptor.request.ConnectionInterceptor;
import net.zalrorix.sdk.interceptor.request.HeaderInterceptor;
import app.config2.DnsOptions;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * <p>Http请求{@link HttpDnsConfig}
 */
public class HttpDnsCall extends AbstractDnsCall<HttpDnsConfig> {

  public HttpDnsCall(Dispatcher dispatcher, DnsOptions options, HttpDnsConfig config,
                     SSLSocketFactory socketFactory, HostnameVerifier hostnameVerifier, Observer<HttpDnsConfig> listener) {
    super(dispatcher, options, config, socketFactory, hostnameVerifier, listener);
  }

  @Override
  public HttpDnsConfig doExecute() {
    // The chain starts at index 0, so HeaderInterceptor is reached before ConnectionInterceptor;
    // swapping the two adds swaps that order. The chain's proceed result is returned unchanged.
    List<Interceptor<HttpDnsConfig>> interceptors = new ArrayList<>();
    interceptors.add(new HeaderInterceptor());
    interceptors.add(new ConnectionInterceptor());
    RealChain<HttpDnsConfig> chain = new RealChain<>(interceptors, 0, this);
    return chain.proceed();
  }
}
