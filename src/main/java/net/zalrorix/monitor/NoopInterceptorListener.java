/*
 * Implements the interceptor observer for config requests with every callback left empty, so a
 * chain that reports start, end and result events to it records nothing.
 */
package net.zalrorix.monitor;

import app.interceptor.Interceptor;
import app.interceptor.Interceptor.Chain;
import app.interceptor.Observer;
import app.config.HttpDnsConfig;

public class NoopInterceptorListener implements Observer<HttpDnsConfig> {
  @Override
  public void onIntercepted(Chain<HttpDnsConfig> chain, Interceptor<HttpDnsConfig> interceptor) {

  }

  @Override
  public void onIntercepting(Chain<HttpDnsConfig> chain, Interceptor<HttpDnsConfig> interceptor) {

  }

  @Override
  public void onResult(
      Chain<HttpDnsConfig> chain, Interceptor<HttpDnsConfig> interceptor,
      HttpDnsConfig httpDnsConfig) {

  }
}
