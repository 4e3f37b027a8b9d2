/*
 * Times the DNS phases of an interceptor chain and reports them as one analytics event.
 * onIntercepting pushes each interceptor and, for monitored phase names, a new DnsInfo record.
 * onResult fills the record on top of that stack. onIntercepted pops it, computes its costs and,
 * once no interceptor is open, sends every record collected. The callbacks share both stacks,
 * depth and lastMetrics, so they rely on start, result, end order per interceptor.
 */
package net.zalrorix.monitor;

import analytics.collect.BaseCollector;
import app.interceptor.Interceptor;
import app.interceptor.Interceptor.Chain;
import app.interceptor.Observer;
import app.config.HttpDnsConfig;
import net.zalrorix.sdk.interceptor.resolve.HttpDnsResultInterceptor;
import net.zalrorix.sdk.interceptor.retry.RetryInterceptor;
import net.zalrorix.sdk.log.Logger;
import analytics.collect.event.DnsInfo;
import analytics.collect.event.Event;
import net.zalrorix.sdk.net.DnsAnswer;
import app.config2.RequestOptions;
import net.zalrorix.sdk.response.DnsResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * <p>解析耗时监听</p>
 */
public class DnsMonitorListener implements Observer<DnsResponse> {
  private static final String TAG = "DnsInterceptorMonitor";
  private final BaseCollector collector;
  private final List<DnsInfo> allMetrics;
  /**
   * Only interceptors whose getName matches one of these four names get a timing record. Other
   * interceptors are tracked only on interceptorStack, to tell when the chain has fully ended.
   */
  private final List<String> monitoredNames;
  private final Stack<DnsInfo> metricsStack;
  private final Stack<Interceptor<DnsResponse>> interceptorStack;
  private DnsInfo lastMetrics;
  private int depth = 0;
  /**
   * Cleared when a retry request starts a monitored interceptor that is a RetryInterceptor, which
   * holds back the report when the stack next empties. The next monitored start in retry mode that
   * is not a RetryInterceptor sets it again.
   */
  private boolean reportEnabled = true;

  public DnsMonitorListener(BaseCollector collector) {
    this.allMetrics = new ArrayList<DnsInfo>();
    this.metricsStack = new Stack<DnsInfo>();
    this.interceptorStack = new Stack<Interceptor<DnsResponse>>();
    this.collector = collector;
    this.monitoredNames = new ArrayList<String>();
    this.monitoredNames.add("cache");
    this.monitoredNames.add("local");
    this.monitoredNames.add("http");
    this.monitoredNames.add("guaranteed");
  }

  private void reportStats() {
    if (collector != null) {
      Event event = Event.create("00001|211", allMetrics);
      collector.collect(event);
    }
  }

  @Override
  public void onIntercepted(Chain<DnsResponse> chain, Interceptor<DnsResponse> interceptor) {
    boolean logEnabled = Logger.enabled;
    if (logEnabled) {
      Logger.debug(TAG, "onInterceptorEnd , name:" + interceptor.getName());
    }
    interceptorStack.remove(interceptor);

    if (monitoredNames.contains(interceptor.getName())) {
      DnsInfo metrics = metricsStack.pop();
      if (metrics != null) {
        long currentCostTime = System.currentTimeMillis();
        // 总耗时
        metrics.setResolveCost(currentCostTime - metrics.getCreatedAt());

        long lastCostTime = (lastMetrics != null) ? lastMetrics.getResolveCost() : 0;
        // Subtracts the total of the record that ended just before, so with nested phases the
        // outer one keeps only its own time. Example: cache starts at 0 and local at 5. Local ends
        // at 30, giving resolveCost 25 and dnsCost 25. Cache then ends at 32, giving resolveCost
        // 32 and dnsCost 32 - 25 = 7.
        metrics.setDnsCost(currentCostTime - metrics.getCreatedAt() - lastCostTime);

        if (logEnabled) {
          Logger.debug(TAG, "interceptor:" + interceptor.getName() + ", DnsCost:" + metrics.getDnsCost());
        }
      }
      lastMetrics = metrics;
      depth--;
    }

    // 所有拦截器结束且未被重试拦截器暂停上报时，上报
    if (interceptorStack.isEmpty() && reportEnabled) {
      reportStats();
    }
  }

  @Override
  public void onIntercepting(Chain<DnsResponse> chain, Interceptor<DnsResponse> interceptor) {
    if (Logger.enabled) {
      Logger.debug(TAG, "onInterceptorStart , name:" + interceptor.getName());
    }
    interceptorStack.add(interceptor);
    if (monitoredNames.contains(interceptor.getName())) {
      // depth++ gives the constructor the old value and setOrder below the incremented one, so the
      // first monitored phase is built with 0 and ordered 1. onIntercepted decrements depth again.
      DnsInfo metrics = new DnsInfo(depth++, interceptor.getName());

      RequestOptions options = (RequestOptions) chain.getRequest().getOptions();
      HttpDnsConfig config = chain.getRequest().getConfig();
      // host
      metrics.setDnsHost(options.getHost())
          // dns阶段，eg:cache
          .setDnsPhase(interceptor.getName())
          // scheme
          .setDnsScheme((config.isHttpsScheme() ? "https" : "http"))
          // main
          .setMainDomain(options.isMainDomain())
          .setDnsServerIp(options.getServerIp())
          .setOrder(depth);
      if (options.isHttpDnsOnly()) {
        metrics.setHttpOnly(true);
      }
      if (options.isRetry()) {
        metrics.setRetry(true);
        reportEnabled = !(interceptor instanceof RetryInterceptor);
      }
      metricsStack.add(metrics);
      allMetrics.add(metrics);
    }
  }

  @Override
  public void onResult(Chain<DnsResponse> chain, Interceptor<DnsResponse> interceptor, DnsResponse result) {
    if (metricsStack.isEmpty()) {
      Logger.warn(TAG, "monitorStack is empty!");
      return;
    }
    // A result attaches to the record of the innermost monitored phase still open, including
    // results from unmonitored interceptors.
    DnsInfo metrics = metricsStack.peek();
    if (result == null || metrics == null) {
      return;
    }
    metrics.setErrorInfo(result.getErrorMessage());
    metrics.setDnsStatusCode(result.getStatusCode());

    if (interceptor instanceof HttpDnsResultInterceptor) {
      metrics.setDetailed(true);
      metrics.setDnsResponseCode(result.getResponseCode());
    }

    String resultIp = "";
    DnsAnswer answer = result.getAnswer();
    if (answer != null) {
      resultIp = Arrays.toString(answer.getResults());
      metrics.setDnsResultIp(resultIp).setDnsStatus(result.isSuccess());
    }

    String interceptorName = (interceptor != null) ? interceptor.getName() : "unknown";
    if (Logger.enabled) {
      Logger.debug(TAG, "onMonitorPoint interceptor name:" + interceptorName
          + ", status:" + result.isSuccess()
          + ", statusCode:" + result.getStatusCode()
          + ", responseCode" + result.getResponseCode()
          + ", msg:" + result.getErrorMessage()
          + ", result:" + resultIp);
    }
  }
}
