/*
 * Read-only view that a call gives its interceptor chain: network, TLS socket factory, hostname
 * verifier, observer, config and per-request options.
 */
package net.zalrorix.call;

import app.interceptor.Observer;
import app.config.HttpDnsConfig;
import net.zalrorix.sdk.net.DnsNetwork;
import app.config2.DnsOptions;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * <p>解析请求上下文</p>
 */
public interface CallContext<T> {

  DnsNetwork getNetwork();

  SSLSocketFactory getSocketFactory();

  Observer<T> getListener();

  HttpDnsConfig getConfig();

  DnsOptions getOptions();

  HostnameVerifier getHostnameVerifier();


}
