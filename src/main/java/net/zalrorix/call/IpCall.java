/*
 * Resolves a host by assembling an interceptor list from the request options and the config's
 * strategy value, then running it as a chain with this call as context. The options are checked
 * first, retry or not and then local-only or HTTP-only; only when neither restricts the request
 * does config.getFirstEnable pick the order. In retry mode the retry count is written into the
 * shared options object before the chain runs, so interceptors can read it there. selectProvider
 * maps the config's provider code to the provider object given to HttpDnsResultInterceptor.
 */
package net.zalrorix.call;

import app.interceptor.Interceptor;
import app.interceptor.Observer;
import app.interceptor.RealChain;
import app.config.HttpDnsConfig;
import net.zalrorix.sdk.dispatch.Dispatcher;
import net.zalrorix.sdk.interceptor.resolve.CacheInterceptor;
import net.zalrorix.sdk.interceptor.resolve.CallServerInterceptor;
import net.zalrorix.sdk.interceptor.resolve.GuaranteedInterceptor;
import net.zalrorix.sdk.interceptor.resolve.HttpDnsInterceptor;
import net.zalrorix.sdk.interceptor.resolve.HttpDnsResultInterceptor;
import net.zalrorix.sdk.interceptor.resolve.LocalDnsInterceptor;
import net.zalrorix.sdk.interceptor.retry.RetryInterceptor;
import net.zalrorix.sdk.log.Logger;
import app.config2.DnsOptions;
import net.zalrorix.sdk.response.DnsResponse;
import net.zalrorix.sdk.response.provider.AliDnsProvider;
import net.zalrorix.sdk.response.provider.BaiduDnsProvider;
import net.zalrorix.sdk.response.provider.DefaultDnsProvider;
import net.zalrorix.sdk.response.provider.DnsProvider;
import net.zalrorix.sdk.response.provider.InHouseDnsProvider;
import net.zalrorix.sdk.response.provider.TencentDnsProvider;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * <p>Dns请求{@link DnsResponse}
 */
public class IpCall extends AbstractDnsCall<DnsResponse> {

  /**
   * Call that resolves a host by building an interceptor chain from the options and the config
   * strategy.
   */
  public IpCall(Dispatcher dispatcher, DnsOptions options, HttpDnsConfig config,
                SSLSocketFactory socketFactory, HostnameVerifier hostnameVerifier, Observer<DnsResponse> listener) {
    super(dispatcher, options, config, socketFactory, hostnameVerifier, listener);
  }

  @Override
  public DnsResponse doExecute() {
    List<Interceptor<DnsResponse>> interceptors = new ArrayList<>();

    // Every branch puts CacheInterceptor first. The non-retry branches follow it with
    // LocalDnsInterceptor, while the retry branches put RetryInterceptor in that slot.
    if (!options.isRetry()) {
      // 非重试逻辑
      if (options.isLocalDnsOnly()) {
        // 根据请求配置调整
        if (Logger.debugEnabled) {
          Logger.debug("IpCall", "request: only localDns allowed");
        }
        interceptors.add(new CacheInterceptor());
        interceptors.add(new LocalDnsInterceptor());
        interceptors.add(new GuaranteedInterceptor());
      } else if (options.isHttpDnsOnly()) {
        if (Logger.debugEnabled) {
          Logger.debug("IpCall", "request: given mode only httpDns");
        }
        interceptors.add(new CacheInterceptor());
        interceptors.add(new LocalDnsInterceptor());
        interceptors.add(new HttpDnsInterceptor());
        // selectProvider runs only in branches that add HttpDnsResultInterceptor, so local-only
        // chains never read the provider code.
        interceptors.add(new HttpDnsResultInterceptor(selectProvider()));
      } else {
        // 根据策略调整
        int firstEnable = config.getFirstEnable();
        // The strategies differ in where HttpDnsInterceptor and its result step sit relative to
        // GuaranteedInterceptor: 0 leaves them out, 1 puts them after it and 2 before it. All
        // three end with CallServerInterceptor. A firstEnable outside 0 to 2 adds nothing, so the
        // list stays empty.
        if (firstEnable == 0) {
          if (Logger.debugEnabled) {
            Logger.debug("IpCall", "strategy: only localDns");
          }
          interceptors.add(new CacheInterceptor());
          interceptors.add(new LocalDnsInterceptor());
          interceptors.add(new GuaranteedInterceptor());
          interceptors.add(new CallServerInterceptor());
        } else if (firstEnable == 1) {
          if (Logger.debugEnabled) {
            Logger.debug("IpCall", "strategy: localDns to httpDns");
          }
          interceptors.add(new CacheInterceptor());
          interceptors.add(new LocalDnsInterceptor());
          interceptors.add(new GuaranteedInterceptor());
          interceptors.add(new HttpDnsInterceptor());
          interceptors.add(new HttpDnsResultInterceptor(selectProvider()));
          interceptors.add(new CallServerInterceptor());
        } else if (firstEnable == 2) {
          if (Logger.debugEnabled) {
            Logger.debug("IpCall", "strategy: httpDns to localDns");
          }
          interceptors.add(new CacheInterceptor());
          interceptors.add(new LocalDnsInterceptor());
          interceptors.add(new HttpDnsInterceptor());
          interceptors.add(new HttpDnsResultInterceptor(selectProvider()));
          interceptors.add(new GuaranteedInterceptor());
          interceptors.add(new CallServerInterceptor());
        }
      }
    } else {
      // 重试逻辑
      if (options.isLocalDnsOnly()) {
        // 根据请求配置调整
        if (Logger.debugEnabled) {
          Logger.debug("IpCall", "[Retry]request: only localDns allowed");
        }
        // The retry count is set on the options before the list is built: 2 for local-only and
        // strategy 0, and 6 for strategies 1 and 2.
        options.setRetryCount(2);
        interceptors.add(new CacheInterceptor());
        interceptors.add(new RetryInterceptor());
        interceptors.add(new GuaranteedInterceptor());
      } else {
        // 根据策略调整
        int firstEnable = config.getFirstEnable();
        if (firstEnable == 0) {
          if (Logger.debugEnabled) {
            Logger.debug("IpCall", "[Retry]strategy: only localDns");
          }
          options.setRetryCount(2);
          interceptors.add(new CacheInterceptor());
          interceptors.add(new RetryInterceptor());
          interceptors.add(new GuaranteedInterceptor());
          interceptors.add(new CallServerInterceptor());
        } else if (firstEnable == 1) {
          if (Logger.debugEnabled) {
            Logger.debug("IpCall", "[Retry]strategy: localDns to httpDns");
          }
          options.setRetryCount(6);
          interceptors.add(new CacheInterceptor());
          interceptors.add(new RetryInterceptor());
          interceptors.add(new GuaranteedInterceptor());
          interceptors.add(new HttpDnsInterceptor());
          interceptors.add(new HttpDnsResultInterceptor(selectProvider()));
          interceptors.add(new CallServerInterceptor());
        } else if (firstEnable == 2) {
          if (Logger.debugEnabled) {
            Logger.debug("IpCall", "[Retry]strategy: httpDns to localDns");
          }
          options.setRetryCount(6);
          interceptors.add(new CacheInterceptor());
          interceptors.add(new RetryInterceptor());
          interceptors.add(new HttpDnsInterceptor());
          interceptors.add(new HttpDnsResultInterceptor(selectProvider()));
          interceptors.add(new GuaranteedInterceptor());
          interceptors.add(new CallServerInterceptor());
        }
      }
    }
    // Index 0 points the chain at the first entry of the list built above.
    RealChain<DnsResponse> chain = new RealChain<>(interceptors, 0, this);
    return chain.proceed();
  }

  /**
   * Reads the provider code on each call, so each HttpDnsResultInterceptor gets a new instance.
   * Codes 1 to 4 each map to their own provider class, and any other value, including 0 or a
   * negative one, falls back to DefaultDnsProvider.
   */
  private DnsProvider selectProvider() {
    int provider = config.getProvider();
    switch (provider) {
      case 1:
        return new InHouseDnsProvider();
      case 2:
        return new AliDnsProvider();
      case 3:
        return new TencentDnsProvider();
      case 4:
        return new BaiduDnsProvider();
      default:
        return new DefaultDnsProvider();
    }
  }
}
